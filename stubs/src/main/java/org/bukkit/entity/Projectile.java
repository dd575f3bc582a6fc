// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Projectile extends Entity {
    private final Entity shooter;

    protected Projectile(EntityType type, Location location, Entity shooter) {
        super(type, UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    public Entity getShooter() { return shooter; }
}
