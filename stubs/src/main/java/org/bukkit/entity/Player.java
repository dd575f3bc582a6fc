// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.papermc.paper.dialog.Dialog;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.resource.ResourcePackInfo;
import net.kyori.adventure.resource.ResourcePackRequest;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/** A player of the stand-in. Everything the player is shown is printed with the name in front. */
public class Player extends LivingEntity implements CommandSender {
    private final Server server;
    private final String name;
    private final Map<PotionEffectType, int[]> effects = new LinkedHashMap<>();
    private final List<BossBar> bossBars = new ArrayList<>();
    private boolean op, online, sleeping;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Scoreboard scoreboard;
    private Location bedLocation;
    private Dialog dialog;

    public Player(Server server, String name, Location location) {
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), location);
        this.server = server;
        this.name = name;
    }

    private void show(String what) { server.print("[" + name + "] " + what); }

    @Override public String getName() { return name; }
    /** The op flag stands for every permission. */
    @Override public boolean hasPermission(String permission) { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; show("game mode " + mode); }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public Location getBedLocation() { return bedLocation == null ? null : bedLocation.clone(); }
    public boolean isSleeping() { return sleeping; }
    public Dialog getDialog() { return dialog; }
    public List<BossBar> getBossBars() { return bossBars; }

    /** Lies down in the bed whose head block is at bedHead. */
    public void sleep(Location bedHead) { bedLocation = bedHead.clone(); sleeping = true; show("is sleeping"); }

    public void wake() { if (sleeping) { sleeping = false; show("woke up"); } }

    // ── Adventure audience ────────────────────────────────────────────────

    @Override public void sendMessage(Component message) { show(Server.plain(message)); }

    @Override
    public void showDialog(DialogLike d) {
        dialog = (Dialog) d;
        show("dialog: " + dialog.describe());
    }

    @Override public void closeDialog() { dialog = null; }
    public void closeInventory() { closeDialog(); }

    @Override
    public void showBossBar(BossBar bar) { bossBars.add(bar); show("boss bar: " + Server.plain(bar.name())); }

    @Override public void hideBossBar(BossBar bar) { bossBars.remove(bar); }

    @Override
    public void sendResourcePacks(ResourcePackRequest request) {
        for (ResourcePackInfo pack : request.packs()) {
            show("resource pack: " + pack.uri() + (pack.hash().isEmpty() ? "" : " (hash " + pack.hash() + ")"));
        }
    }

    // ── effects, damage and death ─────────────────────────────────────────

    public boolean addPotionEffect(PotionEffect effect) {
        // Keeps only the duration, in a one-element array that tickEffects counts down in place.
        // Amplifier and the other effect settings are dropped, and the result is always true.
        effects.put(effect.getType(), new int[]{effect.getDuration()});
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public Map<PotionEffectType, int[]> getEffects() { return effects; }

    /** One tick of effect time. */
    public void tickEffects() { effects.values().removeIf(left -> --left[0] <= 0); }

    @Override
    public void damage(double amount, Entity source) {
        if (gameMode == GameMode.SPECTATOR) return;
        double before = getHealth();
        super.damage(amount, source);
        if (getHealth() < before && getHealth() > 0) show("health " + getHealth());
    }

    /** Dies, tells the listeners, loses the mobs that hunted it and respawns with full health. */
    @Override
    protected void die() {
        server.print(name + " died");
        Bukkit.getServer().getPluginManager().callEvent(new PlayerDeathEvent(this));
        for (org.bukkit.World w : server.getWorlds()) {
            for (Entity e : w.getEntities()) if (e instanceof Snowman s && s.getTarget() == this) s.setTarget(null);
        }
        // Health comes back at once, in the same call that killed the player, with no respawn step
        // as in Paper. Since this override does not call remove(), the player stays in the world
        // and isDead stays false.
        setHealth(20);
        effects.clear();
    }
}
