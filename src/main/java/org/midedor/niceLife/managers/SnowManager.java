package org.midedor.niceLife.managers;

import org.midedor.niceLife.NiceLife;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Snow;
import org.bukkit.scheduler.BukkitTask;

/**
 * Gradually adds snow layers to loaded chunks within the world border.
 *
 * Chunks inside the border + configurable extra margin accumulate
 * visible snow over time.  The interval between "ticks" decreases each
 * in-game day, making snow spread faster as the session progresses.
 *
 * The starting interval is loaded from saved data.
 */
public class SnowManager {

    private final NiceLife plugin;

    /** Current accumulation interval in ticks. */
    private int currentInterval;

    /** The repeating accumulation task (null = not running). */
    private BukkitTask accumTask;

    /** The daily interval decrease task (null = not running). */
    private BukkitTask dailyTask;

    public SnowManager(NiceLife plugin) {
        this.plugin = plugin;
        // The configured initial interval is passed to the saved-data load alongside the saved
        // value.
        this.currentInterval = plugin.getDataManager()
                .loadSnowInterval(plugin.getConfigManager().getSnowInitialInterval());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Start / stop
    // ─────────────────────────────────────────────────────────────────────────

    public void startAccumulation() {
        // Stopping first keeps repeated starts from running two accumulation or daily tasks.
        stopAccumulation();
        accumTask = Bukkit.getScheduler().runTaskTimer(plugin,
                this::accumulate, currentInterval, currentInterval);

        // Every Minecraft day (24 000 ticks), decrease the interval so
        // snow accumulates faster each day.
        dailyTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            int min = plugin.getConfigManager().getSnowMinInterval();
            int dec = plugin.getConfigManager().getSnowDecreasePerDay();
            // For example, interval 1200, decrease 100 and minimum 200 gives 1100, 1000, … and
            // never goes below 200.
            currentInterval = Math.max(min, currentInterval - dec);
            // Reschedule the accumulation task at the new interval.
            accumTask.cancel();
            accumTask = Bukkit.getScheduler().runTaskTimer(plugin,
                    this::accumulate, currentInterval, currentInterval);
        }, 24000L, 24000L);
    }

    public void stopAccumulation() {
        if (accumTask != null) {
            accumTask.cancel();
            accumTask = null;
        }
        if (dailyTask != null) {
            dailyTask.cancel();
            dailyTask = null;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Accumulation logic
    // ─────────────────────────────────────────────────────────────────────────

    private void accumulate() {
        World world = Bukkit.getWorld(plugin.getConfigManager().getOverworldName());
        if (world == null) return;

        WorldBorder border = world.getWorldBorder();
        double centerX = border.getCenter().getX();
        double centerZ = border.getCenter().getZ();
        // A 1000-block border with 2 extra chunks gives 500 + 32 = 532 blocks from the centre.
        double halfSize = border.getSize() / 2.0
                + plugin.getConfigManager().getSnowExtraBorderChunks() * 16.0;

        for (Chunk chunk : world.getLoadedChunks()) {
            // This is the chunk's block-space centre: chunk 3 spans blocks 48–63, so its centre is
            // 56.
            double ccx = chunk.getX() * 16 + 8;
            double ccz = chunk.getZ() * 16 + 8;

            // The test is a square on both axes. The extra 16 admits chunks whose centre lies up
            // to one chunk past halfSize.
            if (!(Math.abs(ccx - centerX) > halfSize + 16)
                    && !(Math.abs(ccz - centerZ) > halfSize + 16)) {
                // Add snow at four random columns in this chunk.
                for (int i = 0; i < 4; i++) {
                    // The cast keeps offsets in 0–15, inside this chunk. The four columns may
                    // repeat.
                    int bx = chunk.getX() * 16 + (int) (Math.random() * 16);
                    int bz = chunk.getZ() * 16 + (int) (Math.random() * 16);
                    addSnowLayer(world, bx, bz);
                }
            }
        }
    }

    private void addSnowLayer(World world, int bx, int bz) {
        // Leaves are ignored, so the top block can sit beneath a tree canopy.
        int by = world.getHighestBlockYAt(bx, bz,
                HeightMap.MOTION_BLOCKING_NO_LEAVES);
        Block top    = world.getBlockAt(bx, by,     bz);
        Block above  = world.getBlockAt(bx, by + 1, bz);

        // If a snow layer already exists at this position, add a layer to it.
        if (top.getType() == Material.SNOW && top.getBlockData() instanceof Snow snowData) {
            // A layer is added until the maximum is reached. A full stack becomes a snow block,
            // which later accepts a new layer above it.
            if (snowData.getLayers() < snowData.getMaximumLayers()) {
                snowData.setLayers(snowData.getLayers() + 1);
                top.setBlockData(snowData);
            } else {
                // Convert full snow layer to snow block.
                top.setType(Material.SNOW_BLOCK);
            }
            // A column that already has snow never also gets a fresh layer above it.
            return;
        }

        // Place a fresh snow layer above a solid, non-glass block with air above.
        if (above.getType().isAir() && canSnowOn(top.getType())) {
            above.setType(Material.SNOW);
            if (above.getBlockData() instanceof Snow freshSnow) {
                // The layer count is set explicitly so new snow always starts at one layer.
                freshSnow.setLayers(1);
                above.setBlockData(freshSnow);
            }
        }
    }

    private boolean canSnowOn(Material mat) {
        // The name check excludes every material whose name contains GLASS. The ice types and
        // magma are excluded explicitly.
        return mat.isSolid()
                && !mat.name().contains("GLASS")
                && mat != Material.ICE
                && mat != Material.PACKED_ICE
                && mat != Material.BLUE_ICE
                && mat != Material.MAGMA_BLOCK;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Accessors
    // ─────────────────────────────────────────────────────────────────────────

    public int getCurrentInterval() { return currentInterval; }
    /**
     * A running task keeps its old period until the next start or daily step reschedules it.
     */
    public void setCurrentInterval(int v) { this.currentInterval = v; }
}
