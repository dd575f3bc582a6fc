package org.midedor.niceLife;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.dialog.Dialog;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;
import standin.Console;

/**
 * Starts the plugin in the stand-in server the way the console start does, in a temporary server
 * folder, and plays console lines. The update check is off unless a test sets it.
 */
final class Game {
    final Path root;
    private final Map<String, Object> config = new LinkedHashMap<>(Map.of("update-notifier", false));
    Console console;

    Game(Path root) { this.root = root; }

    Path data(String file) { return root.resolve("plugins/NiceLife/" + file); }

    Game set(String key, Object value) { config.put(key, value); return this; }

    /** trivia.yml with one question: button 1 is right, button 2 is wrong. */
    Game oneQuestion() throws IOException {
        write("trivia.yml", "questions:\n  q:\n    question: Right or wrong?\n    answers: [Right, Wrong]\n    correct: 0\n");
        return this;
    }

    void write(String file, String text) throws IOException {
        Files.createDirectories(data("."));
        Files.writeString(data(file), text);
    }

    /** Writes config.yml (the jar's, with this game's settings) unless it exists, then enables. */
    Game start() throws Exception {
        if (!Files.exists(data("config.yml"))) {
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(
                    getClass().getClassLoader().getResourceAsStream("config.yml"), StandardCharsets.UTF_8));
            config.forEach(yml::set);
            Files.createDirectories(data("."));
            yml.save(data("config.yml").toFile());
        }
        console = new Console(root.toFile(), null);
        console.server.loadPlugin(getClass().getClassLoader());
        return this;
    }

    Game restart() throws Exception {
        run("stop");
        return start();
    }

    void run(String... lines) { for (String l : lines) console.run(l); }

    Server server() { return console.server; }
    NiceLife plugin() { return NiceLife.getInstance(); }
    List<String> out() { return server().getOutput(); }
    boolean saw(String text) { return out().stream().anyMatch(l -> l.contains(text)); }
    long count(String text) { return out().stream().filter(l -> l.contains(text)).count(); }
    Player player(String name) { return server().getPlayerExact(name); }
    World world() { return server().getWorld("world"); }

    String team(String name) {
        Team t = player(name).getScoreboard().getEntryTeam(name);
        return t == null ? null : t.getName();
    }

    /** Presses the button of the player's dialog whose label holds text. */
    void choose(String name, String text) {
        Dialog d = player(name).getDialog();
        for (int i = 0; i < d.buttons().size(); i++) {
            if (Server.plain(d.buttons().get(i).label()).contains(text)) { run("click " + name + " " + (i + 1)); return; }
        }
        throw new AssertionError(name + " has no button " + text + ": " + d.describe());
    }

    /** Night falls, every named player sleeps, and the quiz dialogs open. */
    void sleepAll(String... names) {
        run("time world 18000");
        for (String n : names) run("sleep " + n);
        run("tick 200");
    }

    /** count of a material in the loaded chunks of a world */
    long blocks(String world, String material) {
        int mark = out().size();
        run("blocks " + world);
        return out().subList(mark, out().size()).stream().filter(l -> l.startsWith(material + " "))
                .mapToLong(l -> Long.parseLong(l.split(" ")[1])).sum();
    }

    static String read(File f) throws IOException { return Files.readString(f.toPath()); }
}
