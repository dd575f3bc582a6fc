// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.block;

public enum BlockFace {
    NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0);

    private final int modX, modZ;

    BlockFace(int modX, int modZ) { this.modX = modX; this.modZ = modZ; }

    public int getModX() { return modX; }
    public int getModZ() { return modZ; }

    public BlockFace getOppositeFace() { return values()[(ordinal() + 2) % 4]; }
}
