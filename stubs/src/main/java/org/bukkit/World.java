// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.Snowman;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A world of the stand-in: flat ground (or nether layers), a fixed square of loaded chunks
 * (-2..1 on both axes), time of day and game rules.
 */
public class World {
    public static final int LOADED_MIN = -2, LOADED_MAX = 1;

    private final Server server;
    private final String name;
    private final boolean nether;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border;
    private long time;

    public World(Server server, String name, boolean nether) {
        this.server = server; this.name = name; this.nether = nether;
        this.border = new WorldBorder(new Location(this, 0, 0, 0), 64);
    }

    /** The block the generator puts at a position: what a fresh world holds there. */
    Material generate(int x, int y, int z) {
        if (nether) {
            if (y == 0 || y == getMaxHeight() - 1) return Material.BEDROCK;
            if (y == 20) return Material.LAVA;
            if (y == 28) return Material.SOUL_SOIL;
            if (y == 29) return Material.SOUL_SAND;
            return y < 28 ? Material.NETHERRACK : Material.AIR;
        }
        if (y == 0) return Material.BEDROCK;
        if (y < 4) return Material.DIRT;
        if (y > 4) return Material.AIR;
        // a strip of glass and of ice along the far edge of chunk 0,0
        if (z == 15 && x >= 0 && x < 16) return x < 8 ? Material.GLASS : Material.ICE;
        return Material.GRASS_BLOCK;
    }

    public int getMinHeight() { return 0; }
    public int getMaxHeight() { return 128; }
    public WorldBorder getWorldBorder() { return border; }
    public List<Entity> getEntities() { return entities; }

    public Chunk getChunkAt(int cx, int cz) {
        return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xffffffffL), k -> new Chunk(this, cx, cz));
    }

    public Chunk[] getLoadedChunks() {
        List<Chunk> loaded = new ArrayList<>();
        for (int cx = LOADED_MIN; cx <= LOADED_MAX; cx++)
            for (int cz = LOADED_MIN; cz <= LOADED_MAX; cz++) loaded.add(getChunkAt(cx, cz));
        return loaded.toArray(new Chunk[0]);
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public int getHighestBlockYAt(int x, int z, HeightMap map) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            if (!getBlockAt(x, y, z).getType().isAir()) return y;
        }
        return getMinHeight();
    }

    // ── time ──────────────────────────────────────────────────────────────

    public long getTime() { return time; }

    /** Sets the time of day; sleepers wake when it is day. */
    public void setTime(long t) {
        time = ((t % 24000) + 24000) % 24000;
        if (time < 12000) {
            for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) p.wake();
        }
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) { rules.put(rule, value); return true; }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.getOrDefault(rule, rule.getDefaultValue()); }

    // ── entities ──────────────────────────────────────────────────────────

    public Entity spawnEntity(Location loc, EntityType type) {
        Entity e = switch (type) {
            case ARMOR_STAND -> new ArmorStand(loc);
            case SNOW_GOLEM -> new Snowman(loc, server.getCurrentTick());
            default -> throw new IllegalArgumentException("cannot spawn " + type);
        };
        entities.add(e);
        return e;
    }

    public Item dropItem(Location loc, ItemStack stack) {
        Item item = new Item(loc, stack);
        entities.add(item);
        server.print("[" + name + "] dropped " + stack + " at " + loc);
        return item;
    }

    public void strikeLightningEffect(Location loc) {
        server.print("[" + name + "] lightning at " + loc);
    }

    /** One server tick: time moves on unless ADVANCE_TIME is off, snow golems throw at their targets. */
    public void tick() {
        if (getGameRuleValue(GameRules.ADVANCE_TIME)) setTime(time + 1);
        entities.removeIf(Entity::isDead);
        for (Entity e : new ArrayList<>(entities)) {
            if (e instanceof Snowman golem && golem.getTarget() instanceof Player target
                    && target.isOnline() && target.getWorld() == this
                    && (server.getCurrentTick() - golem.getSpawnTick()) % 20 == 0) {
                Snowball ball = new Snowball(golem.getLocation(), golem);
                server.getPluginManager().callEvent(new ProjectileHitEvent(ball, target));
            }
        }
    }
}
