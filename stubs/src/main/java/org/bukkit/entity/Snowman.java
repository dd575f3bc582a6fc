// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A snow golem; with a target it throws a snowball at it every second (see World.tick). */
public class Snowman extends LivingEntity {
    private final long spawnTick;
    private LivingEntity target;

    public Snowman(Location location, long spawnTick) {
        super(EntityType.SNOW_GOLEM, UUID.randomUUID(), location);
        this.spawnTick = spawnTick;
    }

    public long getSpawnTick() { return spawnTick; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setDerp(boolean derp) {}
}
