/*
 * Runs two kinds of voting. In list votes, players pick targets, and when the phase ends the
 * most-voted are put on the Nice or Naughty List. In the gift vote, every online Nice List player
 * must name the same player to give them one life. List membership is stored on PlayerData and
 * made visible through LifeManager.applyTeam, while a repeating task adds a glow to Naughty
 * players and removes it once they leave the list. Callers drive the phases: startVotePhase then
 * endVotePhase, and startNiceGiftPhase then either unanimity or failNiceGift.
 */
package org.midedor.niceLife.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.models.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Manages Naughty List and Nice List voting and effects. */
public class NaughtyNiceManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final NiceLife plugin;
    /** voter UUID → target UUID for the current vote phase */
    private final Map<UUID, UUID> currentVotes = new LinkedHashMap<>();
    /** Nice List unanimous gift votes: voter UUID → gift target UUID */
    private final Map<UUID, UUID> niceListVotes = new LinkedHashMap<>();
    private boolean votePhaseActive = false;
    /**
     * Chosen at startVotePhase and read when votes resolve: true puts winners on the Nice List,
     * false on the Naughty List.
     */
    private boolean votingForNice = false;
    private boolean niceGiftPhaseActive = false;
    /** Task that re-applies glowing every 5 seconds to active naughty players */
    private int glowTaskId = -1;

    public NaughtyNiceManager(NiceLife plugin) {
        this.plugin = plugin;
        // The glow task starts with the manager and runs until shutdown, whether or not a vote is
        // active.
        startGlowTask();
    }

    // ── Glow Task ─────────────────────────────────────────────────────────────

    /** Re-applies the Naughty List glow effect every 5 seconds (100 ticks). */
    private void startGlowTask() {
        glowTaskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                PlayerData pd = plugin.getLifeManager().getPlayerData(p.getUniqueId());
                if (pd != null && pd.isNaughty()) {
                    // The effect lasts 120 ticks against a 100-tick period, so each refresh lands
                    // 20 ticks before the glow would run out. The three false flags give no
                    // ambient look, no particles and no icon.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 120, 0, false, false, false));
                    pd.setGlowingNaughty(true);
                } else if (pd != null && pd.isGlowingNaughty()) {
                    p.removePotionEffect(PotionEffectType.GLOWING);
                    pd.setGlowingNaughty(false);
                }
            }
        }, 20L, 100L).getTaskId();
    }

    // ── Naughty List Voting ───────────────────────────────────────────────────

    public void startVotePhase(boolean forNice) {
        // Votes from an earlier phase are dropped so they cannot count in this one.
        currentVotes.clear();
        votePhaseActive = true;
        votingForNice = forNice;
    }

    /** Call this at sunset to tally votes and apply the list status. */
    public void endVotePhase() {
        votePhaseActive = false;
        // With no votes at all nothing is announced; the "No valid votes" message comes only when
        // votes existed but none could be applied.
        if (currentVotes.isEmpty()) {
            return;
        }
        resolveVotes();
        currentVotes.clear();
    }

    private void resolveVotes() {
        // Tally votes
        Map<UUID, Integer> tally = new LinkedHashMap<>();
        // Each voter holds one vote, since castVote overwrites a voter's earlier choice. Example:
        // A and B vote X and C votes Y, giving X=2 and Y=1.
        for (UUID target : currentVotes.values()) {
            tally.merge(target, 1, Integer::sum);
        }
        // Sort descending by vote count, take top N (list size)
        List<Map.Entry<UUID, Integer>> sorted = new ArrayList<>(tally.entrySet());
        // List.sort is stable, so targets with equal counts keep the order in which their first
        // vote arrived.
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        int applied = 0;
        for (Map.Entry<UUID, Integer> entry : sorted) {
            // The list size is read from config on each pass; with a size of 1 in the example,
            // only X is applied.
            if (applied >= plugin.getConfigManager().getListSize()) break;
            Player target = Bukkit.getPlayer(entry.getKey());
            // Offline or eliminated targets are skipped without using a slot, so the next-ranked
            // target can take it.
            if (target == null) continue;
            PlayerData pd = plugin.getLifeManager().getPlayerData(entry.getKey());
            if (pd == null || pd.isEliminated()) continue;
            if (votingForNice) {
                applyNice(target, pd);
            } else {
                applyNaughty(target, pd);
            }
            applied++;
        }
        if (applied == 0) {
            Bukkit.broadcast(MM.deserialize("<gray>[NiceLife] No valid votes were cast."));
        }
    }

    /**
     * @return true if the vote was accepted
     */
    public boolean castVote(UUID voterUuid, UUID targetUuid) {
        if (!votePhaseActive) return false;
        PlayerData voterPd = plugin.getLifeManager().getPlayerData(voterUuid);
        PlayerData targetPd = plugin.getLifeManager().getPlayerData(targetUuid);
        if (voterPd == null || targetPd == null) return false;
        // Nice List players cannot vote
        if (voterPd.isNice()) return false;
        if (targetPd.isEliminated()) return false;
        // Red players cannot be voted onto the Naughty List
        if (!votingForNice && targetPd.isRed()) return false;
        // A later vote by the same voter replaces the earlier one.
        currentVotes.put(voterUuid, targetUuid);
        Player voter = Bukkit.getPlayer(voterUuid);
        Player target = Bukkit.getPlayer(targetUuid);
        // The vote still counts when no confirmation is sent because one side is offline.
        if (voter != null && target != null) {
            voter.sendMessage(MM.deserialize("<green>Vote cast for <white>" + target.getName()));
        }
        return true;
    }

    // ── Direct (non-vote) application ─────────────────────────────────────────

    public void applyNaughty(Player player, PlayerData pd) {
        // No glow is added here; the glow task picks the player up on its next run, at most 100
        // ticks later.
        pd.setListStatus(PlayerData.ListStatus.NAUGHTY);
        plugin.getLifeManager().applyTeam(player);
        Bukkit.broadcast(MM.deserialize(
                "<light_purple>☠ <white>" + player.getName() + " <light_purple>is on the <bold>Naughty List</bold>!"
        ));
    }

    public void applyNice(Player player, PlayerData pd) {
        pd.setListStatus(PlayerData.ListStatus.NICE);
        plugin.getLifeManager().applyTeam(player);
        Bukkit.broadcast(MM.deserialize(
                "<#FF69B4>★ <white>" + player.getName() + " <#FF69B4>is on the <bold>Nice List</bold>! Protected until sunset."
        ));
    }

    public void clearNaughty(Player player) {
        PlayerData pd = plugin.getLifeManager().getPlayerData(player.getUniqueId());
        if (pd != null && pd.isNaughty()) {
            pd.setListStatus(PlayerData.ListStatus.NONE);
            pd.setGlowingNaughty(false);
            // The glow must be removed here, because with the flag cleared the glow task would no
            // longer remove it.
            player.removePotionEffect(PotionEffectType.GLOWING);
            plugin.getLifeManager().applyTeam(player);
        }
    }

    public void clearNice(Player player) {
        PlayerData pd = plugin.getLifeManager().getPlayerData(player.getUniqueId());
        if (pd != null && pd.isNice()) {
            pd.setListStatus(PlayerData.ListStatus.NONE);
            plugin.getLifeManager().applyTeam(player);
        }
    }

    public void clearAllNaughty() {
        // Only online players are cleared; offline players keep their list status.
        for (Player p : Bukkit.getOnlinePlayers()) clearNaughty(p);
    }

    public void clearAllNice() {
        for (Player p : Bukkit.getOnlinePlayers()) clearNice(p);
    }

    public void clearAllStatuses() {
        // Clears any status on every online player, then closes the list vote and drops its votes.
        // The gift phase and its votes are left as they are.
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData pd = plugin.getLifeManager().getPlayerData(p.getUniqueId());
            if (pd != null) {
                pd.setListStatus(PlayerData.ListStatus.NONE);
                pd.setGlowingNaughty(false);
                p.removePotionEffect(PotionEffectType.GLOWING);
                plugin.getLifeManager().applyTeam(p);
            }
        }
        votePhaseActive = false;
        currentVotes.clear();
    }

    // ── Nice List Unanimous Vote ──────────────────────────────────────────────

    public void startNiceGiftPhase() {
        // Only gift votes are reset; the phase stays open until a unanimous vote or failNiceGift.
        niceListVotes.clear();
        niceGiftPhaseActive = true;
        Bukkit.broadcast(MM.deserialize(
                "<#FF69B4>★ Nice List players must <bold>unanimously agree</bold> to gift a life to one player before sunset!"
        ));
    }

    /**
     * @return true if vote was accepted
     */
    public boolean castNiceGiftVote(UUID voterUuid, UUID targetUuid) {
        if (!niceGiftPhaseActive) return false;
        PlayerData voter = plugin.getLifeManager().getPlayerData(voterUuid);
        if (voter == null || !voter.isNice()) return false;
        if (voterUuid.equals(targetUuid)) {
            Player v = Bukkit.getPlayer(voterUuid);
            if (v != null) v.sendMessage(MM.deserialize("<red>You cannot gift a life to yourself."));
            return false;
        }
        // Each accepted vote replaces the voter's earlier one and triggers a unanimity check, so
        // the gift resolves on the vote that completes agreement.
        niceListVotes.put(voterUuid, targetUuid);
        Player vp = Bukkit.getPlayer(voterUuid);
        Player tp = Bukkit.getPlayer(targetUuid);
        if (vp != null && tp != null) {
            vp.sendMessage(MM.deserialize("<green>Voted to gift a life to <white>" + tp.getName()));
        }
        checkNiceGiftUnanimity();
        return true;
    }

    private void checkNiceGiftUnanimity() {
        // Count how many nice list players are online
        List<UUID> nicePlayers = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData pd = plugin.getLifeManager().getPlayerData(p.getUniqueId());
            if (pd != null && pd.isNice()) nicePlayers.add(p.getUniqueId());
        }
        // Only votes of online Nice players count; a vote left by a player now offline is ignored.
        // With 3 online and 2 of them voted it waits.
        if (nicePlayers.isEmpty() || !niceListVotes.keySet().containsAll(nicePlayers)) return;
        // All nice players have voted — check for unanimity
        UUID first = niceListVotes.get(nicePlayers.get(0));
        // Every online Nice player's vote is compared with the first one's. Example: votes X and Y
        // leave it waiting, and if the second voter switches to X the gift resolves. A split never
        // ends the phase.
        boolean unanimous = nicePlayers.stream().allMatch(u -> niceListVotes.get(u).equals(first));
        if (unanimous) {
            resolveNiceGift(first);
        }
    }

    /** Awards the gifted life to the target and ends the gift phase. */
    public void resolveNiceGift(UUID targetUuid) {
        // The phase closes before the life is given, so it cannot resolve twice and a later
        // failNiceGift does nothing.
        niceGiftPhaseActive = false;
        Player target = Bukkit.getPlayer(targetUuid);
        // An offline target gets no life, and addLife itself ignores eliminated players; Nice List
        // statuses are cleared either way.
        if (target != null) {
            plugin.getLifeManager().addLife(target);
        }
        // Return Nice List status to NONE after the gift
        clearAllNice();
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public boolean isVotePhaseActive() { return votePhaseActive; }
    public boolean isVotingForNice() { return votingForNice; }
    public boolean isNiceGiftPhaseActive() { return niceGiftPhaseActive; }
    public boolean hasNiceGiftVote(UUID uuid) { return niceListVotes.containsKey(uuid); }

    public void shutdown() {
        // The value -1 means no task was scheduled.
        if (glowTaskId != -1) Bukkit.getScheduler().cancelTask(glowTaskId);
    }

    /** Called at sunset when no unanimous vote happened — just failed. */
    public void failNiceGift() {
        // Returns early when the gift has already resolved or never started, so no failure message
        // follows a successful gift.
        if (!niceGiftPhaseActive) return;
        niceGiftPhaseActive = false;
        Bukkit.broadcast(MM.deserialize("<red>The Nice List players failed to unanimously agree — no extra life awarded."));
        clearAllNice();
    }
}
