// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }

    @Override
    public BlockData clone() {
        try { return (BlockData) super.clone(); }
        catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
