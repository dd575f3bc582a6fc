package org.midedor.niceLife.listeners;

import org.midedor.niceLife.NiceLife;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/** A death during a started game costs a life; LifeManager handles elimination and Red Winter. */
public class PlayerDeathListener implements Listener {
    private final NiceLife plugin;

    public PlayerDeathListener(NiceLife plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        if (!plugin.getSessionManager().isGameActive()) return;
        plugin.getLifeManager().removeLife(event.getPlayer());
    }
}
