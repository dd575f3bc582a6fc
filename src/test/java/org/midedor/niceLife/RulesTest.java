/*
 * Drives whole plugin sessions through the Game harness, one fresh Game per test on the temporary
 * folder. Players join by command, manager calls and commands change lives and lists, and
 * assertions read player data, team names and logged lines. The update test gives each of its
 * three servers its own sub-folder, so their data does not mix.
 */
package org.midedor.niceLife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.midedor.niceLife.managers.LifeManager;
import org.midedor.niceLife.managers.NaughtyNiceManager;
import org.midedor.niceLife.models.PlayerData;

/** The rules the jobs rest on, through the plugin's managers. */
class RulesTest {
    /**
     * JUnit gives each test a new empty folder, which is handed to every Game as its root.
     */
    @TempDir Path dir;

    /**
     * Each name joins in turn through the join command, and the same Game is returned so the call
     * can follow start() in one chain.
     */
    private Game players(Game g, String... names) {
        for (String n : names) g.run("join " + n);
        return g;
    }

    private UUID id(Game g, String name) { return g.player(name).getUniqueId(); }

    /**
     * Each call looks the player up by name, then reads that UUID's data from the life manager.
     */
    private PlayerData pd(Game g, String name) { return g.plugin().getLifeManager().getPlayerData(id(g, name)); }

    @Test
    void voteTally() throws Exception {
        Game g = players(new Game(dir).start(), "A", "B", "C", "D", "E");
        NaughtyNiceManager nn = g.plugin().getNaughtyNiceManager();
        nn.startVotePhase(false);
        nn.castVote(id(g, "A"), id(g, "C"));
        nn.castVote(id(g, "B"), id(g, "D"));
        nn.endVotePhase();
        // A votes C and B votes D, so each has one vote; the tie is settled for C, the target
        // voted first.
        assertTrue(pd(g, "C").isNaughty() && !pd(g, "D").isNaughty(), "a tie goes to the first voted");

        g.run("nicelife clearlist", "nicelife setlives E 1", "nicelife setnice B");
        nn.startVotePhase(false);
        assertFalse(nn.castVote(id(g, "A"), id(g, "E")), "red players are not voted naughty");
        assertFalse(nn.castVote(id(g, "B"), id(g, "A")), "nice players do not vote");
        // C ends with two votes (from A and D), D and A with one each. C then goes offline and D
        // drops to zero lives before the count, so both are passed over and A, next in line, is
        // marked naughty.
        nn.castVote(id(g, "A"), id(g, "C"));
        nn.castVote(id(g, "C"), id(g, "D"));
        nn.castVote(id(g, "D"), id(g, "C"));
        nn.castVote(id(g, "E"), id(g, "A"));
        PlayerData c = pd(g, "C");
        g.player("C").setOnline(false);
        g.run("nicelife setlives D 0");
        nn.endVotePhase();
        assertTrue(pd(g, "A").isNaughty(), "offline and eliminated targets give way to the next");
        assertFalse(c.isNaughty() || pd(g, "D").isNaughty());

        g.run("nicelife clearlist", "nicelife setlives E 1");
        // This round is a nice vote with list-size 2, so the two targets with one vote each, E and
        // B, both join the Nice List.
        g.plugin().getConfig().set("list-size", 2);
        nn.startVotePhase(true);
        assertTrue(nn.castVote(id(g, "A"), id(g, "E")), "red players may be voted nice");
        nn.castVote(id(g, "E"), id(g, "B"));
        nn.endVotePhase();
        assertTrue(pd(g, "E").isNice() && pd(g, "B").isNice(), "the list size counts");
    }

    @Test
    void niceGiftNeedsEveryNicePlayerAndNoSelfGift() throws Exception {
        Game g = players(new Game(dir).start(), "A", "B", "C", "D");
        g.run("nicelife setnice A", "nicelife setnice B");
        NaughtyNiceManager nn = g.plugin().getNaughtyNiceManager();
        nn.startNiceGiftPhase();
        assertFalse(nn.castNiceGiftVote(id(g, "A"), id(g, "A")));
        assertTrue(g.saw("[A] You cannot gift a life to yourself."));
        assertFalse(nn.castNiceGiftVote(id(g, "C"), id(g, "D")), "only Nice List players vote");
        // A and B pick different players, so the phase stays open. Once B also picks C, every Nice
        // List player agrees, and C rises from 3 to 4 lives while D keeps 3.
        nn.castNiceGiftVote(id(g, "A"), id(g, "C"));
        nn.castNiceGiftVote(id(g, "B"), id(g, "D"));
        assertTrue(nn.isNiceGiftPhaseActive(), "no agreement, no gift");
        nn.castNiceGiftVote(id(g, "B"), id(g, "C"));
        assertEquals(4, pd(g, "C").getLives());
        assertEquals(3, pd(g, "D").getLives());
        assertFalse(pd(g, "A").isNice() || nn.isNiceGiftPhaseActive());
    }

    @Test
    void teamsAndElimination() throws Exception {
        Game g = players(new Game(dir).start(), "A");
        LifeManager lm = g.plugin().getLifeManager();
        g.run("nicelife setlives A 1", "nicelife setnaughty A");
        assertEquals("nl_1_purple", g.team("A"), "a list beats the life colour");
        g.run("nicelife setlives A 5", "nicelife setnice A");
        assertEquals("nl_0_pink", g.team("A"));
        // Lives below zero eliminate the player: A turns spectator and loses its list status.
        g.run("nicelife setlives A -2");
        assertEquals("nl_5_grey", g.team("A"), "elimination beats a list");
        assertEquals(GameMode.SPECTATOR, g.player("A").getGameMode());
        assertEquals(PlayerData.ListStatus.NONE, pd(g, "A").getListStatus());
        // removeLife still returns true for an eliminated player. The following addLife and
        // setlives 4 change the count but leave A on the grey team.
        assertTrue(lm.removeLife(g.player("A")));
        lm.addLife(g.player("A"));
        g.run("nicelife setlives A 4");
        assertEquals(4, pd(g, "A").getLives());
        assertEquals("nl_5_grey", g.team("A"), "lives do not bring an eliminated player back");
        assertFalse(g.saw("extra life"));
    }

    @Test
    void itemSpecsThatDoNotParseAreSkipped() throws Exception {
        // Of the three correct-reward specs only cookie parses, and the wrong reward is the empty
        // string, which also fails to parse.
        Game g = new Game(dir).oneQuestion()
                .set("santa-bot.correct-rewards", java.util.List.of("snowglobe:2", "diamond:lots", "cookie"))
                .set("santa-bot.wrong-reward", "").start();
        players(g, "A", "B").run("nicelife start");
        g.sleepAll("A", "B");
        // The two sleepers give different answers, so both reward lists are tried within the 100
        // ticks; cookie has no count and drops as a single item.
        g.run("click A 1", "click B 2", "tick 100");
        assertTrue(g.saw("Invalid item spec 'snowglobe:2'") && g.saw("Invalid item spec 'diamond:lots'") && g.saw("Invalid item spec ''"));
        assertEquals(1, g.count("dropped"));
        assertTrue(g.saw("dropped COOKIE x1"));
    }

    @Test
    void dataKeysThatAreNoUuidsAreSkipped() throws Exception {
        Game g = new Game(dir);
        // data.yml holds one key that is not a UUID and one random UUID with an unknown list
        // status; only the UUID entry loads, and the bad status does not stop it.
        g.write("data.yml", "players:\n  not-a-uuid:\n    name: Ghost\n    lives: 9\n  " + UUID.randomUUID()
                + ":\n    name: Zed\n    lives: 2\n    list-status: BOGUS\n");
        g.start().run("nicelife info");
        assertTrue(g.saw("Zed — 2 lives") && !g.saw("Ghost"));
    }

    @Test
    void fullSnowLayersBecomeSnowBlocks() throws Exception {
        Game g = new Game(dir).set("snow.initial-interval", 1).start();
        g.run("tick 3000");
        assertTrue(g.blocks("world", "SNOW_BLOCK") > 0);
    }

    @Test
    void updateCheckOutcomes() throws Exception {
        // The list maps 1.21.11, the MC version in the server's fixed version string, to 1.0.
        try (UpdateServer same = new UpdateServer("{\"1.21.11\": \"1.0\", \"1.20.4\": \"0.9\"}")) {
            Game g = new Game(dir.resolve("same")).set("update-notifier", true).set("update-url", same.url()).start();
            // A successful check logs nothing, so there is no text to wait for and the test sleeps
            // a fixed time.
            Thread.sleep(1500);
            assertFalse(g.saw("WARNING"), "the same version logs nothing");
        }
        // Only 1.20.4 is listed, so the lookup for 1.21.11 finds nothing.
        try (UpdateServer other = new UpdateServer("{\"1.20.4\": \"0.9\"}")) {
            Game g = new Game(dir.resolve("missing")).set("update-notifier", true).set("update-url", other.url()).start();
            assertTrue(UpdateServer.await(g, "No specific plugin version found for Minecraft version: 1.21.11"));
        }
        // Port 1 on loopback refuses the connection, so the check fails; the last assertion shows
        // the plugin still enables.
        Game g = new Game(dir.resolve("down")).set("update-notifier", true).set("update-url", "http://127.0.0.1:1/version.json").start();
        assertTrue(UpdateServer.await(g, "[SEVERE] [NiceLife] Error checking for updates"));
        assertTrue(g.saw("NiceLife enabled — Session 1"));
    }
}
