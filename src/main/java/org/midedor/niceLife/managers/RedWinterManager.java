/*
 * Runs the one-time Red Winter event as a timed sequence on the server scheduler. An immediate
 * broadcast starts it, a second message follows, then a series of visual lightning strikes lands
 * around players who are still alive. Finally, every online player is sent the red-sky resource
 * pack or given a Darkness fallback effect. The triggered flag blocks repeat runs until reset()
 * clears it.
 */
package org.midedor.niceLife.managers;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.resource.ResourcePackInfo;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.models.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Triggers and manages Red Winter ("The sky has turned red").
 * Plays timed lightning strikes, sends the resource pack to all players,
 * and applies the fog effect if the RP path is unavailable.
 */
public class RedWinterManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final NiceLife plugin;
    /**
     * Set on the first trigger() call and cleared only by reset(); it guards against overlapping
     * event sequences.
     */
    private boolean triggered = false;

    public RedWinterManager(NiceLife plugin) {
        this.plugin = plugin;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Trigger
    // ─────────────────────────────────────────────────────────────────────────

    public void trigger() {
        // A second call returns before scheduling anything, so messages and strikes never double
        // up.
        if (triggered) return;
        triggered = true;

        // ── Phase 1: announcement ─────────────────────────────────────────────
        Bukkit.broadcast(MM.deserialize(
                "<dark_red>☠ <bold>The last Yellow falls...</bold>"));

        // 40 ticks is about two seconds after the opening broadcast.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Bukkit.broadcast(MM.deserialize(
                    "<dark_red><bold>Red Winter is here.</bold>"));
        }, 40L);

        // ── Phase 2: strike lightning near alive players ──────────────────────
        World overworld = Bukkit.getWorld(plugin.getConfigManager().getOverworldName());
        if (overworld != null) {
            // The list is filled once, at trigger time, and every delayed strike task reads that
            // same list.
            List<Player> alive = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                PlayerData pd = plugin.getLifeManager().getPlayerData(p.getUniqueId());
                if (pd != null && pd.isAlive()) alive.add(p);
            }

            // Strike i runs at 60 + 12·i ticks and cycles through the list, so 5 strikes with 2
            // alive players hit players 0,1,0,1,0 at ticks 60, 72, 84, 96 and 108.
            int strikes = plugin.getConfigManager().getRedWinterLightningStrikes();
            for (int i = 0; i < strikes; i++) {
                final int idx = i;
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (alive.isEmpty()) return;
                    Player near = alive.get(idx % alive.size());
                    // The random offset spans up to 6 blocks either way on X and Z, with Y
                    // unchanged, so bolts land near the player rather than on them.
                    Location loc = near.getLocation().clone()
                            .add((Math.random() - 0.5) * 12, 0,
                                    (Math.random() - 0.5) * 12);
                    // strikeLightningEffect only shows the bolt, so it deals no damage and starts
                    // no fire.
                    near.getWorld().strikeLightningEffect(loc);
                }, 60L + i * 12L);
            }
        }

        // ── Phase 3: resource pack or fog fallback ────────────────────────────
        String rpUrl = plugin.getConfigManager().getRedWinterPackUrl();
        // The choice between pack and fallback is made now and captured by the delayed task, so
        // config changes in the next 80 ticks don't affect it.
        boolean useRP = plugin.getConfigManager().isFeatureEnabled("red-winter-resourcepack")
                && rpUrl != null && !rpUrl.isEmpty();

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (useRP) {
                sendRedSkyPack();
            } else {
                applyFallback();
            }
        }, 80L);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Resource pack
    // ─────────────────────────────────────────────────────────────────────────

    private void sendRedSkyPack() {
        String url = plugin.getConfigManager().getRedWinterPackUrl();
        String hash = plugin.getConfigManager().getRedWinterPackHash();

        for (Player p : Bukkit.getOnlinePlayers()) {
            try {
                // Each send gets a fresh random pack id.
                ResourcePackInfo.Builder builder = ResourcePackInfo.resourcePackInfo()
                        .id(UUID.randomUUID())
                        .uri(URI.create(url));
                // The hash is optional; an empty or absent configured hash sends the pack without
                // one (the builder needs a hash, and takes "" for none).
                builder.hash(hash != null ? hash : "");
                p.sendResourcePacks(builder.build());
            } catch (Exception e) {
                plugin.getLogger().warning("Could not send Red Winter pack to "
                        + p.getName() + ": " + e.getMessage());
                applyFallback(p);
            }
        }
    }

    private void applyFallback() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            applyFallback(p);
        }
    }

    private void applyFallback(Player player) {
        // The configured duration is in seconds, and 20 ticks make a second, so 30 gives 600
        // ticks.
        int ticks = plugin.getConfigManager().getRedFogDuration() * 20;
        // Darkness simulates eerie red-dimmed visibility
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.DARKNESS, ticks, 0, false, false, false));
        // Amplifier 0 gives Darkness at level I, and the three false flags hide the ambient state,
        // particles and icon.
        player.sendMessage(MM.deserialize(
                "<dark_red>❄ <italic>The sky has turned red. Red Winter has begun.</italic>"));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // State
    // ─────────────────────────────────────────────────────────────────────────

    public boolean isTriggered() { return triggered; }
    /**
     * Clearing the flag lets trigger() run the whole sequence again.
     */
    public void reset() { triggered = false; }
}
