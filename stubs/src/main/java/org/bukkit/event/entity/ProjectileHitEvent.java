// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;

public class ProjectileHitEvent extends Event {
    private final Projectile projectile;
    private final Entity hitEntity;

    public ProjectileHitEvent(Projectile projectile, Entity hitEntity) { this.projectile = projectile; this.hitEntity = hitEntity; }

    public Projectile getEntity() { return projectile; }
    public Entity getHitEntity() { return hitEntity; }
}
