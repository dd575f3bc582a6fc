// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Fired before one entity hurts another; a cancelled event does no damage. */
public class EntityDamageByEntityEvent extends Event implements Cancellable {
    private final Entity damager, entity;
    private final double damage;
    private boolean cancelled;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, double damage) {
        this.damager = damager; this.entity = entity; this.damage = damage;
    }

    public Entity getDamager() { return damager; }
    public Entity getEntity() { return entity; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
