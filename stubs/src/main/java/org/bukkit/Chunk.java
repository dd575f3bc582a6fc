// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/** A 16 x 16 column of blocks from the world's minimum to its maximum height. */
public class Chunk {
    /**
     * Keeps a 16 x 16 column's block types in one array filled from the world generator, and block
     * data only for positions set later. Heights outside the world read as air and ignore writes.
     */
    private final World world;
    private final int x, z;
    private final Material[] types;
    private final Map<Integer, BlockData> data = new HashMap<>();

    Chunk(World world, int x, int z) {
        this.world = world; this.x = x; this.z = z;
        this.types = new Material[16 * 16 * (world.getMaxHeight() - world.getMinHeight())];
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
                    types[index(lx, y, lz)] = world.generate(x * 16 + lx, y, z * 16 + lz);
                }
            }
        }
    }

    private int index(int lx, int y, int lz) { return ((y - world.getMinHeight()) * 16 + lz) * 16 + lx; }
    private boolean inside(int y) { return y >= world.getMinHeight() && y < world.getMaxHeight(); }

    public int getX() { return x; }
    public int getZ() { return z; }
    public Block getBlock(int lx, int y, int lz) { return world.getBlockAt(x * 16 + lx, y, z * 16 + lz); }

    public Material getType(int lx, int y, int lz) { return inside(y) ? types[index(lx, y, lz)] : Material.AIR; }

    public BlockData getData(int lx, int y, int lz) {
        if (!inside(y)) return Material.AIR.createBlockData();
        BlockData d = data.get(index(lx, y, lz));
        return d != null ? d : types[index(lx, y, lz)].createBlockData();
    }

    public void set(int lx, int y, int lz, BlockData d) {
        if (!inside(y)) return;
        types[index(lx, y, lz)] = d.getMaterial();
        data.put(index(lx, y, lz), d);
    }
}
