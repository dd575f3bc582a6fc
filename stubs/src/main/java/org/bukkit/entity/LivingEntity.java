// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class LivingEntity extends Entity {
    private double health = 20;

    protected LivingEntity(EntityType type, UUID uuid, Location location) { super(type, uuid, location); }

    public double getHealth() { return health; }

    public void setHealth(double health) {
        this.health = Math.max(0, health);
        if (this.health == 0) die();
    }

    /** Hurts this entity unless a listener cancels the damage event. */
    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        setHealth(health - amount);
    }

    protected void die() { remove(); }
}
