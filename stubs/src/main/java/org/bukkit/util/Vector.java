// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getY() { return y; }
    public Vector setY(double y) { this.y = y; return this; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public Vector normalize() { double l = length(); return l == 0 ? this : multiply(1 / l); }
}
