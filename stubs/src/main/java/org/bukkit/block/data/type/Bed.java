// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

/** One half of a bed; the head lies one block from the foot in the facing direction. */
public class Bed extends BlockData {
    public enum Part { HEAD, FOOT }

    private BlockFace facing = BlockFace.SOUTH;
    private Part part = Part.FOOT;

    public Bed(Material material) { super(material); }

    public BlockFace getFacing() { return facing; }
    public void setFacing(BlockFace facing) { this.facing = facing; }
    public Part getPart() { return part; }
    public void setPart(Part part) { this.part = part; }
}
