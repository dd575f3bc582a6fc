package org.midedor.niceLife.managers;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.World;

/**
 * Tracks the session progression (1 → 2 → 3) and day/night cycle on
 * Session 2+.
 *
 * Night lock: while the game is active, a repeating task watches the
 * overworld time and pins it at midnight once it reaches the dead of night.
 * The lock is skipped while the Santa Bot night sequence is active.
 *
 * Nice Night rules (Session 2+): odd-numbered nights are nice, even-numbered
 * nights (starting at night 0) are naughty.
 */
public class SessionManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final NiceLife plugin;

    private int     currentSession;
    private boolean gameActive;
    private int     nightCount;
    private boolean redWinterTriggered;

    /** Task id for the night-time day/night lock. */
    private int nightWatchTaskId = -1;

    /**
     * State comes from saved data, so a restart resumes the session, night count, Red Winter
     * flag and, for an active game, the night lock.
     */
    public SessionManager(NiceLife plugin) {
        this.plugin = plugin;
        DataManager dm = plugin.getDataManager();
        this.currentSession      = dm.loadSession();
        this.gameActive          = dm.loadGameActive();
        this.nightCount          = dm.loadNightCount();
        this.redWinterTriggered  = dm.loadRedWinterTriggered();
        if (gameActive) startNightWatcher();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Nice night
    // ─────────────────────────────────────────────────────────────────────────

    public boolean isNiceNight() {
        // Session 1 never has a nice night, whatever the night count.
        if (currentSession < 2) return false;
        // Night 0 = naughty, Night 1 = nice, Night 2 = naughty, …
        return nightCount % 2 == 1;
    }

    public void incrementNight() {
        // The count has no upper bound; only parity matters for isNiceNight.
        nightCount++;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Red Winter check
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Triggers Red Winter once, from Session 3 on, when no Yellows remain
     * and the feature is enabled.
     */
    public void checkRedWinterTrigger() {
        // The checks run cheapest first. Yellows are counted only when everything else allows a
        // trigger.
        if (currentSession < 3)          return;
        if (redWinterTriggered)          return;
        if (!plugin.getConfigManager().isFeatureEnabled("red-winter")) return;
        if (plugin.getLifeManager().countYellows() == 0) {
            // The flag is set before triggering, so a re-entrant check during trigger() cannot
            // fire Red Winter twice.
            redWinterTriggered = true;
            plugin.getRedWinterManager().trigger();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Session control
    // ─────────────────────────────────────────────────────────────────────────

    public void startGame() {
        gameActive     = true;
        // Resetting to 0 makes the first night of every game naughty.
        nightCount     = 0;
        redWinterTriggered = false;
        // startNightWatcher cancels any earlier task, so repeated startGame calls never stack
        // timers.
        startNightWatcher();
        // Reset naughty/nice statuses so each session starts clean.
        plugin.getNaughtyNiceManager().clearAllStatuses();
        Bukkit.broadcast(MM.deserialize(
                "<bold><green>✦ NiceLife Session " + currentSession + " has begun! ✦</green></bold>"));
    }

    public void setSession(int n) {
        // The value is clamped to 1..3: 0 becomes 1 and 5 becomes 3.
        currentSession = Math.max(1, Math.min(3, n));
        plugin.getConfig().set("session.current", currentSession);
        plugin.saveConfig();
        Bukkit.broadcast(MM.deserialize(
                "<gray>[NiceLife] Session set to <white>" + currentSession));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Day/night lock
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Every second (20 ticks), if it's the dead of night and we're not in the
     * Santa Bot sequence, set the world back to 18 000 (midnight) and stop
     * time from advancing.
     */
    private void startNightWatcher() {
        // Only one watcher runs at a time; any previous task is cancelled first.
        if (nightWatchTaskId != -1) {
            Bukkit.getScheduler().cancelTask(nightWatchTaskId);
        }
        // The task runs immediately, then every 20 ticks.
        nightWatchTaskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!gameActive) return;

            // Santa Bot controls the clock during its sequence – don't interfere.
            if (plugin.getSantaBotManager().isNightSequenceActive()) return;

            World overworld = Bukkit.getWorld(
                    plugin.getConfigManager().getOverworldName());
            if (overworld == null) return;

            long time = overworld.getTime();
            // The window is 18000–23999. Once pinned at 18000, the check stays true and the pin
            // repeats every second.
            boolean isDeadNight = time >= 18000 && time < 24000;

            if (isDeadNight) {
                // Pin the clock at midnight and keep it from advancing.
                overworld.setTime(18000);
                // This class never turns ADVANCE_TIME back on; stopping the watcher leaves it off.
                overworld.setGameRule(GameRules.ADVANCE_TIME, false);
            }
        }, 0L, 20L).getTaskId();
    }

    /** Cancels the night lock task if it is running. */
    public void stopNightWatcher() {
        if (nightWatchTaskId != -1) {
            Bukkit.getScheduler().cancelTask(nightWatchTaskId);
            nightWatchTaskId = -1;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Accessors
    // ─────────────────────────────────────────────────────────────────────────

    public int getCurrentSession()       { return currentSession; }
    public boolean isGameActive()        { return gameActive; }
    /**
     * Deactivating also cancels the night lock, but activating here does not restart it.
     */
    public void setGameActive(boolean v) { gameActive = v; if (!v) stopNightWatcher(); }
    public int getNightCount()           { return nightCount; }
    public boolean isRedWinterTriggered(){ return redWinterTriggered; }
}
