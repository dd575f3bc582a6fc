/*
 * Keeps one YAML file, data.yml in the plugin folder, as the store for player records, session
 * counters and the snow interval. The constructor loads it once. save collects current values from
 * the life, session and snow managers through the plugin and writes the whole file. The load
 * methods read single values back from the in-memory copy, each with a default.
 */
package org.midedor.niceLife.managers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.models.PlayerData;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Handles data.yml read/write for player data, session state, and snow interval. */
public class DataManager {

    private final NiceLife plugin;
    private final File dataFile;
    private FileConfiguration data;

    public DataManager(NiceLife plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        // Loading here lets the load methods be called as soon as the object exists.
        load();
    }

    private void load() {
        // A failed create is only logged and loading still goes on, so the load methods then fall
        // back on their defaults.
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); }
            catch (IOException e) { plugin.getLogger().severe("Could not create data.yml: " + e.getMessage()); }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    public void save() {
        // ── Player data ───────────────────────────────────────────────────────
        LifeManager lm = plugin.getLifeManager();
        // Each section is written only when its manager exists; a section whose manager is null
        // keeps the values already held for it.
        if (lm != null) {
            for (PlayerData pd : lm.getAllPlayerData()) {
                // Entries are keyed by the UUID text, as in players.<uuid>.lives. Keys are only
                // set and never removed, so a record that leaves the map stays as it was last
                // written.
                String base = "players." + pd.getUuid();
                data.set(base + ".name", pd.getName());
                data.set(base + ".lives", pd.getLives());
                data.set(base + ".eliminated", pd.isEliminated());
                data.set(base + ".list-status", pd.getListStatus().name());
            }
        }

        // ── Session ───────────────────────────────────────────────────────────
        SessionManager sm = plugin.getSessionManager();
        if (sm != null) {
            data.set("session.current", sm.getCurrentSession());
            data.set("session.game-active", sm.isGameActive());
            data.set("session.night-count", sm.getNightCount());
            data.set("session.red-winter-triggered", sm.isRedWinterTriggered());
        }

        // ── Snow ─────────────────────────────────────────────────────────────
        SnowManager snow = plugin.getSnowManager();
        if (snow != null) {
            data.set("snow.current-interval", snow.getCurrentInterval());
        }

        // A failed write is logged, not thrown, so callers cannot tell whether the data reached
        // the disk.
        try { data.save(dataFile); }
        catch (IOException e) { plugin.getLogger().severe("Could not save data.yml: " + e.getMessage()); }
    }

    /**
     * Builds a fresh map on each call, in file order. Missing fields fall back to "Unknown",
     * defaultLives, not eliminated and NONE.
     */
    public Map<UUID, PlayerData> loadPlayerData(int defaultLives) {
        Map<UUID, PlayerData> map = new LinkedHashMap<>();
        if (!data.contains("players")) return map;
        for (String uuidStr : Objects.requireNonNull(data.getConfigurationSection("players")).getKeys(false)) {
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed key, and the
                // outer catch turns that into skipping the whole record.
                UUID uuid = UUID.fromString(uuidStr);
                String name = data.getString("players." + uuidStr + ".name", "Unknown");
                int lives = data.getInt("players." + uuidStr + ".lives", defaultLives);
                boolean elim = data.getBoolean("players." + uuidStr + ".eliminated", false);
                String statusStr = data.getString("players." + uuidStr + ".list-status", "NONE");
                PlayerData pd = new PlayerData(uuid, name, lives);
                pd.setEliminated(elim);
                // An unknown status name leaves the status as the PlayerData constructor set it,
                // so the rest of the record is still kept.
                try { pd.setListStatus(PlayerData.ListStatus.valueOf(statusStr)); }
                catch (IllegalArgumentException ignored) {}
                map.put(uuid, pd);
            } catch (IllegalArgumentException ignored) {}
        }
        return map;
    }

    public int loadSession() {
        return data.getInt("session.current", 1);
    }

    public boolean loadGameActive() {
        return data.getBoolean("session.game-active", false);
    }

    public int loadNightCount() {
        return data.getInt("session.night-count", 0);
    }

    public boolean loadRedWinterTriggered() {
        return data.getBoolean("session.red-winter-triggered", false);
    }

    public int loadSnowInterval(int def) {
        return data.getInt("snow.current-interval", def);
    }
}
