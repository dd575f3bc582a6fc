// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

/** A square border around a centre. */
public class WorldBorder {
    private final Location center;
    private final double size;

    public WorldBorder(Location center, double size) { this.center = center; this.size = size; }

    public Location getCenter() { return center.clone(); }
    public double getSize() { return size; }
}
