// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** One block position of a world; type and data live in its chunk. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    private Chunk chunk() { return world.getChunkAt(x >> 4, z >> 4); }

    public Material getType() { return chunk().getType(x & 15, y, z & 15); }
    public BlockData getBlockData() { return chunk().getData(x & 15, y, z & 15).clone(); }
    public void setBlockData(BlockData data) { chunk().set(x & 15, y, z & 15, data.clone()); }
    public void setType(Material type) { setBlockData(type.createBlockData()); }
    public void setType(Material type, boolean applyPhysics) { setType(type); }
    public boolean breakNaturally() { setType(Material.AIR); return true; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y, z + face.getModZ()); }
}
