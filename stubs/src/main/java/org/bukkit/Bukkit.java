// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static void broadcast(Component message) { server.broadcast(message); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
}
