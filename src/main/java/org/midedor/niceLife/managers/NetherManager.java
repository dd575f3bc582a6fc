/*
 * Turns Nether blocks into snow and ice in the background. startConversion checks the feature
 * flag, that no run is going and that the world exists. It then queues the chunks loaded at that
 * moment, and a repeating task converts one chunk per tick. Progress goes to admins at a
 * configured step, and the converting flag blocks a second run until the queue empties.
 */
package org.midedor.niceLife.managers;

import java.util.ArrayDeque;
import java.util.Deque;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** Converts the Nether world terrain to snow and ice over time. */
public class NetherManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final NiceLife plugin;
    /**
     * Set when a run starts and cleared by the task once the queue is empty.
     */
    private boolean converting = false;

    public NetherManager(NiceLife plugin) {
        this.plugin = plugin;
    }

    public void startConversion() {
        if (!plugin.getConfigManager().isFeatureEnabled("nether-conversion")) {
            plugin.getLogger().info("Nether conversion is disabled in config.");
            return;
        }
        if (converting) {
            plugin.getLogger().info("Nether conversion already running.");
            return;
        }
        World nether = Bukkit.getWorld(plugin.getConfigManager().getNetherName());
        if (nether == null) {
            plugin.getLogger().severe("Cannot find nether world '" + plugin.getConfigManager().getNetherName() + "'. Ensure it is loaded and the name in config.yml is correct.");
            return;
        }
        converting = true;
        Bukkit.broadcast(MM.deserialize("<yellow>[NiceLife] ❄ Nether conversion starting..."));
        // Queue all loaded chunks
        Deque<Chunk> queue = new ArrayDeque<>();
        // Only chunks loaded at this moment are converted; chunks loaded later keep their Nether
        // blocks.
        for (Chunk c : nether.getLoadedChunks()) queue.add(c);
        int totalChunks = queue.size();
        // Single-element arrays let the lambda update the count and read its own task id, since
        // captured locals must be effectively final.
        int[] processed = {0};
        int progressInterval = plugin.getConfigManager().getNetherProgressInterval();
        Bukkit.broadcast(MM.deserialize("<gray>[NiceLife] Processing " + totalChunks + " nether chunks."));

        // Heavy task: 1 chunk/tick
        int[] taskId = {-1};
        // One chunk per tick spreads the block scans over many ticks; with 400 chunks the run
        // takes 400 ticks plus one more to finish.
        taskId[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The finishing check runs on the tick after the last chunk; with nothing queued, the
            // first tick reports completion with 0 chunks.
            if (queue.isEmpty()) {
                Bukkit.getScheduler().cancelTask(taskId[0]);
                converting = false;
                Bukkit.broadcast(MM.deserialize("<green>[NiceLife] ✔ Nether conversion complete! (" + processed[0] + " chunks)"));
                return;
            }
            Chunk chunk = queue.poll();
            if (chunk != null) {
                convertChunk(chunk, nether);
                processed[0]++;
                // Example: with a step of 50 and 200 chunks, admins see 50/200 (25%), then 100/200
                // (50%), and so on. Math.max keeps the division valid when no chunks were queued.
                if (processed[0] % progressInterval == 0) {
                    String msg = "<gray>[NiceLife] Conversion: " + processed[0] + "/" + totalChunks + " (" + (100 * processed[0] / Math.max(1, totalChunks)) + "%)";
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (p.hasPermission("nicelife.admin")) p.sendMessage(MM.deserialize(msg));
                    }
                }
            }
        }, 1L, 1L).getTaskId();
    }

    private void convertChunk(Chunk chunk, World nether) {
        // The settings are read once per chunk, so a config change takes effect from the next
        // chunk.
        boolean replaceLava      = plugin.getConfigManager().shouldReplaceLava();
        boolean replaceNetherrack = plugin.getConfigManager().shouldReplaceNetherrack();
        boolean replaceSoulSand  = plugin.getConfigManager().shouldReplaceSoulSand();
        int minY = nether.getMinHeight();
        int maxY = nether.getMaxHeight();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Every block of the chunk is visited, 16 by 16 columns over the world's full
                // height: 65,536 blocks for a height range of 0 to 256.
                for (int y = minY; y < maxY; y++) {
                    Block block = chunk.getBlock(x, y, z);
                    Material mat = block.getType();
                    // A block matches at most one branch. The false argument sets the block
                    // without physics updates, so neighbouring blocks are not updated by the
                    // change.
                    if (replaceNetherrack && mat == Material.NETHERRACK) {
                        // Netherrack → Snow Block
                        block.setType(Material.SNOW_BLOCK, false);
                    } else if (replaceLava && mat == Material.LAVA) {
                        // Lava → Blue Ice
                        block.setType(Material.BLUE_ICE, false);
                    } else if (replaceSoulSand && (mat == Material.SOUL_SAND || mat == Material.SOUL_SOIL)) {
                        // Soul Sand / Soul Soil → Packed Ice
                        block.setType(Material.PACKED_ICE, false);
                    }
                }
            }
        }
    }

    public boolean isConverting() { return converting; }
}
