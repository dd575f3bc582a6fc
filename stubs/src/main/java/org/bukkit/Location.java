// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * Holds a world, a position and a facing; unlike Bukkit's Location, it defines no equals or
 * hashCode.
 */
public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public void setY(double y) { this.y = y; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public Vector toVector() { return new Vector(x, y, z); }

    public Location set(double x, double y, double z) { this.x = x; this.y = y; this.z = z; return this; }
    public Location add(double x, double y, double z) { return set(this.x + x, this.y + y, this.z + z); }

    @Override
    public Location clone() {
        try { return (Location) super.clone(); }
        catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    /**
     * Prints only the coordinates, unlike Bukkit's, which names the world and every field.
     */
    @Override
    public String toString() { return String.format("(%.1f, %.1f, %.1f)", x, y, z); }
}
