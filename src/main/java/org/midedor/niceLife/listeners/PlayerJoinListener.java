package org.midedor.niceLife.listeners;

import org.midedor.niceLife.NiceLife;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** A joining player gets starting lives when new, or keeps saved lives, and a team. */
public class PlayerJoinListener implements Listener {
    private final NiceLife plugin;

    public PlayerJoinListener(NiceLife plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getLifeManager().registerPlayer(event.getPlayer());
    }
}
