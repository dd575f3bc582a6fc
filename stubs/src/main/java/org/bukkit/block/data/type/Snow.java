// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** A snow layer block: 1 to 8 layers. */
public class Snow extends BlockData {
    private int layers = 1;

    public Snow() { super(Material.SNOW); }

    public int getLayers() { return layers; }
    public int getMaximumLayers() { return 8; }

    public void setLayers(int layers) {
        if (layers < 1 || layers > 8) throw new IllegalArgumentException("layers must be 1..8: " + layers);
        this.layers = layers;
    }
}
