// Stand-in for a Paper server's console: loads the plugin jar and plays it by typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.event.player.AsyncChatEvent;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Bed;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.scoreboard.Team;

/**
 * Reads console lines until "stop". Verbs: join, quit, op, as, tab, chat, attack, kill, sleep,
 * click, tick, time, list, blocks, entities, stop; any other line runs as a command of the console.
 */
public class Console {
    public final Server server;

    /** root is the server folder: the plugin's data goes to root/plugins/NAME/. */
    public Console(File root, PrintStream out) { server = new Server(root, out); }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-standin-server.jar <plugin jar>");
            System.exit(2);
        }
        Console console = new Console(new File("."), System.out);
        URL jar = new File(args[0]).toURI().toURL();
        console.server.loadPlugin(new URLClassLoader(new URL[]{jar}, Console.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.run(line)) return;
        }
        console.run("stop");
    }

    /** Runs one console line; false after "stop". */
    public boolean run(String line) {
        String[] w = line.strip().split("\\s+", 3);
        // Blank lines and lines starting with # are ignored here, whereas Paper would treat a #
        // line as an unknown command.
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        // a trailing space matters to tab completion only
        String rest = w.length < 3 ? "" : w[0].equals("tab") ? line.stripLeading().split("\\s+", 3)[2] : w[2];
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> { if (player(w[1]) != null) { player(w[1]).setOnline(false); server.print(w[1] + " left the game"); } }
            // Sets op directly and prints nothing, because op is caught before any command runs,
            // whereas Paper's op command confirms the change.
            case "op" -> { if (player(w[1]) != null) player(w[1]).setOp(true); }
            case "as" -> { if (player(w[1]) != null) server.dispatch(player(w[1]), rest); }
            case "tab" -> {
                CommandSender who = w[1].equals("console") ? server.getConsoleSender() : player(w[1]);
                if (who != null) server.print("completions: " + server.tabComplete(who, rest));
            }
            case "chat" -> chat(w[1], rest);
            // Every attack deals a fixed 2.0 damage from the attacker, whatever it holds, unlike a
            // real hit.
            case "attack" -> { if (player(w[1]) != null && player(rest) != null) player(rest).damage(2.0, player(w[1])); }
            case "kill" -> { if (player(w[1]) != null) player(w[1]).setHealth(0); }
            case "sleep" -> sleep(w[1]);
            case "click" -> click(w[1], Integer.parseInt(rest.isEmpty() ? "1" : rest));
            case "tick" -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tick(); }
            case "time" -> world(w[1]).setTime(Long.parseLong(rest));
            case "list" -> list();
            case "blocks" -> blocks(world(w[1]));
            case "entities" -> entities(world(w[1]));
            // Stopping only disables the plugin, whereas a Paper server also kicks players and
            // saves its worlds.
            case "stop" -> { server.disablePlugin(); server.print("Server stopped"); return false; }
            default -> server.dispatch(server.getConsoleSender(), line.strip());
        }
        return true;
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) server.print("No player " + name + " online");
        return p;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private void chat(String name, String text) {
        Player p = player(name);
        if (p == null) return;
        // The event fires on the console thread, whereas Paper fires AsyncChatEvent for player
        // chat off the main thread.
        AsyncChatEvent event = new AsyncChatEvent(p);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) server.print("<" + name + "> " + text);
    }

    /** Places a bed at the player, foot where they stand and head to the south, and lies down. */
    private void sleep(String name) {
        Player p = player(name);
        if (p == null) return;
        if (p.getWorld().getTime() < 12000) { server.print("[" + name + "] You can sleep only at night"); return; }
        Block foot = p.getLocation().getBlock();
        Block head = foot.getRelative(BlockFace.SOUTH);
        for (Block b : new Block[]{foot, head}) {
            Bed bed = (Bed) Material.RED_BED.createBlockData();
            bed.setFacing(BlockFace.SOUTH);
            bed.setPart(b == head ? Bed.Part.HEAD : Bed.Part.FOOT);
            b.setBlockData(bed);
        }
        PlayerBedEnterEvent event = new PlayerBedEnterEvent(p);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) p.sleep(head.getLocation());
    }

    private void click(String name, int n) {
        Player p = player(name);
        if (p == null) return;
        Dialog dialog = p.getDialog();
        if (dialog == null || n < 1 || n > dialog.buttons().size()) { server.print("[" + name + "] no button " + n); return; }
        p.closeDialog();
        if (!dialog.buttons().get(n - 1).action().press(p)) server.print("[" + name + "] that button was already used");
    }

    private void list() {
        for (Player p : server.getOnlinePlayers()) {
            Team team = p.getScoreboard() == null ? null : p.getScoreboard().getEntryTeam(p.getName());
            String effects = p.getEffects().entrySet().stream()
                    .map(e -> e.getKey() + " " + e.getValue()[0] + "t").collect(Collectors.joining(", "));
            String bars = p.getBossBars().stream()
                    .map(b -> Server.plain(b.name()) + " " + Math.round(b.progress() * 100) + "%").collect(Collectors.joining(", "));
            server.print(p.getName() + ": team " + (team == null ? "-" : team.getName()) + ", " + p.getGameMode()
                    + ", health " + p.getHealth() + ", effects [" + effects + "]" + (p.isSleeping() ? ", sleeping" : "")
                    + (bars.isEmpty() ? "" : ", boss bar " + bars) + ", at " + p.getLocation());
        }
    }

    private void blocks(World world) {
        Map<Material, Integer> counts = new TreeMap<>();
        for (Chunk c : world.getLoadedChunks())
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
                for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++)
                    counts.merge(c.getType(x, y, z), 1, Integer::sum);
        counts.forEach((m, n) -> server.print(m + " " + n));
    }

    private void entities(World world) {
        for (Entity e : world.getEntities()) {
            if (e.isDead()) continue;
            String name = e instanceof Item i ? i.getItemStack().toString()
                    : e.customName() == null ? "" : Server.plain(e.customName());
            Location at = e.getLocation();
            server.print(e.getType() + (name.isEmpty() ? "" : " " + name)
                    + (e.getScoreboardTags().isEmpty() ? "" : " tags " + e.getScoreboardTags()) + " at " + at);
        }
    }
}
