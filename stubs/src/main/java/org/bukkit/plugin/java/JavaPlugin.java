// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plugin's main class: its data folder, config.yml, logger and commands. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server right after it made the plugin, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        String name = description.getName();
        this.logger = new Logger(name, null) {};
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.print("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    @Override public String getName() { return description.getName(); }
    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    /** Copies a file of the plugin jar into the data folder; an existing file stays unless replace. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        if (out.exists() && !replace) return;
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.severe("Could not save " + path + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml of the data folder again, over the jar's config.yml as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = loader.getResourceAsStream("config.yml");
        if (defaults != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    public void saveConfig() {
        try { getConfig().save(new File(dataFolder, "config.yml")); }
        catch (IOException e) { logger.severe("Could not save config.yml: " + e.getMessage()); }
    }
}
