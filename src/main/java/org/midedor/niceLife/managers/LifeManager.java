/*
 * Keeps each player's record in a map keyed by UUID and mirrors it onto one private scoreboard,
 * whose six coloured teams show whether a player is eliminated, on a list, or where their life
 * count places them. The constructor builds the teams, fills the map from DataManager and places
 * online players who already have a record; registerPlayer does the same for joining players.
 * Every life change goes back through applyTeam so the team stays in step with the record.
 * Dropping to zero lives leads to elimination, spectator mode and a broadcast.
 */
package org.midedor.niceLife.managers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.models.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** Manages player lives, scoreboard teams, and color coding. */
public class LifeManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    // Team names, numbered 0-5
    private static final String TEAM_PINK   = "nl_0_pink";
    private static final String TEAM_PURPLE = "nl_1_purple";
    private static final String TEAM_GREEN  = "nl_2_green";
    private static final String TEAM_YELLOW = "nl_3_yellow";
    private static final String TEAM_RED    = "nl_4_red";
    private static final String TEAM_GREY   = "nl_5_grey";

    private final NiceLife plugin;
    /**
     * Insertion order is kept, so iteration and saving follow the order in which players were
     * first loaded or seen.
     */
    private final Map<UUID, PlayerData> playerDataMap = new LinkedHashMap<>();
    private Scoreboard scoreboard;

    public LifeManager(NiceLife plugin) {
        this.plugin = plugin;
        // The scoreboard must exist before the loop below, because applyTeam looks its teams up on
        // it.
        setupScoreboard();
        // Load persisted data
        playerDataMap.putAll(plugin.getDataManager().loadPlayerData(plugin.getConfigManager().getStartingLives()));
        // Apply teams for already-online players
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Online players without a stored record keep their current scoreboard until
            // registerPlayer runs for them.
            if (playerDataMap.containsKey(p.getUniqueId())) {
                p.setScoreboard(scoreboard);
                applyTeam(p);
            }
        }
    }

    // ── Scoreboard Setup ──────────────────────────────────────────────────────

    private void setupScoreboard() {
        scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        createTeam(TEAM_PINK,   "pink",   NamedTextColor.LIGHT_PURPLE);
        createTeam(TEAM_PURPLE, "purple", NamedTextColor.DARK_PURPLE);
        createTeam(TEAM_GREEN,  "green",  NamedTextColor.GREEN);
        createTeam(TEAM_YELLOW, "yellow", NamedTextColor.YELLOW);
        createTeam(TEAM_RED,    "red",    NamedTextColor.RED);
        createTeam(TEAM_GREY,   "grey",   NamedTextColor.GRAY);
    }

    /**
     * Each name is registered once on a fresh board; registering the same name again on it would
     * throw.
     */
    private void createTeam(String teamName, String colorKey, NamedTextColor namedColor) {
        Team team = scoreboard.registerNewTeam(teamName);
        team.color(namedColor);
        String prefix = plugin.getConfigManager().getColor(colorKey);
        // The prefix is a MiniMessage string from config; a null or empty value leaves the team
        // with only its colour.
        if (prefix != null && !prefix.isEmpty()) {
            team.prefix(MM.deserialize(prefix));
        }
        team.setAllowFriendlyFire(true);
        team.setCanSeeFriendlyInvisibles(false);
    }

    // ── Player Registration ───────────────────────────────────────────────────

    public void registerPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        // Existing records, including those loaded from file, are kept as they are, so a rejoining
        // player keeps their lives and status.
        if (!playerDataMap.containsKey(uuid)) {
            int startLives = plugin.getConfigManager().getStartingLives();
            playerDataMap.put(uuid, new PlayerData(uuid, player.getName(), startLives));
        }
        player.setScoreboard(scoreboard);
        applyTeam(player);
    }

    // ── Life Mutations ────────────────────────────────────────────────────────

    /** @return true when the player is eliminated */
    public boolean removeLife(Player player) {
        // Eliminated players are left unchanged and still report true, so callers can treat both
        // cases alike.
        PlayerData pd = getOrCreate(player);
        if (pd.isEliminated()) return true;

        pd.removeLife();
        // Example: a player with 1 life drops to 0 and is eliminated. With 3 lives they drop to 2,
        // move to the team for that count, and the red winter check runs. The elimination path
        // returns before that check.
        if (pd.getLives() <= 0) {
            eliminate(player, pd);
            return true;
        }
        applyTeam(player);
        Bukkit.broadcast(MM.deserialize(
                "<gray>[NiceLife] <white>" + player.getName() + " now has <bold>" + pd.getLives() + "</bold> life(s) remaining."
        ));
        // Check for red winter condition
        plugin.getSessionManager().checkRedWinterTrigger();
        return false;
    }

    public void addLife(Player player) {
        PlayerData pd = getOrCreate(player);
        if (pd.isEliminated()) return;
        pd.addLife();
        applyTeam(player);
        Bukkit.broadcast(MM.deserialize(
                "<aqua>❤ " + player.getName() + " has been given an extra life! (" + pd.getLives() + " total)"
        ));
    }

    public void setLives(Player player, int lives) {
        PlayerData pd = getOrCreate(player);
        // An already eliminated player given positive lives stays eliminated and in the grey team,
        // since the flag is not cleared here.
        pd.setLives(lives);
        if (pd.getLives() <= 0) {
            eliminate(player, pd);
        } else {
            applyTeam(player);
        }
    }

    private void eliminate(Player player, PlayerData pd) {
        pd.setEliminated(true);
        pd.setListStatus(PlayerData.ListStatus.NONE); // clear status on elimination
        applyTeam(player);
        player.setGameMode(GameMode.SPECTATOR);
        Bukkit.broadcast(MM.deserialize(
                "<dark_red>☠ <white>" + player.getName() + " <dark_red>has been eliminated from Nice Life!"
        ));
    }

    // ── Team Management ───────────────────────────────────────────────────────

    public void applyTeam(Player player) {
        PlayerData pd = getOrCreate(player);
        // Clearing all six teams first keeps the player in exactly one team.
        removeFromAllTeams(player);

        String teamName;
        // Priority order: elimination beats list status, and list status beats the life-count
        // colour, so a Naughty player shows purple whatever their lives.
        if (pd.isEliminated()) {
            teamName = TEAM_GREY;
        } else {
            teamName = switch (pd.getListStatus()) {
                case NICE   -> TEAM_PINK;
                case NAUGHTY -> TEAM_PURPLE;
                // isGreen and isYellow are decided by PlayerData; a player who is neither falls
                // into the red team.
                case NONE   -> pd.isGreen() ? TEAM_GREEN : pd.isYellow() ? TEAM_YELLOW : TEAM_RED;
            };
        }
        Team team = scoreboard.getTeam(teamName);
        if (team != null) team.addPlayer(player);
    }

    private void removeFromAllTeams(Player player) {
        for (String t : new String[]{TEAM_PINK, TEAM_PURPLE, TEAM_GREEN, TEAM_YELLOW, TEAM_RED, TEAM_GREY}) {
            Team team = scoreboard.getTeam(t);
            if (team != null) team.removePlayer(player);
        }
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public PlayerData getPlayerData(UUID uuid) { return playerDataMap.get(uuid); }
    public PlayerData getPlayerData(Player p) { return playerDataMap.get(p.getUniqueId()); }
    /**
     * Returns a live view of the map's values, which DataManager.save walks; later changes to the
     * map show through it.
     */
    public Collection<PlayerData> getAllPlayerData() { return playerDataMap.values(); }
    public Scoreboard getScoreboard() { return scoreboard; }

    public long countYellows() {
        return playerDataMap.values().stream()
                .filter(pd -> pd.isAlive() && pd.isYellow())
                .count();
    }

    public long countAlive() {
        return playerDataMap.values().stream().filter(PlayerData::isAlive).count();
    }

    /**
     * Unlike getPlayerData, which returns null for an unknown UUID, this creates a record with the
     * configured starting lives, so the mutators always have one.
     */
    private PlayerData getOrCreate(Player player) {
        return playerDataMap.computeIfAbsent(player.getUniqueId(), uuid ->
                new PlayerData(uuid, player.getName(), plugin.getConfigManager().getStartingLives()));
    }
}
