/*
 * Adds the configured snowball damage when a snowball shot by a snow golem carrying the
 * evil-snowman scoreboard tag hits a player, crediting that golem as the damage source.
 */
package org.midedor.niceLife.listeners;

import org.midedor.niceLife.NiceLife;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.Snowman;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;

/** Snowballs of the tagged evil snow golems hurt the player they hit. */
public class SnowballListener implements Listener {
    private final NiceLife plugin;

    public SnowballListener(NiceLife plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Snowball ball) || !(event.getHitEntity() instanceof Player target)) return;
        // Plain snow golems are skipped; the tag is read from config on every hit, so it must
        // match the one put on spawned golems.
        if (!(ball.getShooter() instanceof Snowman golem)
                || !golem.getScoreboardTags().contains(plugin.getConfigManager().getEvilSnowmanTag())) return;
        target.damage(plugin.getConfigManager().getEvilSnowballDamage(), golem);
    }
}
