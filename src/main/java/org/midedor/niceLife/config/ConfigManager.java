/*
 * Gives the rest of the plugin typed access to config.yml, one getter per key, grouped by feature:
 * general settings, world names, Santa Bot timing and rewards, evil snowmen, Red Winter, snow and
 * the Nether conversion. Every getter goes through cfg(), so no value is held here between calls,
 * and reload() is the one step needed before an edited file is read. The getters do no range or
 * presence checks: a key absent from both the file and its defaults comes back as false, 0, 0.0,
 * null or an empty list, depending on the getter.
 */
package org.midedor.niceLife.config;

import java.util.List;

import org.midedor.niceLife.NiceLife;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads config.yml through the plugin's configuration on every call, so an admin's edit shows
 * after reload(). A key missing from the file falls back to the jar's config.yml.
 */
public class ConfigManager {

    /**
     * The owning plugin; only this reference is kept, never a configuration object.
     */
    private final NiceLife plugin;

    public ConfigManager(NiceLife plugin) {
        this.plugin = plugin;
    }

    /**
     * Fetched afresh on each call because reloadConfig() puts a new configuration object in place;
     * a cached copy would keep serving the values from before the reload.
     */
    private FileConfiguration cfg() { return plugin.getConfig(); }

    /**
     * Rereads config.yml from disk; getters called afterwards see the new values at once, with no
     * other component needing a restart.
     */
    public void reload() { plugin.reloadConfig(); }

    public boolean updateNotifier() { return cfg().getBoolean("update-notifier"); }
    public String getUpdateUrl() { return cfg().getString("update-url"); }

    /** An unknown feature name is off. */
    public boolean isFeatureEnabled(String name) { return cfg().getBoolean("features." + name); }

    /**
     * Counts and sizes pass through as stored: a 0 or negative value in the file is not rejected
     * here, so callers get it unchanged.
     */
    public int getStartingLives() { return cfg().getInt("starting-lives"); }
    public int getListSize() { return cfg().getInt("list-size"); }
    /** The MiniMessage team prefix for pink, purple, green, yellow, red or grey. */
    public String getColor(String key) { return cfg().getString("colors." + key); }

    public String getOverworldName() { return cfg().getString("worlds.overworld"); }
    public String getNetherName() { return cfg().getString("worlds.nether"); }

    // ── Santa Bot ─────────────────────────────────────────────────────────────
    public int getDescentTicks() { return cfg().getInt("santa-bot.descent-ticks"); }
    public int getSpawnHeightAbove() { return cfg().getInt("santa-bot.spawn-height-above"); }
    public int getAnswerTime() { return cfg().getInt("santa-bot.answer-time"); }
    public int getVoteTime() { return cfg().getInt("santa-bot.vote-time"); }
    /**
     * Comes back as an empty list when the key holds no list, so a caller looping over it simply
     * hands out nothing.
     */
    public List<String> getCorrectRewards() { return cfg().getStringList("santa-bot.correct-rewards"); }
    public String getWrongReward() { return cfg().getString("santa-bot.wrong-reward"); }

    // ── Evil snowmen ──────────────────────────────────────────────────────────
    public int getEvilSnowmenCountPerPlayer() { return cfg().getInt("evil-snowmen.count-per-player"); }
    public String getEvilSnowmanTag() { return cfg().getString("evil-snowmen.tag"); }
    public double getEvilSnowballDamage() { return cfg().getDouble("evil-snowmen.snowball-damage"); }

    // ── Red Winter ────────────────────────────────────────────────────────────
    public int getRedWinterLightningStrikes() { return cfg().getInt("red-winter.lightning-strikes"); }
    /**
     * Null when unset; the hash is read independently of the URL and neither is checked against
     * the other here.
     */
    public String getRedWinterPackUrl() { return cfg().getString("red-winter.resourcepack-url"); }
    public String getRedWinterPackHash() { return cfg().getString("red-winter.resourcepack-hash"); }
    public int getRedFogDuration() { return cfg().getInt("red-winter.fog-duration"); }

    // ── Snow ──────────────────────────────────────────────────────────────────
    public int getSnowInitialInterval() { return cfg().getInt("snow.initial-interval"); }
    public int getSnowMinInterval() { return cfg().getInt("snow.min-interval"); }
    public int getSnowDecreasePerDay() { return cfg().getInt("snow.decrease-per-day"); }
    public int getSnowExtraBorderChunks() { return cfg().getInt("snow.extra-border-chunks"); }

    // ── Nether ────────────────────────────────────────────────────────────────
    public int getNetherProgressInterval() { return cfg().getInt("nether.progress-interval"); }
    public boolean shouldReplaceLava() { return cfg().getBoolean("nether.replace-lava"); }
    public boolean shouldReplaceNetherrack() { return cfg().getBoolean("nether.replace-netherrack"); }
    public boolean shouldReplaceSoulSand() { return cfg().getBoolean("nether.replace-soul-sand"); }
}
