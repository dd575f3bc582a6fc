/*
 * Runs the Santa Bot night: when triggered during an active game it gives every non-eliminated
 * player an armor-stand bot that drops from above, glides to the foot of their bed and opens a
 * multiple-choice trivia dialog with a countdown boss bar. Each answer is recorded once, and the
 * player's bot reacts by switching its custom-name state before items are dropped at their bed
 * foot and the bot glides back and flies away. When the shared countdown ends, a vote phase opens
 * if anyone answered correctly; otherwise evil snowmen may be spawned. In both cases the night is
 * handed back to the sleep listener. The state flags, per-player maps and boss bars are shared
 * across these scheduler callbacks, so the steps depend on the order in which the timers fire.
 */
package org.midedor.niceLife.managers;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.listeners.SleepListener;
import org.midedor.niceLife.models.PlayerData;
import org.midedor.niceLife.models.TriviaQuestion;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Bed;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowman;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * Manages Santa Bot spawning, trivia dialogs and the vote phase that follows.
 * <p>
 * The bot is an armor stand whose custom name carries its current state
 * ("santa_bot_" + state). Reward and punishment items are dropped at the
 * player's bed foot.
 */
public class SantaBotManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Used as the key name of the persistent-data marker that every spawned bot carries.
     */
    public static final String SANTA_BOT_TAG = "nice_life_santa_bot";

    private final NiceLife plugin;
    /**
     * Key under which each bot stores the byte value 1, so other code can recognise Santa Bot
     * stands.
     */
    private final NamespacedKey santaKey;

    /**
     * Set after construction; while it is null, releaseNight only resets the local flags and does
     * not hand the night back.
     */
    private SleepListener sleepListener;
    public void setSleepListener(SleepListener sleepListener) {
        this.sleepListener = sleepListener;
    }

    public boolean isNightSequenceActive() {
        return nightSequenceActive;
    }

    /**
     * True from trivia start until releaseNight, covering both the trivia and vote phases; it
     * blocks a second trigger in that span.
     */
    private boolean nightSequenceActive = false;

    /**
     * Bot per player UUID, filled at spawn and cleared only by despawnAll.
     */
    private final Map<UUID, ArmorStand> activeBots = new HashMap<>();
    /**
     * Key present means the player has answered; the value tells whether the answer was right.
     * Cleared at the start of each trivia night.
     */
    private final Map<UUID, Boolean> answeredCorrectly = new HashMap<>();
    /**
     * Landing point of each bot's vertical descent, which the bot glides back to before ascending.
     */
    private final Map<UUID, Location> botSpawnReturns = new HashMap<>();

    /**
     * Question shared by every player's dialog for the current night.
     */
    private TriviaQuestion currentQuestion;
    /**
     * Gates late dialog openings and answers; it is set false when the countdown ends, before the
     * vote phase starts.
     */
    private boolean triviaActive = false;
    /**
     * Scheduler id of the one-second trivia countdown, so the timer can cancel itself when it
     * reaches zero.
     */
    private int timerTaskId = -1;
    private int timeRemaining = 0;

    /**
     * Each player holds at most one bar, because showBossBar removes any previous bar before
     * adding a new one.
     */
    private final Map<UUID, BossBar> bossBars = new HashMap<>();

    public SantaBotManager(NiceLife plugin) {
        this.plugin = plugin;
        this.santaKey = new NamespacedKey(plugin, SANTA_BOT_TAG);
    }

    // ─── Spawn ───────────────────────────────────────────────────────────────

    public void triggerNightTrivia() {
        // Does nothing when the feature is off, no game is running, or a night sequence is already
        // running.
        if (!plugin.getConfigManager().isFeatureEnabled("santa-bot")) {
            return;
        }
        if (!plugin.getSessionManager().isGameActive()) {
            return;
        }
        if (nightSequenceActive) {
            return;
        }

        // Without a question there is nothing to ask, so the night is skipped before any flag is
        // set or any bot is spawned.
        currentQuestion = plugin.getTriviaManager().getRandomQuestion();
        if (currentQuestion == null) {
            plugin.getLogger().warning("No trivia questions loaded — skipping trivia night.");
            return;
        }

        // The flags are raised and previous answers cleared before bots spawn, so no answer from
        // an earlier night carries over.
        triviaActive = true;
        nightSequenceActive = true;
        answeredCorrectly.clear();
        plugin.getSessionManager().incrementNight();

        Bukkit.broadcast(MM.deserialize("<yellow>Ho ho ho! The <bold>Santa Bot</bold> has arrived!"));

        // Only players with loaded, non-eliminated data get a bot; the others take no part in the
        // trivia.
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData pd = plugin.getLifeManager().getPlayerData(p.getUniqueId());
            if (pd != null && !pd.isEliminated()) {
                spawnAndDescend(p);
            }
        }

        // The descent moves one block per descentTicks, so it takes about descentTicks × height
        // ticks, plus 40 ticks of margin. For example, 4 ticks × 20 blocks + 40 = 120 ticks before
        // the countdown starts.
        long descentDuration = (long) plugin.getConfigManager().getDescentTicks()
                * plugin.getConfigManager().getSpawnHeightAbove()
                + 40L;

        // This starts only the shared countdown; each player's dialog is opened separately when
        // their own bot finishes gliding.
        Bukkit.getScheduler().runTaskLater(plugin, this::openTriviaDialogs, descentDuration);
    }

    private void spawnAndDescend(Player player) {
        // Uses the far offset (8 blocks) so the bot lands away from the bed and then glides in
        // toward the near point.
        Location bedFoot = getBedFoot(player, true);
        Location spawnXZ = bedFoot.clone();
        // Casting to int truncates X and Z to whole numbers while Y keeps its value; the spawn and
        // landing points share these coordinates.
        spawnXZ.set((int) spawnXZ.getX(), spawnXZ.getY(), (int) spawnXZ.getZ());

        Location spawnLoc = spawnXZ.clone();
        // Spawn height is measured from the bed-foot Y, so a bed foot at Y 64.5 with height 20
        // spawns the bot at Y 84.5.
        spawnLoc.setY(bedFoot.getY() + plugin.getConfigManager().getSpawnHeightAbove());

        Location landingLoc = spawnXZ.clone();
        landingLoc.setY(bedFoot.getY());

        ArmorStand stand = (ArmorStand) player.getWorld()
                .spawnEntity(spawnLoc, EntityType.ARMOR_STAND);
        // Without gravity, the scheduled teleports alone control the bot's movement.
        stand.setGravity(false);
        stand.setVisible(true);
        stand.setBasePlate(false);
        stand.setArms(true);
        stand.setCustomNameVisible(false);
        stand.setInvulnerable(true);
        stand.setSilent(true);
        // Marks the stand as a Santa Bot in its persistent data, under santaKey.
        stand.getPersistentDataContainer().set(santaKey, PersistentDataType.BYTE, (byte) 1);

        // Start in the idle state
        stand.customName(Component.text("santa_bot_idle"));

        // Registered per player so that the answer reaction and despawnAll can find this stand.
        activeBots.put(player.getUniqueId(), stand);
        // A clone is stored so that later changes to landingLoc do not move the stored return
        // point.
        botSpawnReturns.put(player.getUniqueId(), landingLoc.clone());

        int descentTicks = plugin.getConfigManager().getDescentTicks();
        double targetY   = landingLoc.getY();
        // Single-element array so the lambda can read its own task id, which is only assigned
        // after scheduling, and cancel itself.
        int[] taskRef    = {-1};

        // Each run lowers the bot one block and first clears a 3×3 layer at its current level, so
        // it can pass through roofs. It repeats every descentTicks ticks.
        taskRef[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (stand.isDead()) {
                Bukkit.getScheduler().cancelTask(taskRef[0]);
                return;
            }
            Location cur = stand.getLocation();
            // The 0.05 tolerance ends the descent once Y is at the target, even with small
            // floating-point differences.
            if (cur.getY() > targetY + 0.05) {
                breakBlocksAround(stand.getWorld(), cur);
                stand.teleport(new Location(
                        cur.getWorld(), cur.getX(), cur.getY() - 1.0, cur.getZ()));
            } else {
                Bukkit.getScheduler().cancelTask(taskRef[0]);
                // Near bed-foot point (2 blocks from the head) becomes the glide target, reached
                // at the same step interval as the descent.
                startHorizontalGlide(stand, getBedFoot(player, false), descentTicks, player);
            }
        }, 0L, descentTicks).getTaskId();
    }

    private void startHorizontalGlide(ArmorStand stand, Location target,
                                      int ticksPerStep, Player player) {
        Location cur = stand.getLocation();
        double dx   = target.getX() - cur.getX();
        double dz   = target.getZ() - cur.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double fixedY = target.getY();
        // Yaw from the travel direction, where yaw 0 faces +Z. Moving toward +X (dx > 0, dz = 0)
        // gives atan2(-1, 0) = -90°.
        float faceYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        // Already at the target: skip the glide and open the dialog after the same 16-tick pause
        // used at the end of a glide.
        if (dist < 0.15) {
            scheduleDialogAfterPause(player, 16L);
            return;
        }

        double stepSize   = 0.3;
        // Steps of 0.3 blocks; a distance of 6 gives ceil(6 / 0.3) = 20 steps, each ticksPerStep
        // ticks apart.
        int totalSteps    = (int) Math.ceil(dist / stepSize);
        double stepX      = (dx / dist) * stepSize;
        double stepZ      = (dz / dist) * stepSize;
        int[] stepsRef    = {0};
        int[] taskRef     = {-1};

        taskRef[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (stand.isDead()) {
                Bukkit.getScheduler().cancelTask(taskRef[0]);
                return;
            }
            // After the last step the bot is snapped exactly onto the target to remove rounding
            // drift, then the dialog is scheduled.
            if (stepsRef[0] >= totalSteps) {
                stand.teleport(new Location(target.getWorld(), target.getX(), fixedY,
                        target.getZ(), faceYaw, 0));
                Bukkit.getScheduler().cancelTask(taskRef[0]);
                scheduleDialogAfterPause(player, 16L);
                return;
            }
            Location c = stand.getLocation();
            // Clears the block at the bot's feet and the one above it on each step, but never a
            // bed block, so the player's bed survives.
            if (c.getBlock().getType() != Material.AIR && !c.getBlock().getType().name().endsWith("_BED")) {
                c.getBlock().breakNaturally();
            }
            Block headBlock = c.clone().add(0,1,0).getBlock();
            if (headBlock.getType() != Material.AIR && !headBlock.getType().name().endsWith("_BED")) {
                headBlock.breakNaturally();
            }
            stand.teleport(new Location(c.getWorld(), c.getX() + stepX, fixedY,
                    c.getZ() + stepZ, faceYaw, 0));
            stepsRef[0]++;
        }, 0L, ticksPerStep).getTaskId();
    }

    private void scheduleDialogAfterPause(Player player, long delayTicks) {
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // If the countdown has already ended before the pause is over, no dialog or bar is
            // shown.
            if (!triviaActive) {
                return;
            }
            openTriviaDialog(player);
            showBossBar(player, plugin.getConfigManager().getAnswerTime(),
                    plugin.getConfigManager().getAnswerTime(),
                    BossBar.Color.YELLOW,
                    "<yellow>⏱ Santa Bot Quiz — answer before time runs out!");
        }, delayTicks);
    }

    private void breakBlocksAround(World world, Location loc) {
        // Breaks the 3×3 square at the bot's current block level. Air, bedrock and beds are left
        // as they are.
        int cx = loc.getBlockX(), cy = loc.getBlockY(), cz = loc.getBlockZ();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Block block = world.getBlockAt(cx + dx, cy, cz + dz);
                Material mat = block.getType();
                if (!mat.isAir() && mat != Material.BEDROCK && !mat.name().endsWith("_BED")) {
                    block.breakNaturally();
                }
            }
        }
    }

    /**
     * Returns the point where the bot stands and items drop, based on the bed head. With descend
     * true it lies 8 blocks out from the head on the side away from the facing, otherwise 2
     * blocks. It falls back to the player's location when there is no bed, or on any exception.
     */
    private Location getBedFoot(Player player, Boolean descend) {
        try {
            // Null when the player has no bed spawn set, in which case the bot works from the
            // player's current position.
            Location bedHead = player.getBedLocation();
            if (bedHead == null) {
                return player.getLocation().clone();
            }
            Block bedBlock = bedHead.getBlock();
            // If the block there is no longer a bed, for example because it was broken, the code
            // falls through to the player's location.
            if (bedBlock.getBlockData() instanceof Bed bed) {
                BlockFace facing = bed.getFacing();
                if (bed.getPart() == Bed.Part.HEAD) {
                    // Offsets are taken from the block corner with Y raised by 0.5. For example, a
                    // head at (10, 64, 20) facing WEST gives (18, 64.5, 20) when descending and
                    // (12, 64.5, 20) otherwise.
                    if (facing == BlockFace.WEST) return bedBlock.getLocation().add(descend ? 8 : 2, 0.5, 0.0);
                    else if (facing == BlockFace.EAST) return bedBlock.getLocation().add(descend ? -8 : -2, 0.5, 0.0);
                    else if (facing == BlockFace.NORTH) return bedBlock.getLocation().add(0.0, 0.5, descend ? 8 : 2);
                    else if (facing == BlockFace.SOUTH) return bedBlock.getLocation().add(0.0, 0.5, descend ? -8 : -2);
                    else return bedBlock.getRelative(facing.getOppositeFace()).getLocation().add(0.5, 0.0, 0.5);
                } else {
                    // When the stored block is the foot part, the centre of that block is used
                    // directly.
                    return bedBlock.getLocation().add(0.5, 0.0, 0.5);
                }
            }
        } catch (Exception ignored) {}
        return player.getLocation().clone();
    }

    // ─── Trivia dialogs ──────────────────────────────────────────────────────

    private void openTriviaDialogs() {
        // Answer time counts in seconds, since the timer below runs every 20 ticks.
        int answerTime = plugin.getConfigManager().getAnswerTime();
        timeRemaining  = answerTime;

        // One shared countdown for all players. Each tick updates every online player's bar, and
        // players without a bar are ignored by updateBossBar.
        timerTaskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            timeRemaining--;
            for (Player p : Bukkit.getOnlinePlayers()) {
                updateBossBar(p, timeRemaining, answerTime);
            }
            // At zero the timer cancels itself and closes the trivia for everyone, whether or not
            // they answered.
            if (timeRemaining <= 0) {
                Bukkit.getScheduler().cancelTask(timerTaskId);
                endTriviaPhase();
            }
        }, 20L, 20L).getTaskId();
    }

    private void openTriviaDialog(Player player) {
        List<ActionButton> buttons = new ArrayList<>();
        List<String> options = currentQuestion.getAnswers();

        // One button per answer; the index is captured so that the click reports the same position
        // the question's correct index uses.
        for (int i = 0; i < options.size(); i++) {
            final int idx = i;
            // Each button's callback is limited to a single use, and handleAnswer also ignores
            // repeated answers.
            buttons.add(
                    ActionButton.builder(Component.text(options.get(i)))
                            .action(DialogAction.customClick((view, audience) -> {
                                if (audience instanceof Player p) {
                                    handleAnswer(p, idx);
                                }
                            }, ClickCallback.Options.builder().uses(1).build()))
                            .build()
            );
        }

        // Escape cannot close the dialog, so the player leaves it by choosing an answer or when
        // the countdown ends.
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .type(DialogType.multiAction(buttons).build())
                .base(DialogBase.builder(MM.deserialize("<bold><gold>Santa Bot Quiz!</gold></bold>"))
                        .canCloseWithEscape(false)
                        .body(List.of(
                                DialogBody.plainMessage(MM.deserialize("<white>" + currentQuestion.getQuestion()))
                        ))
                        .build())
        );

        player.showDialog(dialog);
    }

    public void handleAnswer(Player player, int chosenIndex) {
        UUID uuid = player.getUniqueId();
        // Only the first answer counts, and answers after the countdown has ended are ignored.
        if (answeredCorrectly.containsKey(uuid) || !triviaActive) {
            return;
        }

        // Right only when the clicked button's index equals the question's correct index.
        boolean correct = (chosenIndex == currentQuestion.getCorrectIndex());
        // Recorded before anything else, so the vote phase and the all-wrong check see this
        // answer.
        answeredCorrectly.put(uuid, correct);
        player.closeInventory();
        removeBossBar(player);

        if (correct) {
            player.sendMessage(MM.deserialize("<green>✔ Correct Answer!"));
            playBotReaction(uuid, true, player);
        } else {
            player.sendMessage(MM.deserialize("<red>✘ Wrong answer!"));
            playBotReaction(uuid, false, player);
        }
    }

    // ─── Bot reaction ─────────────────────────────────────────────────────────

    private void playBotReaction(UUID playerUuid, boolean correct, Player player) {
        // The items are always given. If the bot is missing or dead they are given immediately,
        // without the reaction animation.
        ArmorStand stand = activeBots.get(playerUuid);
        if (stand == null || stand.isDead()) {
            if (correct) {
                giveReward(player);
            } else {
                givePunishment(player);
            }
            return;
        }

        // Show the correct/wrong state first
        setStandState(stand, correct ? "correct" : "wrong");

        // After a short pause, switch to the throw pose and drop items at the player's bed foot
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Twenty ticks after showing correct or wrong, the bot switches to the throw state and
            // the items are dropped. Thirty ticks later it returns to idle and leaves. If the
            // stand has died in between, every later step is skipped.
            if (stand.isDead()) return;
            setStandState(stand, "throw");
            // Always throw — reward for correct, punishment for wrong
            if (correct) {
                giveReward(player);
            } else {
                givePunishment(player);
            }

            // Return to idle and ascend after 30 ticks
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (stand.isDead()) return;
                setStandState(stand, "idle");
                returnAndAscend(stand, playerUuid);
            }, 30L);

        }, 20L);
    }

    /**
     * Set the ArmorStand state through its hidden custom name ("santa_bot_" + state).
     * @param stand the armorstand
     * @param state "idle", "correct", "wrong", or "throw"
     */
    private void setStandState(ArmorStand stand, String state) {
        // The state lives only in the custom name; the name is kept hidden each time it changes.
        stand.customName(Component.text("santa_bot_" + state));
        stand.setCustomNameVisible(false);
    }

    /**
     * Drop an item at the armor stand and push it toward the player with a slight upward arc.
     */
    private void throwItemAtPlayer(ArmorStand stand, Player player, boolean correct) {
        // Nothing is thrown when the configured item spec cannot be parsed or the reward pool is
        // empty.
        ItemStack item = correct ? getRewardItem() : getPunishmentItem();
        if (item == null) return;

        // Spawn item at the stand's chest height
        Location from = stand.getLocation().add(0, 1.2, 0);
        Location to   = player.getLocation().add(0, 0.5, 0);
        Vector dir    = to.toVector().subtract(from.toVector());
        double dist   = dir.length();
        // Speed grows with distance but stops at 0.8: a distance of 2 gives 0.36, and 5 or more
        // blocks gives 0.8.
        dir.normalize().multiply(Math.min(dist * 0.18, 0.8)); // push toward player, speed capped
        dir.setY(dir.getY() + 0.25); // slight upward arc

        Item thrownItem = stand.getWorld().dropItem(from, item);
        thrownItem.setVelocity(dir);
        thrownItem.setPickupDelay(20);
    }

    private ItemStack getRewardItem() {
        List<String> pool = plugin.getConfigManager().getCorrectRewards();
        if (pool.isEmpty()) return null;
        // Picks one random entry from the configured reward pool.
        return parseItemSpec(pool.get(new Random().nextInt(pool.size())));
    }

    private ItemStack getPunishmentItem() {
        return parseItemSpec(plugin.getConfigManager().getWrongReward());
    }

    private ItemStack parseItemSpec(String spec) {
        try {
            // Spec format is MATERIAL or MATERIAL:amount. "diamond:3" gives 3 diamonds, and
            // "apple" gives 1 apple.
            String[] parts = spec.split(":");
            // An unknown material name or a bad amount throws, which lands in the catch: a warning
            // is logged and null is returned.
            Material mat   = Material.valueOf(parts[0].toUpperCase().trim());
            int amount     = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
            return new ItemStack(mat, amount);
        } catch (Exception e) {
            plugin.getLogger().warning("Invalid item spec '" + spec + "': " + e.getMessage());
            return null;
        }
    }

    private void returnAndAscend(ArmorStand stand, UUID playerUuid) {
        // A bot without a stored landing point, or a dead one, is removed at once instead of
        // animating.
        Location returnTarget = botSpawnReturns.get(playerUuid);
        if (returnTarget == null || stand.isDead()) {
            stand.remove();
            return;
        }
        Location cur  = stand.getLocation();
        double dx     = returnTarget.getX() - cur.getX();
        double dz     = returnTarget.getZ() - cur.getZ();
        double dist   = Math.sqrt(dx * dx + dz * dz);
        // The current height is kept, so the glide back stays level until the vertical ascent
        // starts.
        double fixedY = cur.getY();

        if (dist < 0.15) {
            ascendAndDespawn(stand);
            return;
        }

        // Steps of 0.35 blocks every 2 ticks; a distance of 7 takes 20 steps, or 40 ticks.
        double stepSize  = 0.35;
        int totalSteps   = (int) Math.ceil(dist / stepSize);
        double stepX     = (dx / dist) * stepSize;
        double stepZ     = (dz / dist) * stepSize;
        int[] stepsRef   = {0};
        int[] taskRef    = {-1};

        // After the last step no snap to the target is made; the ascent starts from wherever the
        // bot stopped.
        taskRef[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (stand.isDead()) {
                Bukkit.getScheduler().cancelTask(taskRef[0]);
                return;
            }
            if (stepsRef[0] >= totalSteps) {
                Bukkit.getScheduler().cancelTask(taskRef[0]);
                ascendAndDespawn(stand);
                return;
            }
            Location c = stand.getLocation();
            stand.teleport(new Location(c.getWorld(), c.getX() + stepX, fixedY, c.getZ() + stepZ));
            stepsRef[0]++;
        }, 0L, 2L).getTaskId();
    }

    private void ascendAndDespawn(ArmorStand stand) {
        int[] stepsRef  = {0};
        // Twenty steps of one block every 2 ticks lift the bot 20 blocks in 40 ticks.
        int totalSteps  = 20;
        int[] taskRef   = {-1};

        taskRef[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (stand.isDead()) {
                Bukkit.getScheduler().cancelTask(taskRef[0]);
                return;
            }
            if (stepsRef[0] >= totalSteps) {
                Bukkit.getScheduler().cancelTask(taskRef[0]);
                // The bot is removed 24 ticks after it stops climbing, unless it has already died.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (!stand.isDead()) {
                        stand.remove();
                    }
                }, 24L);
                return;
            }
            Location c = stand.getLocation();
            stand.teleport(new Location(c.getWorld(), c.getX(), c.getY() + 1.0, c.getZ()));
            stepsRef[0]++;
        }, 0L, 2L).getTaskId();
    }

    // ─── End trivia ──────────────────────────────────────────────────────────

    private void endTriviaPhase() {
        triviaActive = false;

        for (Player p : Bukkit.getOnlinePlayers()) {
            removeBossBar(p);
            p.closeInventory();
        }

        // Players who never answered have no entry, so they count as neither right nor wrong.
        boolean anyCorrect = answeredCorrectly.values().stream().anyMatch(v -> v);
        // True only when at least one answer exists and all of them were wrong.
        boolean allWrong   = !answeredCorrectly.isEmpty() && !anyCorrect;

        // Snowmen spawn when no one answered correctly and the feature is enabled. The vote phase
        // runs only when at least one answer was correct.
        if (allWrong && plugin.getConfigManager().isFeatureEnabled("evil-snowmen")) {
            // At least one answer, none right, and snowmen enabled: spawn them and release the
            // night without voting.
            spawnEvilSnowmen();
            releaseNight();
        } else if (anyCorrect) {
            startVotePhase();
        } else {
            // Nobody answered correctly
            if (plugin.getConfigManager().isFeatureEnabled("evil-snowmen")) spawnEvilSnowmen();
            // This branch is reached when no one answered at all (or all were wrong with snowmen
            // disabled); snowmen spawn only if enabled, then the night is released.
            releaseNight();
        }

        // Any bot still present 60 ticks after the countdown ends is removed, and the bot map is
        // cleared.
        Bukkit.getScheduler().runTaskLater(plugin, this::despawnAll, 60L);
    }

    private void releaseNight() {
        // Both flags are reset so that the next triggerNightTrivia can run.
        nightSequenceActive = false;
        triviaActive = false;
        if (sleepListener != null) {
            // Looks up the world by the configured overworld name and passes it, which may be
            // null, to the sleep listener.
            World overworld = Bukkit.getWorld(plugin.getConfigManager().getOverworldName());
            sleepListener.releaseNight(overworld);
        }
    }

    // ─── Vote phase ──────────────────────────────────────────────────────────

    private void startVotePhase() {
        // Whether this is a nice night decides both the bar colour and which players can be voted
        // for.
        boolean isNiceNight = plugin.getSessionManager().isNiceNight();
        plugin.getNaughtyNiceManager().startVotePhase(isNiceNight);

        int voteTime    = plugin.getConfigManager().getVoteTime();
        BossBar.Color barColor = isNiceNight ? BossBar.Color.PINK : BossBar.Color.PURPLE;
        // Only players who answered correctly vote. The set is fixed here, so a player who rejoins
        // keeps their bar updates.
        Set<UUID> voters = new HashSet<>();

        // Players who answered wrong are skipped; voters who are offline are still counted but get
        // no dialog.
        for (Map.Entry<UUID, Boolean> e : answeredCorrectly.entrySet()) {
            if (!Boolean.TRUE.equals(e.getValue())) {
                continue;
            }
            voters.add(e.getKey());
            Player p = Bukkit.getPlayer(e.getKey());
            if (p != null) {
                openVoteDialog(p, isNiceNight);
                showBossBar(p, voteTime, voteTime, barColor, "Vote:");
            }
        }

        // Array holder so the repeating lambda can decrement the remaining seconds.
        final int[] vt = {voteTime};
        // Counts down once per second, updating each voter's bar. Voters who have already voted
        // have no bar left, so they see no updates.
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            vt[0]--;
            for (UUID uuid : voters) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    updateBossBar(p, vt[0], voteTime);
                }
            }
            // At zero the vote is closed through the naughty-nice manager, and every voter's bar
            // and screen are closed.
            if (vt[0] <= 0) {
                task.cancel();
                plugin.getNaughtyNiceManager().endVotePhase();

                for (UUID uuid : voters) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) {
                        removeBossBar(p);
                        p.closeInventory();
                    }
                }

                // On a nice night with the nice-list feature on, each Nice List player gets the
                // gift dialog. failNiceGift is scheduled 5000 ticks (250 seconds) later.
                if (isNiceNight && plugin.getConfigManager().isFeatureEnabled("nice-list")) {
                    plugin.getNaughtyNiceManager().startNiceGiftPhase();
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        PlayerData pd = plugin.getLifeManager().getPlayerData(p.getUniqueId());
                        if (pd != null && pd.isNice()) {
                            openNiceGiftDialog(p);
                            p.sendMessage(MM.deserialize("<#FF69B4>★ You are on the Nice List! Use <gold>/nicelife gift</gold> <#FF69B4>at any time to open the gift voting screen."));
                        }
                    }
                    Bukkit.getScheduler().runTaskLater(plugin,
                            () -> plugin.getNaughtyNiceManager().failNiceGift(), 5000L);
                }

                // The night is released only after the vote ends, so the sleep hand-off waits for
                // the whole vote phase.
                releaseNight();
            }
        }, 20L, 20L);
    }

    public void openVoteDialog(Player voter, boolean forNice) {
        List<ActionButton> buttons = new ArrayList<>();

        // Builds one button per other online player with loaded, non-eliminated data.
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target.equals(voter)) {
                continue;
            }
            PlayerData pd = plugin.getLifeManager().getPlayerData(target.getUniqueId());
            if (pd == null || pd.isEliminated()) {
                continue;
            }
            // On a naughty night, players who are red or nice cannot be chosen; on a nice night
            // everyone eligible can.
            if (!forNice && (pd.isRed() || pd.isNice())) {
                continue;
            }

            UUID targetUuid = target.getUniqueId();
            // Each button records one vote for its target and then closes the voter's screen and
            // bar.
            buttons.add(
                    ActionButton.builder(Component.text(target.getName(), NamedTextColor.WHITE))
                            .tooltip(MM.deserialize("<gray>Vote for <white>" + target.getName()))
                            .action(DialogAction.customClick((view, audience) -> {
                                if (audience instanceof Player v) {
                                    plugin.getNaughtyNiceManager().castVote(v.getUniqueId(), targetUuid);
                                    v.closeInventory();
                                    removeBossBar(v);
                                }
                            }, ClickCallback.Options.builder().uses(1).build()))
                            .build()
            );
        }

        // With no candidates the voter only gets a message, and no dialog is shown.
        if (buttons.isEmpty()) {
            voter.sendMessage(MM.deserialize("<red>No eligible players."));
            return;
        }

        // Escape is disabled, so a voter leaves only by voting or when the vote phase closes
        // screens.
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .type(DialogType.multiAction(buttons).build())
                .base(DialogBase.builder(MM.deserialize("<bold>Choose a player</bold>"))
                        .canCloseWithEscape(false)
                        .build())
        );
        voter.showDialog(dialog);
    }

    public void openNiceGiftDialog(Player voter) {
        List<ActionButton> buttons = new ArrayList<>();

        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target.equals(voter)) {
                continue;
            }
            PlayerData pd = plugin.getLifeManager().getPlayerData(target.getUniqueId());
            if (pd == null || pd.isEliminated()) {
                continue;
            }
            // Players already on the Nice List cannot be chosen; only the others can receive the
            // extra life.
            if (pd.isNice()) {
                continue;
            }

            UUID targetUuid = target.getUniqueId();
            // A click passes the vote to castNiceGiftVote; no boss bar is involved here.
            buttons.add(
                    ActionButton.builder(Component.text("❤ " + target.getName(), NamedTextColor.GOLD))
                            .action(DialogAction.customClick((view, audience) -> {
                                if (audience instanceof Player v) {
                                    plugin.getNaughtyNiceManager().castNiceGiftVote(v.getUniqueId(), targetUuid);
                                    v.closeInventory();
                                }
                            }, ClickCallback.Options.builder().uses(1).build()))
                            .build()
            );
        }

        if (buttons.isEmpty()) {
            voter.sendMessage(MM.deserialize("<red>No eligible players."));
            return;
        }

        Dialog dialog = Dialog.create(builder -> builder.empty()
                .type(DialogType.multiAction(buttons).build())
                .base(DialogBase.builder(MM.deserialize("<bold><gold>★ Gift a Life</gold></bold>"))
                        .canCloseWithEscape(false)
                        .body(List.of(
                                DialogBody.plainMessage(MM.deserialize(
                                        "<white>Choose who receives an extra life. " +
                                        "All Nice List players must agree."))
                        ))
                        .build())
        );
        voter.showDialog(dialog);
    }

    // ─── Evil snowmen ────────────────────────────────────────────────────────

    private void spawnEvilSnowmen() {
        Bukkit.broadcast(MM.deserialize("<dark_red>WRONG! WRONG! WRONG! ALL WRONG!"));
        // Each non-eliminated player gets this many snowmen at their position. For example, 3 per
        // player with 4 players spawns 12.
        int count = plugin.getConfigManager().getEvilSnowmenCountPerPlayer();
        String tag = plugin.getConfigManager().getEvilSnowmanTag();
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData pd = plugin.getLifeManager().getPlayerData(p.getUniqueId());
            if (pd == null || pd.isEliminated()) {
                continue;
            }
            for (int i = 0; i < count; i++) {
                // Spawned at the player's own location, then set to target that player.
                Snowman snowman =
                        (Snowman) p.getWorld().spawnEntity(p.getLocation(), EntityType.SNOW_GOLEM);
                snowman.setDerp(true);
                snowman.setCustomNameVisible(false);
                snowman.customName(null);
                // The configured scoreboard tag marks them as evil snowmen.
                snowman.addScoreboardTag(tag);
                snowman.setTarget(p);
            }
        }
        Bukkit.broadcast(MM.deserialize("<dark_red>SHOW MUST GO ON!"));
    }

    // ─── Boss bar helpers ────────────────────────────────────────────────────

    private void showBossBar(Player player, int timeLeft, int maxTime,
                             BossBar.Color color, String msgMini) {
        // Any existing bar is removed first, so a player never holds two bars from this manager.
        removeBossBar(player);
        // Starting progress is timeLeft / maxTime; callers pass equal values, so bars start full.
        BossBar bar = BossBar.bossBar(
                MM.deserialize(msgMini),
                (float) timeLeft / maxTime,
                color,
                BossBar.Overlay.PROGRESS
        );
        bossBars.put(player.getUniqueId(), bar);
        player.showBossBar(bar);
    }

    private void updateBossBar(Player player, int timeLeft, int maxTime) {
        BossBar bar = bossBars.get(player.getUniqueId());
        if (bar != null) {
            // Clamped to the range 0..1, as bars require. For example, 7 of 10 seconds gives 0.7,
            // and a countdown below zero shows 0.
            bar.progress(Math.max(0f, Math.min(1f, (float) timeLeft / maxTime)));
        }
    }

    private void removeBossBar(Player player) {
        // Removes the bar from the map and the player's screen together, so there is never a
        // hidden bar left in the map.
        BossBar bar = bossBars.remove(player.getUniqueId());
        if (bar != null) {
            player.hideBossBar(bar);
        }
    }

    // ─── Cleanup ─────────────────────────────────────────────────────────────

    public void despawnAll() {
        // Removes every stored stand that is still alive, including bots still returning or
        // ascending.
        for (ArmorStand s : activeBots.values()) {
            if (s != null && !s.isDead()) {
                s.remove();
            }
        }
        // Clearing the map stops later reactions from finding old stands.
        activeBots.clear();
    }

    public boolean isTriviaActive() {
        return triviaActive;
    }

    private void giveReward(Player player) {
        // Up to 3 random items from the reward pool
        List<String> pool = new ArrayList<>(plugin.getConfigManager().getCorrectRewards());
        // An empty pool gives nothing. The list is a copy, so shuffling does not reorder the
        // configured list.
        if (pool.isEmpty()) return;
        Collections.shuffle(pool);
        List<ItemStack> items = new ArrayList<>();
        // Takes the first three entries after the shuffle, so no entry is used twice. Entries that
        // fail to parse are dropped, so fewer items may come.
        for (int i = 0; i < Math.min(3, pool.size()); i++) {
            ItemStack item = parseItemSpec(pool.get(i));
            if (item != null) items.add(item);
        }
        throwItemsAtBedFoot(player, items);
    }

    private void givePunishment(Player player) {
        // The configured punishment item
        ItemStack item = parseItemSpec(plugin.getConfigManager().getWrongReward());
        if (item == null) return;
        throwItemsAtBedFoot(player, List.of(item));
    }

    /**
     * Drop the items one after another at the player's bed foot with zero velocity.
     */
    private void throwItemsAtBedFoot(Player player, List<ItemStack> items) {
        // Uses the near bed-foot point (2 blocks from the head), or the player's location when
        // there is no bed.
        Location bedFoot = getBedFoot(player, false);
        // Target: one block above bed foot position (player standing height)
        Location dropLoc = bedFoot.clone();
        // Flooring the Y and adding one block means a foot Y of 64.5 drops items at Y 65.
        dropLoc.setY(Math.floor(bedFoot.getY()) + 1.0);
        for (int i = 0; i < items.size(); i++) {
            final ItemStack item = items.get(i);
            // Drops are staggered 12 ticks apart: the first at 0 ticks, the second at 12 and the
            // third at 24.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Item dropped = player.getWorld().dropItem(dropLoc, item);
                dropped.setVelocity(new Vector(0,0,0));
                // The drop is owned by the target player, which in Bukkit limits pickup to that
                // player.
                dropped.setOwner(player.getUniqueId());
            }, i * 12L);
        }
    }
}
