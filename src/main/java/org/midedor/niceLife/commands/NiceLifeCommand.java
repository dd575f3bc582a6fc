/*
 * Parses /nicelife arguments and hands each subcommand to a handler. The handler checks its
 * arguments, looks up the target among online players by exact name, calls the matching manager
 * through the plugin and replies in MiniMessage text. onCommand returns true on every path, so
 * Bukkit never prints the command's usage line, and problems are reported to the sender instead.
 * Senders without the admin permission see only the description or the gift flow, and
 * onTabComplete hides the other subcommands from them the same way. The gift handler is the only
 * one that checks game state itself: it checks the gift phase, Nice List membership and any
 * earlier vote.
 */
package org.midedor.niceLife.commands;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.managers.LifeManager;
import org.midedor.niceLife.managers.NaughtyNiceManager;
import org.midedor.niceLife.managers.SessionManager;
import org.midedor.niceLife.models.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /nicelife and its tab completion. Every subcommand but "gift" is behind the
 * nicelife.admin check in onCommand; cmdGift makes its own checks.
 */
public class NiceLifeCommand implements CommandExecutor, TabCompleter {
    /**
     * Managers are fetched through this reference on every call rather than cached, so handlers
     * always reach whatever instance the plugin currently holds.
     */
    private final NiceLife plugin;

    public NiceLifeCommand(NiceLife plugin) {
        this.plugin = plugin;
    }

    /**
     * One shared parser turns tags such as <red> or <#FF69B4> into styled components for every
     * reply.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A sender without nicelife.admin gets the description, whatever arguments were given,
        // except "gift". Only admins reach the subcommand switch.
        if (!sender.hasPermission("nicelife.admin")) {
            // The comparison ignores case, so "GIFT" also reaches the gift flow; any other
            // argument, or none, shows the description.
            if (args.length > 0 && args[0].equalsIgnoreCase("gift")) return cmdGift(sender);
            sendPlayerDescription(sender); return true;
        }
        // An admin who gives no subcommand gets the command list rather than the player-facing
        // description.
        if (args.length == 0) { sendHelp(sender); return true; }

        // Lowercasing the subcommand lets "Start" or "START" match; an unknown word falls through
        // to the help list and still counts as handled.
        return switch (args[0].toLowerCase()) {
            case "start"        -> cmdStart(sender);
            case "stop"         -> cmdStop(sender);
            case "session"      -> cmdSession(sender, args);
            case "info"         -> cmdInfo(sender);
            // Only the sign of the delta matters in cmdModLife, so +1 and -1 just choose between
            // adding and removing one life.
            case "addlife"      -> cmdModLife(sender, args, +1);
            case "removelife"   -> cmdModLife(sender, args, -1);
            case "setlives"     -> cmdSetLives(sender, args);
            case "setnaughty"   -> cmdSetStatus(sender, args, false);
            case "setnice"      -> cmdSetStatus(sender, args, true);
            case "clearlist"    -> cmdClearList(sender, args);
            case "nether-convert" -> cmdNetherConvert(sender);
            case "reload"         -> cmdReload(sender);
            case "trivia"         -> cmdTrivia(sender);
            case "gift"           -> cmdGift(sender);
            default               -> { sendHelp(sender); yield true; }
        };
    }

    /**
     * The description is public and reads the running version from the plugin description, so it
     * updates with each build without code changes.
     */
    private void sendPlayerDescription(CommandSender sender) {
        sender.sendMessage(MM.deserialize("<newline><gold><bold> NiceLife </bold></gold>"));
        sender.sendMessage(Component.text("A recreation of Grian's NiceLife series by ").append(Component.text("PluginMaker").decorate(TextDecoration.UNDERLINED).color(TextColor.color(0, 255, 255)).clickEvent(ClickEvent.openUrl("https://profiles.example/user/pluginmaker"))));
        sender.sendMessage(MM.deserialize("<newline><white>Each player starts with <green>3 lives</green>. Lose all your lives and you're out."));
        sender.sendMessage(MM.deserialize("<white>Each night, the <gold>Santa Bot</gold> visits with a trivia question. Answer correctly to earn rewards and cast a vote."));
        sender.sendMessage(MM.deserialize("<white>Players voted onto the <light_purple><bold>Naughty List</bold></light_purple> are huntable by everyone."));
        sender.sendMessage(MM.deserialize("<white>Players voted onto the <#FF69B4><bold>Nice List</bold></#FF69B4> are protected — and must gift a life to another player."));
        sender.sendMessage(MM.deserialize("<white>When the last <yellow>Yellow</yellow> falls, <dark_red><bold>Red Winter</bold></dark_red> begins."));
        sender.sendMessage(MM.deserialize("<newline><dark_gray>This server is running NiceLife v" + plugin.getDescription().getVersion() + "."));
        sender.sendMessage(MM.deserialize("<white>If you are on the Nice List, use <gold>/nicelife gift</gold> to open the gift voting screen."));
        sender.sendMessage(Component.text("Reach out/report bugs/request features").decorate(TextDecoration.UNDERLINED).color(TextColor.color(49, 51, 238)).clickEvent(ClickEvent.openUrl("https://chat.example/invite/nicelife")));
    }

    // ── subcommands ──────────────────────────────────────────────────

    private boolean cmdStart(CommandSender s) {
        // Starting is delegated entirely to SessionManager; this handler adds no checks of its
        // own, such as whether a game is already running.
        plugin.getSessionManager().startGame();
        s.sendMessage(MM.deserialize("<green>Game started!"));
        return true;
    }

    private boolean cmdStop(CommandSender s) {
        // The game is marked inactive before the save, so the stored state records it as stopped.
        plugin.getSessionManager().setGameActive(false);
        plugin.getDataManager().save();
        s.sendMessage(MM.deserialize("<yellow>Game stopped and state saved."));
        return true;
    }

    private boolean cmdSession(CommandSender s, String[] args) {
        // Any parsed int, such as 7 or -1, goes straight to setSession; only non-numeric text such
        // as "two" is rejected here.
        if (args.length < 2) { s.sendMessage(MM.deserialize("<red>Usage: /nicelife session <1|2|3>")); return true; }
        try { plugin.getSessionManager().setSession(Integer.parseInt(args[1])); }
        catch (NumberFormatException e) { s.sendMessage(MM.deserialize("<red>Invalid number.")); }
        return true;
    }

    /**
     * Prints session state, then one line per player record held by LifeManager, which can include
     * players who are offline.
     */
    private boolean cmdInfo(CommandSender s) {
        SessionManager sm = plugin.getSessionManager();
        LifeManager lm = plugin.getLifeManager();
        s.sendMessage(MM.deserialize("<gold>─── NiceLife Info ───"));
        s.sendMessage(MM.deserialize("<gray>Session: <white>" + sm.getCurrentSession()));
        s.sendMessage(MM.deserialize("<gray>Active: <white>" + sm.isGameActive()));
        s.sendMessage(MM.deserialize("<gray>Nights elapsed: <white>" + sm.getNightCount()));
        s.sendMessage(MM.deserialize("<gray>Tonight: <white>" + (sm.isNiceNight() ? "Nice Night" : "Naughty Night")));
        s.sendMessage(MM.deserialize("<gray>Red Winter: <white>" + sm.isRedWinterTriggered()));
        s.sendMessage(MM.deserialize("<gray>Alive: <white>" + lm.countAlive()));
        s.sendMessage(MM.deserialize("<gray>Yellows: <white>" + lm.countYellows()));
        s.sendMessage(MM.deserialize("<gray>Snow interval: <white>" + plugin.getSnowManager().getCurrentInterval() + " ticks"));
        s.sendMessage(MM.deserialize("<gold>─── Players ───"));
        for (PlayerData pd : lm.getAllPlayerData()) {
            // The labels are checked in order: eliminated wins over naughty, and naughty wins over
            // nice, so a record flagged both naughty and nice shows only NAUGHTY.
            String status = pd.isEliminated() ? " <gray>(DEAD)" : pd.isNaughty() ? " <light_purple>(NAUGHTY)" : pd.isNice() ? " <#FF69B4>(NICE)" : "";
            s.sendMessage(MM.deserialize("<gray>  " + pd.getName() + " — <white>" + pd.getLives() + " lives" + status));
        }
        return true;
    }

    private boolean cmdModLife(CommandSender s, String[] args, int delta) {
        // The usage text echoes args[0] as typed, so "/nicelife AddLife" prints "AddLife" in the
        // hint.
        if (args.length < 2) { s.sendMessage(MM.deserialize("<red>Usage: /nicelife " + args[0] + " <player>")); return true; }
        // getPlayerExact matches only online players and the full name, not a prefix, so offline
        // or partly typed names give "Player not found."
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { s.sendMessage(MM.deserialize("<red>Player not found.")); return true; }
        if (delta > 0) plugin.getLifeManager().addLife(target);
        else           plugin.getLifeManager().removeLife(target);
        s.sendMessage(MM.deserialize("<green>Done."));
        return true;
    }

    private boolean cmdSetLives(CommandSender s, String[] args) {
        if (args.length < 3) { s.sendMessage(MM.deserialize("<red>Usage: /nicelife setlives <player> <n>")); return true; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { s.sendMessage(MM.deserialize("<red>Player not found.")); return true; }
        try {
            // The confirmation repeats the raw argument, so "05" is reported as "05" while the
            // value stored is 5; text such as "five" is caught and reported as an invalid number.
            plugin.getLifeManager().setLives(target, Integer.parseInt(args[2]));
            s.sendMessage(MM.deserialize("<green>Set " + target.getName() + "'s lives to " + args[2] + "."));
        } catch (NumberFormatException e) { s.sendMessage(MM.deserialize("<red>Invalid number.")); }
        return true;
    }

    private boolean cmdSetStatus(CommandSender s, String[] args, boolean nice) {
        if (args.length < 2) { s.sendMessage(MM.deserialize("<red>Usage: /nicelife " + (nice ? "setnice" : "setnaughty") + " <player>")); return true; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { s.sendMessage(MM.deserialize("<red>Player not found.")); return true; }
        // A player who is online but has no record in LifeManager gets this message instead of a
        // status change.
        PlayerData pd = plugin.getLifeManager().getPlayerData(target.getUniqueId());
        if (pd == null) { s.sendMessage(MM.deserialize("<red>No data for that player.")); return true; }
        if (nice) plugin.getNaughtyNiceManager().applyNice(target, pd);
        else      plugin.getNaughtyNiceManager().applyNaughty(target, pd);
        s.sendMessage(MM.deserialize("<green>Done."));
        return true;
    }

    private boolean cmdClearList(CommandSender s, String[] args) {
        // With no player argument, every player's list status is cleared at once.
        if (args.length < 2) {
            plugin.getNaughtyNiceManager().clearAllStatuses();
            s.sendMessage(MM.deserialize("<green>Cleared all list statuses."));
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { s.sendMessage(MM.deserialize("<red>Player not found.")); return true; }
        // Both list flags are cleared for the named player, whichever one they had.
        plugin.getNaughtyNiceManager().clearNaughty(target);
        plugin.getNaughtyNiceManager().clearNice(target);
        s.sendMessage(MM.deserialize("<green>Cleared list status for " + target.getName() + "."));
        return true;
    }

    private boolean cmdNetherConvert(CommandSender s) {
        // The message goes out before the conversion is started, so the sender sees it even if
        // startConversion takes a while.
        s.sendMessage(MM.deserialize("<yellow>Starting nether conversion..."));
        plugin.getNetherManager().startConversion();
        return true;
    }

    private boolean cmdReload(CommandSender s) {
        // The config is reloaded before the trivia file, and /nicelife trivia reports the count
        // from this latest load.
        plugin.getConfigManager().reload();
        plugin.getTriviaManager().load();
        s.sendMessage(MM.deserialize("<green>Config and trivia reloaded."));
        return true;
    }

    private boolean cmdTrivia(CommandSender s) {
        s.sendMessage(MM.deserialize("<gold>Loaded questions: <white>" + plugin.getTriviaManager().getQuestionCount()));
        return true;
    }

    /**
     * Reached only through the admin path in onCommand, so non-admins never see this list.
     */
    private void sendHelp(CommandSender s) {
        s.sendMessage(MM.deserialize("<gold>─── NiceLife Commands ───"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife start"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife stop"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife session <1|2|3>"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife info"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife addlife <player>"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife removelife <player>"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife setlives <player> <n>"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife setnaughty <player>"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife setnice <player>"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife clearlist [player]"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife nether-convert"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife reload"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife trivia"));
        s.sendMessage(MM.deserialize("<yellow>/nicelife gift <gray>— (Nice List players) open the gift-a-life dialog"));
    }

    private boolean cmdGift(CommandSender sender) {
        // Console and command blocks are turned away because the gift dialog needs a Player to
        // open on.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MM.deserialize("<red>This command can only be used by a player."));
            return true;
        }

        NaughtyNiceManager nn = plugin.getNaughtyNiceManager();

        // Check if gift phase is active
        if (!nn.isNiceGiftPhaseActive()) {
            player.sendMessage(MM.deserialize("<red>There is no active gift phase right now."));
            return true;
        }

        // Check if player is Nice
        PlayerData pd = plugin.getLifeManager().getPlayerData(player.getUniqueId());
        // A missing record counts the same as not being on the Nice List.
        if (pd == null || !pd.isNice()) {
            player.sendMessage(MM.deserialize("<red>You are not on the Nice List."));
            return true;
        }

        // Check if they already voted
        if (nn.hasNiceGiftVote(player.getUniqueId())) {
            player.sendMessage(MM.deserialize("<#FF69B4>You have already cast your gift vote. Waiting for the other Nice List players to agree."));
            return true;
        }

        // Open the dialog
        plugin.getSantaBotManager().openNiceGiftDialog(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command cmd, String alias, String[] args) {
        if (!s.hasPermission("nicelife.admin")) {
            // Only show /nicelife gift for tab completion if they're on the Nice list and gift phase is active
            if (args.length == 1 && plugin.getNaughtyNiceManager().isNiceGiftPhaseActive()) {
                PlayerData pd = s instanceof Player p ? plugin.getLifeManager().getPlayerData(p.getUniqueId()) : null;
                if (pd != null && pd.isNice()) return List.of("gift");
            }
            return List.of();
        }
        // This list mirrors the cases in onCommand, so a new subcommand should be added in both
        // places.
        if (args.length == 1) return List.of("start", "stop", "session", "info", "addlife", "removelife", "setlives", "setnaughty", "setnice", "clearlist", "nether-convert", "reload", "trivia", "gift");
        if (args.length == 2) return switch (args[0].toLowerCase()) {
            case "session"                                                 -> List.of("1", "2", "3");
            // clearlist is offered player names even though its player argument is optional.
            case "addlife", "removelife", "setlives", "setnaughty", "setnice", "clearlist" -> onlinePlayers();
            default -> List.of();
        };
        // The numbers 1 to 5 are only suggestions; cmdSetLives accepts any integer that parses.
        if (args.length == 3 && args[0].equalsIgnoreCase("setlives")) return List.of("1", "2", "3", "4", "5");
        return List.of();
    }

    private List<String> onlinePlayers() {
        // Builds a fresh list of online player names on each call, so suggestions follow joins and
        // quits.
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
        return names;
    }
}
