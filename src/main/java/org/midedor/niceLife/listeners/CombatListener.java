/*
 * Cancels player-on-player damage when the target is on the Nice List and tells the attacker why.
 * onDamage stops unless both sides are players, looks the target up in LifeManager, and cancels
 * only when that record exists and reports nice, so an unregistered target stays hittable.
 */
package org.midedor.niceLife.listeners;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.models.PlayerData;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/** Players on the Nice List are protected: another player's hit on them is cancelled. */
public class CombatListener implements Listener {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final NiceLife plugin;

    public CombatListener(NiceLife plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only a player as the direct damager counts; an arrow or other projectile is its own
        // entity, so ranged hits are not stopped here.
        if (!(event.getDamager() instanceof Player attacker) || !(event.getEntity() instanceof Player target)) return;
        PlayerData pd = plugin.getLifeManager().getPlayerData(target.getUniqueId());
        if (pd == null || !pd.isNice()) return;
        event.setCancelled(true);
        attacker.sendMessage(MM.deserialize("<#FF69B4>" + target.getName() + " is on the Nice List and is protected."));
    }
}
