// Stand-in for the Bukkit API (stubs/): runs tasks on the server's main thread, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Tasks may be scheduled from any thread. A delay below one tick runs on the next tick, as
 * Bukkit does; a repeating task runs again every period ticks until it is cancelled.
 */
public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public synchronized void cancelTask(int id) {
        tasks.removeIf(t -> {
            if (t.getTaskId() != id) return false;
            t.cancelled = true;
            return true;
        });
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> {
            if (t.getOwner() != plugin) return false;
            t.cancelled = true;
            return true;
        });
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        BukkitTask task = new BukkitTask(this, nextId++, plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One tick: every task due now runs, in the order it was scheduled. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (task.nextRun > currentTick) continue;
                due.add(task);
                if (task.period > 0) task.nextRun += task.period;
                else tasks.remove(task);
            }
        }
        for (BukkitTask task : due) {
            if (task.cancelled) continue;
            try {
                task.runnable.run();
            } catch (Throwable t) {
                server.print("[WARNING] [server] Task #" + task.getTaskId() + " for " + task.getOwner().getName() + " generated an exception: " + t);
                t.printStackTrace();
            }
        }
    }
}
