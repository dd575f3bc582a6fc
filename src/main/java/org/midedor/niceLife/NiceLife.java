/*
 * Bukkit plugin entry point that builds the game's managers, hooks up listeners and the /nicelife
 * command, and makes them available to other code through getters and the static getInstance.
 * onEnable sets the shared instance, writes the bundled files, creates the managers one at a time,
 * and registers event handlers and the command. It then optionally starts an update check and snow
 * accumulation. onDisable saves data, removes Santa bots and shuts down the naughty/nice manager.
 * The update check runs off the main thread: it reads the server's Minecraft version from its
 * version string and looks that version up in a JSON object fetched from a configured URL.
 */
package org.midedor.niceLife;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.midedor.niceLife.commands.NiceLifeCommand;
import org.midedor.niceLife.config.ConfigManager;
import org.midedor.niceLife.config.TriviaManager;
import org.midedor.niceLife.listeners.CombatListener;
import org.midedor.niceLife.listeners.PlayerDeathListener;
import org.midedor.niceLife.listeners.PlayerJoinListener;
import org.midedor.niceLife.listeners.SleepListener;
import org.midedor.niceLife.listeners.SnowballListener;
import org.midedor.niceLife.listeners.TriviaChatListener;
import org.midedor.niceLife.managers.DataManager;
import org.midedor.niceLife.managers.LifeManager;
import org.midedor.niceLife.managers.NaughtyNiceManager;
import org.midedor.niceLife.managers.NetherManager;
import org.midedor.niceLife.managers.RedWinterManager;
import org.midedor.niceLife.managers.SantaBotManager;
import org.midedor.niceLife.managers.SessionManager;
import org.midedor.niceLife.managers.SnowManager;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.JSONObject;

public final class NiceLife extends JavaPlugin {
    /**
     * Holds the running plugin; it is null until onEnable runs and is not cleared again in
     * onDisable.
     */
    private static NiceLife instance;

    private ConfigManager       configManager;
    private TriviaManager       triviaManager;
    private LifeManager         lifeManager;
    private SessionManager      sessionManager;
    private SantaBotManager     santaBotManager;
    private NaughtyNiceManager  naughtyNiceManager;
    private SnowManager         snowManager;
    private NetherManager       netherManager;
    private RedWinterManager    redWinterManager;
    private DataManager         dataManager;

    @Override
    public void onEnable() {
        // Set before any manager is built, so a constructor that calls getInstance sees this
        // plugin rather than null.
        instance = this;

        saveDefaultConfig();
        // Passing false keeps an existing trivia.yml, so edits made on the server survive
        // restarts; saveDefaultConfig likewise leaves an existing config.yml alone.
        saveResource("trivia.yml", false);

        // Fields are assigned one at a time in this order, so a constructor that reaches a later
        // manager through a getter would get null; keep each manager depending only on those built
        // above it.
        configManager      = new ConfigManager(this);
        triviaManager      = new TriviaManager(this);
        dataManager        = new DataManager(this);
        lifeManager        = new LifeManager(this);
        sessionManager     = new SessionManager(this);
        naughtyNiceManager = new NaughtyNiceManager(this);
        santaBotManager    = new SantaBotManager(this);
        snowManager        = new SnowManager(this);
        netherManager      = new NetherManager(this);
        redWinterManager   = new RedWinterManager(this);

        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerDeathListener(this), this);
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(new SnowballListener(this), this);
        // The executor and the tab completer are two separate NiceLifeCommand objects, but each
        // holds nothing but the plugin reference, so they behave identically.
        getCommand("nicelife").setExecutor(new NiceLifeCommand(this));
        getCommand("nicelife").setTabCompleter(new NiceLifeCommand(this));

        // The check is scheduled asynchronously, so enabling carries on without waiting for the
        // network.
        if(configManager.updateNotifier()) {
            checkForUpdates();
        }
        if (configManager.isFeatureEnabled("snow-accumulation")) {
            snowManager.startAccumulation();
        }

        getServer().getPluginManager().registerEvents(new TriviaChatListener(this), this);
        SleepListener sleepListener = new SleepListener(this);
        getServer().getPluginManager().registerEvents(sleepListener, this);
        // The bot manager receives the same listener object that was registered, so the event
        // handling and the bot logic share one instance.
        santaBotManager.setSleepListener(sleepListener);

        getLogger().info("NiceLife enabled — Session " + sessionManager.getCurrentSession());
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an onEnable which stopped before these
        // fields were assigned; data is saved before bots are despawned.
        if (dataManager != null)        dataManager.save();
        if (santaBotManager != null)    santaBotManager.despawnAll();
        if (naughtyNiceManager != null) naughtyNiceManager.shutdown();
        getLogger().info("NiceLife disabled. State saved.");
    }

    public static NiceLife getInstance()                      { return instance; }
    public ConfigManager getConfigManager()                   { return configManager; }
    public TriviaManager getTriviaManager()                   { return triviaManager; }
    public LifeManager getLifeManager()                       { return lifeManager; }
    public SessionManager getSessionManager()                 { return sessionManager; }
    public SantaBotManager getSantaBotManager()               { return santaBotManager; }
    public NaughtyNiceManager getNaughtyNiceManager()         { return naughtyNiceManager; }
    public SnowManager getSnowManager()                       { return snowManager; }
    public NetherManager getNetherManager()                   { return netherManager; }
    public RedWinterManager getRedWinterManager()             { return redWinterManager; }
    public DataManager getDataManager()                       { return dataManager; }

    public void checkForUpdates() {
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                String currentVersion = getDescription().getVersion();
                String minecraftVersion = getMinecraftVersion();
                String latestVersion = getLatestVersionForMinecraft(minecraftVersion);

                // Plain string inequality decides the result: any mismatch, for example local
                // 1.3.0 against a listed 1.2.0, logs the outdated warning, while a null result
                // logs nothing here.
                if (latestVersion != null && !currentVersion.equals(latestVersion)) {
                    getLogger().warning("Your plugin is outdated! Current version: " + currentVersion +
                            ", Latest version for MC " + minecraftVersion + ": " + latestVersion);
                    getLogger().warning("Get the latest version from: https://downloads.example/plugin/nicelife");
                }
            } catch (Exception e) {
                getLogger().severe("Failed to check for plugin updates: " + e.getMessage());
            }
        });
    }

    private String getMinecraftVersion() {
        String versionString = Bukkit.getServer().getVersion();
        // For a version string such as "git-Paper-123 (MC: 1.20.4)", splitting on "MC: " leaves
        // "1.20.4)" and splitting on the closing bracket leaves "1.20.4"; without the marker the
        // method returns null.
        return versionString.contains("MC: ") ? versionString.split("MC: ")[1].split("\\)")[0] : null;
    }

    private String getLatestVersionForMinecraft(String mcVersion) {
        try {
            URL url = new URL(configManager.getUpdateUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Five-second connect and read limits stop a slow host from holding the async worker
            // for long.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            String inputLine;
            StringBuilder content = new StringBuilder();

            // Lines are joined without separators, which is harmless for JSON. The reader and the
            // connection are released even when reading fails.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
            } finally {
                connection.disconnect();
            }

            // The response is expected to be a single JSON object keyed by Minecraft version, so
            // {"1.20.4":"2.0.1"} yields "2.0.1"; a missing key logs a warning and returns null.
            JSONObject json = new JSONObject(content.toString());
            if (json.has(mcVersion)) {
                return json.getString(mcVersion);
            } else {
                getLogger().warning("No specific plugin version found for Minecraft version: " + mcVersion);
                return null;
            }

        } catch (Exception e) {
            // Network, URL and JSON errors all end here and return null, so checkForUpdates logs
            // nothing further.
            getLogger().severe("Error checking for updates: " + e.getMessage());
            return null;
        }
    }
}
