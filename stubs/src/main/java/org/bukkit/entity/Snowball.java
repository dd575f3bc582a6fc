// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.entity;

import org.bukkit.Location;

public class Snowball extends Projectile {
    public Snowball(Location location, Entity shooter) { super(EntityType.SNOWBALL, location, shooter); }
}
