// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final EntityType type;
    private final UUID uuid;
    private final Set<String> tags = new LinkedHashSet<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Component customName;
    private boolean dead;

    protected Entity(EntityType type, UUID uuid, Location location) {
        this.type = type; this.uuid = uuid; this.location = location.clone();
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public boolean isDead() { return dead; }
    public void remove() { dead = true; }
    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    /**
     * Takes the flag and keeps nothing, as do setInvulnerable, setSilent, setGravity and
     * setVelocity below. In Paper these change the entity.
     */
    public void setCustomNameVisible(boolean visible) {}
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public void setInvulnerable(boolean invulnerable) {}
    public void setSilent(boolean silent) {}
    public void setGravity(boolean gravity) {}
    public void setVelocity(Vector velocity) {}
}
