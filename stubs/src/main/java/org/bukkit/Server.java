// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The stand-in server: two worlds, players, a tick-driven scheduler, events, commands and one
 * plugin. Everything it shows is printed as a plain line and kept in {@link #getOutput()}.
 */
public class Server {
    /**
     * Runs a whole server in the test process: two worlds, players keyed by lower-cased name,
     * commands read from plugin.yml and one plugin. Each tick advances the worlds, then player
     * effects, then scheduled tasks. Every visible line goes through print into a shared list that
     * tests read.
     */
    private final File root;
    private final PrintStream out;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private JavaPlugin plugin;
    private long currentTick;

    /** root is the server folder that holds plugins/; out may be null for a silent server. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        worlds.put("world", new World(this, "world", false));
        worlds.put("world_nether", new World(this, "world_nether", true));
        Bukkit.setServer(this);
    }

    public static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    public void print(String line) {
        output.add(line);
        if (out != null) synchronized (out) { out.println(line); }
    }

    public List<String> getOutput() { return output; }
    /**
     * Always returns this fixed text, unlike Paper, which reports the running build; its MC part,
     * 1.21.11, is the version the update-check tests look up.
     */
    public String getVersion() { return "git-Paper-standin (MC: 1.21.11)"; }
    public long getCurrentTick() { return currentTick; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public World getWorld(String name) { return worlds.get(name); }
    public Collection<World> getWorlds() { return worlds.values(); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    /** A message for every online player and the console, printed once. */
    public void broadcast(Component message) { print("[Broadcast] " + plain(message)); }

    // ── stand-in controls ────────────────────────────────────────────────

    /** A player joins, spread 4 blocks apart along X, facing south, and PlayerJoinEvent fires. */
    public Player join(String name) {
        Player p = players.get(name.toLowerCase());
        if (p == null) {
            p = new Player(this, name, new Location(getWorld("world"), 0.5 + 4 * players.size(), 5, 0.5));
            players.put(name.toLowerCase(), p);
        }
        if (p.isOnline()) return p;
        p.setOnline(true);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void tick() {
        currentTick++;
        for (World w : worlds.values()) w.tick();
        for (Player p : getOnlinePlayers()) p.tickEffects();
        scheduler.tick(currentTick);
    }

    /** Loads plugin.yml and the main class through loader, then enables the plugin. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            desc = new PluginDescriptionFile(in);
        }
        for (String c : desc.getCommands()) commands.put(c.toLowerCase(), new PluginCommand(c));
        plugin = (JavaPlugin) Class.forName(desc.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, desc, new File(root, "plugins/" + desc.getName()), loader);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().severe("Error occurred while enabling " + desc.getName() + ": " + t);
            t.printStackTrace();
        }
        return plugin;
    }

    public void disablePlugin() {
        if (plugin != null) plugin.onDisable();
        plugin = null;
    }

    /** Runs a command line ("nicelife info") as sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand cmd = getPluginCommand(words[0]);
        if (cmd == null || cmd.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        try {
            // The executor's boolean result is ignored here, whereas Bukkit sends the command's
            // usage text when it is false.
            cmd.getExecutor().onCommand(sender, cmd, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
            e.printStackTrace();
        }
    }

    /** The completions for a partly typed command line; a trailing space starts a new word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        List<String> words = new ArrayList<>(Arrays.asList(line.trim().replaceFirst("^/", "").split("\\s+")));
        if (line.endsWith(" ")) words.add("");
        PluginCommand cmd = getPluginCommand(words.get(0));
        if (cmd == null || cmd.getTabCompleter() == null || words.size() < 2) return List.of();
        return cmd.getTabCompleter().onTabComplete(sender, cmd, words.get(0),
                words.subList(1, words.size()).toArray(new String[0]));
    }
}
