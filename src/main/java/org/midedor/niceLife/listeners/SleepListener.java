package org.midedor.niceLife.listeners;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.models.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;

/**
 * Starts the Santa Bot night once every alive online player is in bed, and lets the day run again
 * when SantaBotManager releases the night.
 */
public class SleepListener implements Listener {
    private final NiceLife plugin;

    public SleepListener(NiceLife plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBedEnter(PlayerBedEnterEvent event) {
        if (!plugin.getSessionManager().isGameActive()) return;
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData pd = plugin.getLifeManager().getPlayerData(p.getUniqueId());
            // The player entering the bed is not asleep yet but counts as in bed.
            if (pd != null && pd.isAlive() && !p.isSleeping() && !p.equals(event.getPlayer())) return;
        }
        plugin.getSantaBotManager().triggerNightTrivia();
    }

    /** Time advances again from morning, so the night lock lets the day run and sleepers wake. */
    public void releaseNight(World overworld) {
        if (overworld == null) return;
        overworld.setGameRule(GameRules.ADVANCE_TIME, true);
        overworld.setTime(0);
    }
}
