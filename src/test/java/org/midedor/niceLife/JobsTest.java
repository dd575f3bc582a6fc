/*
 * Plays the plugin end to end: each test builds a Game in its own temporary folder, starts the
 * plugin, drives it with console lines such as join, tick, sleep, click and kill, and then checks
 * captured output, scoreboard teams, world state and the files in the data folder. Team names
 * carry both status and lives: nl_0_pink is nice, nl_1_purple naughty, and for everyone else 3 or
 * more lives give nl_2_green, 2 nl_3_yellow, 1 nl_4_red and 0 nl_5_grey. A restart runs stop and
 * starts again on the existing config.yml, so saved state must survive it.
 */
package org.midedor.niceLife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameMode;
import org.bukkit.GameRules;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.midedor.niceLife.managers.SnowManager;

/** One test for each job of the plugin, played with console lines. */
class JobsTest {
    /**
     * A fresh folder per test; tests needing a second game give it a subfolder so the two data
     * folders stay apart.
     */
    @TempDir Path dir;

    private Game game() { return new Game(dir); }

    /**
     * Naughty players are shown by the glowing potion effect, so this is how the tests read the
     * naughty glow.
     */
    private static boolean glowing(Player p) { return p.hasPotionEffect(PotionEffectType.GLOWING); }

    @Test
    void enableWritesDefaultsOnceAndBuildsEverything() throws Exception {
        Game g = game().start();
        assertTrue(g.saw("[INFO] [NiceLife] NiceLife enabled — Session 1"));
        assertTrue(Files.exists(g.data("trivia.yml")));
        assertNotNull(g.plugin().getRedWinterManager());
        Files.writeString(g.data("trivia.yml"), "questions: {}\n");
        g.restart().run("nicelife trivia");
        assertTrue(g.saw("Loaded questions: 0"), "an admin's trivia.yml survives the restart");
    }

    @Test
    void saveAndRestore() throws Exception {
        Game g = game().start();
        g.run("join Alice", "join Bob", "nicelife session 2", "nicelife start",
                "nicelife setlives Alice 2", "nicelife setnaughty Alice", "nicelife setlives Bob 0");
        g.plugin().getSnowManager().setCurrentInterval(700);
        g.restart().run("nicelife info");
        String data = Files.readString(g.data("data.yml"));
        assertTrue(data.contains("list-status: NAUGHTY") && data.contains("eliminated: true") && data.contains("current-interval: 700"));
        assertTrue(g.saw("Session: 2") && g.saw("Active: true") && g.saw("Snow interval: 700 ticks"));
        assertTrue(g.saw("Alice — 2 lives (NAUGHTY)") && g.saw("Bob — 0 lives (DEAD)"));
        // Setting 17990 and running 40 ticks would reach 18030 freely; landing on 18000 shows the
        // restored active game pins time at midnight.
        g.run("time world 17990", "tick 40");
        assertEquals(18000, g.world().getTime(), "the night lock of the restored game runs");
    }

    @Test
    void updateCheckWarnsOfAnotherVersion() throws Exception {
        // The served table names a plugin version other than the running 1.0, so the outdated
        // warning must appear; await is used because the warning need not be in the output when
        // start returns.
        try (UpdateServer s = new UpdateServer("{\"1.21.11\": \"9.9\"}")) {
            Game g = game().set("update-notifier", true).set("update-url", s.url()).start();
            assertTrue(UpdateServer.await(g, "Your plugin is outdated! Current version: 1.0"));
        }
    }

    @Test
    void nonAdminGetsTheDescription() throws Exception {
        Game g = game().start();
        g.run("join Bob", "as Bob nicelife start");
        assertTrue(g.saw("[Bob] Each night, the Santa Bot visits with a trivia question."));
        assertFalse(g.plugin().getSessionManager().isGameActive());
    }

    @Test
    void startLocksTheNightOutsideTheSantaBotNight() throws Exception {
        Game g = game().oneQuestion().start();
        g.run("join Alice", "nicelife setnice Alice", "nicelife start", "time world 17990", "tick 40");
        assertTrue(g.saw("[Broadcast] ✦ NiceLife Session 1 has begun! ✦"));
        assertEquals("nl_2_green", g.team("Alice"), "list statuses cleared");
        assertEquals(18000, g.world().getTime());
        assertFalse(g.world().getGameRuleValue(GameRules.ADVANCE_TIME));
        // Alice is the only player, so her sleeping opens the Santa Bot night; time then set to
        // 20000 stays there, proving the lock does not pull it back during that night.
        g.run("sleep Alice", "time world 20000", "tick 40");
        assertEquals(20000, g.world().getTime(), "the lock leaves the Santa Bot night alone");
    }

    @Test
    void stopEndsTheGameAndTheLock() throws Exception {
        Game g = game().start();
        g.run("nicelife start", "nicelife stop", "time world 17990", "tick 40");
        assertFalse(g.plugin().getSessionManager().isGameActive());
        assertEquals(18030, g.world().getTime());
        assertTrue(Files.readString(g.data("data.yml")).contains("game-active: false"));
    }

    @Test
    void sessionIsClampedAndChecked() throws Exception {
        Game g = game().start();
        g.run("nicelife session 0", "nicelife session 7", "nicelife session two", "nicelife session");
        assertTrue(g.saw("Session set to 1") && g.saw("Session set to 3"));
        assertTrue(g.saw("Invalid number.") && g.saw("Usage: /nicelife session <1|2|3>"));
    }

    @Test
    void infoListsStateAndPlayers() throws Exception {
        Game g = game().start();
        g.run("join Alice", "join Bob", "join Carol", "nicelife setnaughty Alice", "nicelife setnice Carol",
                "nicelife setlives Bob 0", "nicelife info");
        for (String line : new String[]{"Session: 1", "Active: false", "Nights elapsed: 0", "Tonight: Naughty Night",
                "Red Winter: false", "Alive: 2", "Yellows: 0", "Snow interval: 1200 ticks",
                "Alice — 3 lives (NAUGHTY)", "Bob — 0 lives (DEAD)", "Carol — 3 lives (NICE)"}) {
            assertTrue(g.saw(line), line);
        }
    }

    @Test
    void livesChangeAndTheTeamFollows() throws Exception {
        Game g = game().start();
        g.run("join Alice", "nicelife addlife Alice");
        assertTrue(g.saw("Alice has been given an extra life! (4 total)"));
        g.run("nicelife setlives Alice 2");
        assertEquals("nl_3_yellow", g.team("Alice"));
        g.run("nicelife removelife Alice");
        assertTrue(g.saw("Alice now has 1 life(s) remaining."));
        assertEquals("nl_4_red", g.team("Alice"));
        g.run("nicelife removelife Alice", "nicelife addlife Nobody", "nicelife setlives Alice many");
        assertEquals("nl_5_grey", g.team("Alice"));
        assertEquals(GameMode.SPECTATOR, g.player("Alice").getGameMode());
        assertTrue(g.saw("Player not found.") && g.saw("Invalid number."));
    }

    @Test
    void listsByHandColourAndGlow() throws Exception {
        Game g = game().start();
        g.run("join Alice", "nicelife setnaughty Alice", "tick 30");
        assertEquals("nl_1_purple", g.team("Alice"));
        assertTrue(glowing(g.player("Alice")));
        g.run("nicelife clearlist Alice");
        assertFalse(glowing(g.player("Alice")));
        g.run("nicelife setnice Alice");
        assertEquals("nl_0_pink", g.team("Alice"));
        g.run("nicelife clearlist");
        assertEquals("nl_2_green", g.team("Alice"));
    }

    @Test
    void netherConversion() throws Exception {
        Game g = game().set("nether.progress-interval", 4).start();
        g.run("join Alice", "op Alice", "nicelife nether-convert", "tick 20");
        assertTrue(g.saw("[Alice] [NiceLife] Conversion: 4/16 (25%)"));
        assertTrue(g.saw("Nether conversion complete! (16 chunks)"));
        for (String m : new String[]{"NETHERRACK", "LAVA", "SOUL_SAND", "SOUL_SOIL"}) assertEquals(0, g.blocks("world_nether", m), m);
        // 16 chunks times 256 columns times 2 gives 8192, two full layers of packed ice in every
        // chunk.
        assertEquals(16 * 256 * 2, g.blocks("world_nether", "PACKED_ICE"));
        assertTrue(g.blocks("world_nether", "SNOW_BLOCK") > 0 && g.blocks("world_nether", "BLUE_ICE") > 0);
        // Set on the live configuration with no reload; the change is seen because ConfigManager
        // reads that configuration on every call.
        g.plugin().getConfig().set("worlds.nether", "nowhere");
        g.run("nicelife nether-convert");
        assertTrue(g.saw("Cannot find nether world 'nowhere'"));
        g.plugin().getConfig().set("features.nether-conversion", false);
        g.run("nicelife nether-convert");
        assertTrue(g.saw("[INFO] [NiceLife] Nether conversion is disabled in config."));
    }

    @Test
    void reloadReadsConfigAndTriviaAgain() throws Exception {
        Game g = game().start();
        g.run("nicelife trivia");
        assertTrue(g.saw("Loaded questions: 5"));
        g.oneQuestion();
        Files.writeString(g.data("config.yml"), Files.readString(g.data("config.yml")).replace("starting-lives: 3", "starting-lives: 6"));
        g.run("nicelife reload", "nicelife trivia", "join Alice", "nicelife info");
        assertTrue(g.saw("Loaded questions: 1") && g.saw("Alice — 6 lives"));
    }

    @Test
    void niceListGiftsALifeWhenUnanimous() throws Exception {
        Game g = game().oneQuestion().set("list-size", 2).start();
        g.run("join Alice", "join Bob", "join Carol", "join Dave", "as Bob nicelife gift");
        assertTrue(g.saw("[Bob] There is no active gift phase right now."));
        g.run("nicelife session 2", "nicelife start");
        g.sleepAll("Alice", "Bob", "Carol", "Dave");
        // Everyone presses button 1, the right answer, so all four get to vote once the answer
        // window ends.
        for (String p : new String[]{"Alice", "Bob", "Carol", "Dave"}) g.run("click " + p + " 1");
        g.run("tick 600");
        // Bob gets two votes and Carol one, so with list-size 2 both turn pink, and Bob's open
        // dialog is the gift vote.
        g.choose("Alice", "Bob");
        g.choose("Bob", "Carol");
        g.choose("Dave", "Bob");
        g.run("tick 600");
        assertEquals("nl_0_pink", g.team("Bob"));
        assertEquals("nl_0_pink", g.team("Carol"));
        assertTrue(g.player("Bob").getDialog().describe().startsWith("★ Gift a Life"));
        g.run("as Alice nicelife gift");
        assertTrue(g.saw("[Alice] You are not on the Nice List."));
        g.run("nicelife setnice Alice", "as Alice nicelife gift");
        g.choose("Alice", "Dave");
        // With Alice gone, Dave's lives stay at 3 after Bob votes, because Carol, the other Nice
        // List player, has not voted yet.
        g.run("quit Alice", "as Bob nicelife gift");
        g.choose("Bob", "Dave");
        assertEquals(3, g.plugin().getLifeManager().getPlayerData(g.player("Dave")).getLives(), "Carol has not voted");
        g.run("as Bob nicelife gift");
        assertTrue(g.saw("[Bob] You have already cast your gift vote."));
        g.run("as Carol nicelife gift");
        g.choose("Carol", "Dave");
        // Carol's vote completes the unanimous choice: Dave goes from 3 to 4 lives and the Nice
        // List is emptied, so Bob is back on green.
        assertEquals(4, g.plugin().getLifeManager().getPlayerData(g.player("Dave")).getLives());
        assertEquals("nl_2_green", g.team("Bob"), "the Nice List is cleared");
    }

    @Test
    void tabCompletion() throws Exception {
        Game g = game().start();
        g.run("join Alice", "join Bob", "tab console nicelife ", "tab console nicelife addlife ",
                "tab console nicelife session ", "tab console nicelife setlives Bob ", "tab Bob nicelife ");
        assertTrue(g.saw("completions: [start, stop, session, info, addlife,"));
        assertTrue(g.saw("completions: [Alice, Bob]") && g.saw("completions: [1, 2, 3]") && g.saw("completions: [1, 2, 3, 4, 5]"));
        assertTrue(g.saw("completions: []"));
        g.run("nicelife setnice Bob");
        g.plugin().getNaughtyNiceManager().startNiceGiftPhase();
        g.run("tab Bob nicelife ");
        assertTrue(g.saw("completions: [gift]"));
    }

    @Test
    void joinGivesStartingLivesOrKeepsSavedOnes() throws Exception {
        Game g = game().start();
        g.run("join Alice", "join Bob", "nicelife setlives Bob 2");
        assertEquals("nl_2_green", g.team("Alice"));
        g.restart().run("join Bob");
        assertEquals("nl_3_yellow", g.team("Bob"));
        assertEquals(2, g.plugin().getLifeManager().getPlayerData(g.player("Bob")).getLives());
    }

    @Test
    void deathCostsALifeDuringTheGame() throws Exception {
        Game g = game().start();
        g.run("join Alice", "kill Alice");
        assertFalse(g.saw("Alice now has"), "no game, no loss");
        g.run("nicelife start", "kill Alice");
        assertTrue(g.saw("[Broadcast] [NiceLife] Alice now has 2 life(s) remaining."));
        assertEquals("nl_3_yellow", g.team("Alice"));
        g.run("kill Alice", "kill Alice");
        assertEquals("nl_5_grey", g.team("Alice"));
        assertEquals(GameMode.SPECTATOR, g.player("Alice").getGameMode());
    }

    @Test
    void santaBotNight() throws Exception {
        Game g = game().oneQuestion().start();
        g.run("join Alice", "join Bob", "join Carol", "nicelife start");
        g.sleepAll("Alice", "Bob", "Carol");
        assertEquals(1, g.plugin().getSessionManager().getNightCount());
        assertEquals(3, g.world().getEntities().stream().filter(e -> e.getType() == EntityType.ARMOR_STAND
                && e.getLocation().getY() == 5.5 && e.getLocation().getZ() == -1).count(), "a bot by each bed");
        assertTrue(g.saw("[Bob] dialog: Santa Bot Quiz! | Right or wrong? | 1) Right  2) Wrong"));
        assertTrue(g.saw("[Bob] boss bar: ⏱ Santa Bot Quiz"));
        g.run("click Alice 1", "click Bob 2", "click Carol 1");
        // A second answer from Bob straight through the manager must be ignored, leaving one wrong
        // notice and two correct ones, for Alice and Carol.
        g.plugin().getSantaBotManager().handleAnswer(g.player("Bob"), 0);
        assertEquals(1, g.count("[Bob] ✘ Wrong answer!"));
        assertEquals(2, g.count("Correct Answer!"), "an answer counts once");
        // After 100 ticks the rewards are dropped; 500 more ticks open the vote, and Bob, who
        // answered wrong, gets no dialog.
        g.run("tick 100");
        assertTrue(g.saw("[world] dropped COAL x1 at (4.0, 6.0, -1.0)"));
        assertTrue(g.world().getEntities().stream().filter(e -> e.getType() == EntityType.ITEM).count() >= 3);
        g.run("tick 500");
        assertNull(g.player("Bob").getDialog(), "only the right get to vote");
        g.choose("Alice", "Bob");
        g.choose("Carol", "Bob");
        // The two votes make Bob naughty, then the night is released: time advances again,
        // sleepers wake, and time stands under 100 and moves 10 in 10 ticks.
        g.run("tick 600");
        assertEquals("nl_1_purple", g.team("Bob"));
        assertTrue(g.world().getGameRuleValue(GameRules.ADVANCE_TIME));
        assertFalse(g.player("Alice").isSleeping());
        long morning = g.world().getTime();
        g.run("tick 10");
        assertTrue(morning < 100 && g.world().getTime() == morning + 10, "time runs again from morning");
    }

    @Test
    void evilSnowmenHurtWhenNobodyIsRight() throws Exception {
        Game g = game().oneQuestion().start();
        g.run("join Alice", "nicelife start");
        g.sleepAll("Alice");
        g.run("click Alice 2", "tick 600");
        assertTrue(g.saw("[Broadcast] WRONG! WRONG! WRONG! ALL WRONG!"));
        assertEquals(3, g.world().getEntities().stream()
                .filter(e -> e.getType() == EntityType.SNOW_GOLEM && e.getScoreboardTags().contains("nicelife_evil_snowman")).count());
        assertTrue(g.player("Alice").getHealth() < 20);

        // The same night with the feature off spawns no golems but must still release the night
        // and wake Alice.
        Game off = new Game(dir.resolve("off")).oneQuestion().set("features.evil-snowmen", false).start();
        off.run("join Alice", "nicelife start");
        off.sleepAll("Alice");
        off.run("click Alice 2", "tick 600");
        assertTrue(off.world().getEntities().stream().noneMatch(e -> e.getType() == EntityType.SNOW_GOLEM));
        assertFalse(off.player("Alice").isSleeping(), "the night is released");
    }

    @Test
    void chatIsHeldBackDuringTheQuiz() throws Exception {
        Game g = game().oneQuestion().start();
        g.run("join Alice", "join Bob", "chat Bob before", "nicelife start");
        g.sleepAll("Alice", "Bob");
        g.run("chat Bob it is Right");
        assertTrue(g.saw("<Bob> before"));
        assertFalse(g.saw("<Bob> it is Right"));
        assertTrue(g.saw("[Bob] Chat is closed during the quiz."));
    }

    @Test
    void niceListPlayersCannotBeHurtByPlayers() throws Exception {
        Game g = game().start();
        g.run("join Alice", "join Bob", "nicelife setnice Bob", "attack Alice Bob", "attack Bob Alice");
        assertEquals(20, g.player("Bob").getHealth());
        assertTrue(g.saw("[Alice] Bob is on the Nice List and is protected."));
        assertEquals(18, g.player("Alice").getHealth());
    }

    @Test
    void snowPilesUpAndComesFasterEachDay() throws Exception {
        Game g = game().start();
        g.run("join Alice", "tick 24000", "nicelife info");
        assertTrue(g.blocks("world", "SNOW") > 0);
        for (int x = 0; x < 16; x++) assertEquals(Material.AIR, g.world().getBlockAt(x, 5, 15).getType(), "no snow on glass or ice");
        assertTrue(g.saw("Snow interval: 1100 ticks"));
        SnowManager snow = g.plugin().getSnowManager();
        // A second start must not add a second daily step, so one more day gives 1000, not 900;
        // after stop another day leaves it at 1000.
        snow.startAccumulation();
        g.run("tick 24000");
        assertEquals(1000, snow.getCurrentInterval(), "a second start keeps one daily step");
        snow.stopAccumulation();
        g.run("tick 24000");
        assertEquals(1000, snow.getCurrentInterval(), "stopped");
    }

    @Test
    void redWinterWhenTheLastYellowFalls() throws Exception {
        Game g = game().start();
        g.run("join Alice", "join Bob", "nicelife session 3", "nicelife start", "nicelife setlives Alice 2",
                "kill Alice", "tick 100");
        assertTrue(g.saw("[Broadcast] Red Winter is here."));
        assertEquals(3, g.count("[world] lightning at"));
        assertTrue(g.saw("[Bob] ❄ The sky has turned red."));
        assertTrue(g.player("Bob").hasPotionEffect(PotionEffectType.DARKNESS));
        // Bob falling from yellow later must not repeat the announcement, so it is counted once.
        g.run("nicelife setlives Bob 2", "kill Bob");
        assertEquals(1, g.count("[Broadcast] ☠ The last Yellow falls..."), "once");

        // With a pack URL set, players get the resource pack and not the red sky message.
        Game pack = new Game(dir.resolve("pack")).set("red-winter.resourcepack-url", "http://127.0.0.1/red.zip").start();
        pack.run("join Alice", "nicelife session 3", "nicelife start", "nicelife setlives Alice 2", "kill Alice", "tick 100");
        assertTrue(pack.saw("[Alice] resource pack: http://127.0.0.1/red.zip"));
        assertFalse(pack.saw("turned red"));
    }

    @Test
    void naughtyGlowIsRenewedEveryHundredTicks() throws Exception {
        Game g = game().start();
        g.run("join Alice", "nicelife setnaughty Alice", "tick 21");
        assertTrue(glowing(g.player("Alice")));
        g.run("tick 80");
        assertTrue(glowing(g.player("Alice")), "no gap before the renewal");
        g.run("tick 20");
        assertTrue(glowing(g.player("Alice")));
        g.run("nicelife setlives Alice 0", "tick 100");
        assertFalse(glowing(g.player("Alice")));
        assertFalse(g.plugin().getLifeManager().getPlayerData(g.player("Alice")).isGlowingNaughty());
    }
}
