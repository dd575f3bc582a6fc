// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Runs tasks on server ticks; a delay or period below 1 counts as 1 tick. */
public class BukkitScheduler {
    private final Server server;
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;

    public BukkitScheduler(Server server) { this.server = server; }

    private final class Task implements BukkitTask {
        private final int id = nextId++;
        private final Consumer<BukkitTask> body;
        private final long period;
        private long nextRun;

        Task(Consumer<BukkitTask> body, long delay, long period) {
            this.body = body;
            this.period = period;
            this.nextRun = server.getCurrentTick() + Math.max(1, delay);
            tasks.put(id, this);
        }

        @Override public int getTaskId() { return id; }
        @Override public void cancel() { tasks.remove(id); }
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return new Task(t -> task.run(), delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return new Task(t -> task.run(), delay, Math.max(1, period));
    }

    public void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        new Task(task, delay, Math.max(1, period));
    }

    /** Runs the task at once on a thread of its own. */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task, "async-task");
        thread.setDaemon(true);
        thread.start();
        return new BukkitTask() {
            @Override public int getTaskId() { return -1; }
            @Override public void cancel() { thread.interrupt(); }
        };
    }

    public void cancelTask(int id) { tasks.remove(id); }

    /** Runs every task due at this tick, in the order they were scheduled. */
    public void tick(long now) {
        for (Task t : new ArrayList<>(tasks.values())) {
            if (t.nextRun > now || !tasks.containsKey(t.id)) continue;
            if (t.period > 0) t.nextRun += t.period; else tasks.remove(t.id);
            try {
                t.body.accept(t);
            } catch (RuntimeException e) {
                server.print("[WARNING] Task #" + t.id + " generated an exception: " + e);
                e.printStackTrace();
            }
        }
    }
}
