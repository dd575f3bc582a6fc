// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.Snow;

/** The block and item types that the stand-in's worlds and the plugin's settings use. */
public enum Material {
    AIR(false), BEDROCK(true), STONE(true), DIRT(true), GRASS_BLOCK(true), GLASS(true),
    ICE(true), PACKED_ICE(true), BLUE_ICE(true), MAGMA_BLOCK(true), SNOW(true), SNOW_BLOCK(true),
    NETHERRACK(true), LAVA(false), SOUL_SAND(true), SOUL_SOIL(true), RED_BED(true),
    // items only
    COAL(false), DIAMOND(false), EMERALD(false), GOLDEN_APPLE(false), COOKIE(false), IRON_INGOT(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return solid; }

    /** Fresh block data of this type: snow layers and beds carry their own state. */
    public BlockData createBlockData() {
        if (this == SNOW) return new Snow();
        if (name().endsWith("_BED")) return new Bed(this);
        return new BlockData(this);
    }
}
