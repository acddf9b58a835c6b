// Stand-in for the Bukkit API (stubs/): a scheduled task, run on the main thread by ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final BukkitScheduler scheduler;
    private final int id;
    private final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextRun;
    volatile boolean cancelled;

    BukkitTask(BukkitScheduler scheduler, int id, Plugin owner, Runnable runnable, long nextRun, long period) {
        this.scheduler = scheduler;
        this.id = id;
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }

    public void cancel() {
        scheduler.cancelTask(id);
    }
}
