// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    void cancel();
}
