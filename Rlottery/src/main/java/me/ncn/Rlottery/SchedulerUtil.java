/*
 * Runs tasks through either the region scheduler API or the classic Bukkit scheduler behind one
 * set of static methods. The static initializer looks up the global region and entity scheduler
 * methods by reflection once, and isFolia reports whether the global one exists. On that path each
 * call invokes run, runDelayed or runAtFixedRate reflectively, with the Runnable wrapped as a
 * Consumer. The other path calls BukkitScheduler directly. Delayed and repeating methods return a
 * TaskWrapper so callers cancel the same way on both paths, and a reflective failure is logged and
 * yields a wrapper whose cancel does nothing.
 */
package me.ncn.Rlottery;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class SchedulerUtil {

    /**
     * Cached reflective handles; each stays null when the running server does not provide that
     * method or class.
     */
    private static Method getGlobalRegionSchedulerMethod;
    private static Method getSchedulerMethod;
    private static Class<?> scheduledTaskClass;

    static {
        try {
            getGlobalRegionSchedulerMethod = Bukkit.class.getMethod("getGlobalRegionScheduler");
        } catch (NoSuchMethodException e) {
            getGlobalRegionSchedulerMethod = null;
        }
        try {
            Class<?> entityClass = Class.forName("org.bukkit.entity.Entity");
            getSchedulerMethod = entityClass.getMethod("getScheduler");
        } catch (Exception e) {
            getSchedulerMethod = null;
        }
        try {
            scheduledTaskClass = Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");
        } catch (Exception e) {
            scheduledTaskClass = null;
        }
    }

    /**
     * True whenever Bukkit exposes getGlobalRegionScheduler: a test for whether that method
     * exists, not for the server's brand.
     */
    public static boolean isFolia() {
        return getGlobalRegionSchedulerMethod != null;
    }

    /**
     * Runs the task once, through the global region scheduler or the Bukkit main-thread scheduler.
     * If the reflective call fails, the runnable never runs and only a warning is logged.
     */
    public static void runTask(Plugin plugin, Runnable runnable) {
        if (isFolia()) {
            try {
                Object globalScheduler = getGlobalRegionSchedulerMethod.invoke(null);
                Method runMethod = globalScheduler.getClass().getMethod("run", Plugin.class, Consumer.class);
                // The cast to Consumer<Object> makes the lambda fit the run(Plugin, Consumer)
                // signature looked up just before. The scheduled-task argument it receives is
                // ignored.
                runMethod.invoke(globalScheduler, plugin, (Consumer<Object>) task -> runnable.run());
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to run global task on Folia: " + e.getMessage());
            }
        } else {
            Bukkit.getScheduler().runTask(plugin, runnable);
        }
    }

    /**
     * The delay is in ticks. The reflective branch captures the returned task object and builds a
     * wrapper that looks up and calls its cancel method at cancel time, swallowing any error. The
     * Bukkit branch exposes BukkitTask.cancel directly.
     */
    public static TaskWrapper runTaskLater(Plugin plugin, Runnable runnable, long delayTicks) {
        if (isFolia()) {
            try {
                Object globalScheduler = getGlobalRegionSchedulerMethod.invoke(null);
                Method runMethod = globalScheduler.getClass().getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
                Object scheduledTask = runMethod.invoke(globalScheduler, plugin, (Consumer<Object>) task -> runnable.run(), delayTicks);
                return () -> {
                    try {
                        Method cancelMethod = scheduledTask.getClass().getMethod("cancel");
                        cancelMethod.invoke(scheduledTask);
                    } catch (Exception ignored) {}
                };
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to run global delayed task on Folia: " + e.getMessage());
                return () -> {};
            }
        } else {
            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, runnable, delayTicks);
            return task::cancel;
        }
    }

    /**
     * Same shape as runTaskLater, but repeats every periodTicks after the first delay, using
     * runAtFixedRate on the global scheduler or runTaskTimer otherwise.
     */
    public static TaskWrapper runTaskTimer(Plugin plugin, Runnable runnable, long delayTicks, long periodTicks) {
        if (isFolia()) {
            try {
                Object globalScheduler = getGlobalRegionSchedulerMethod.invoke(null);
                Method runMethod = globalScheduler.getClass().getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);
                Object scheduledTask = runMethod.invoke(globalScheduler, plugin, (Consumer<Object>) task -> runnable.run(), delayTicks, periodTicks);
                return () -> {
                    try {
                        Method cancelMethod = scheduledTask.getClass().getMethod("cancel");
                        cancelMethod.invoke(scheduledTask);
                    } catch (Exception ignored) {}
                };
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to run global timer task on Folia: " + e.getMessage());
                return () -> {};
            }
        } else {
            BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, runnable, delayTicks, periodTicks);
            return task::cancel;
        }
    }

    /**
     * Runs work tied to an entity. When the entity scheduler is available the task is queued
     * there, and the retired callback goes to that scheduler for the case where the entity is
     * removed first. Otherwise the runnable runs at once on the main thread, or is scheduled for
     * the main thread when called elsewhere. retired is never called on that path.
     */
    public static void runEntityTask(Plugin plugin, Entity entity, Runnable runnable, Runnable retired) {
        if (isFolia() && getSchedulerMethod != null) {
            try {
                Object entityScheduler = getSchedulerMethod.invoke(entity);
                Method runMethod = entityScheduler.getClass().getMethod("run", Plugin.class, Consumer.class, Runnable.class);
                runMethod.invoke(entityScheduler, plugin, (Consumer<Object>) task -> runnable.run(), retired);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to run entity task on Folia: " + e.getMessage());
            }
        } else {
            if (Bukkit.isPrimaryThread()) {
                runnable.run();
            } else {
                Bukkit.getScheduler().runTask(plugin, runnable);
            }
        }
    }

    /**
     * Delayed entity task. Without the entity scheduler it falls back to a plain delayed Bukkit
     * task, ignoring both entity and retired.
     */
    public static TaskWrapper runEntityTaskLater(Plugin plugin, Entity entity, Runnable runnable, Runnable retired, long delayTicks) {
        if (isFolia() && getSchedulerMethod != null) {
            try {
                Object entityScheduler = getSchedulerMethod.invoke(entity);
                Method runMethod = entityScheduler.getClass().getMethod("runDelayed", Plugin.class, Consumer.class, Runnable.class, long.class);
                Object scheduledTask = runMethod.invoke(entityScheduler, plugin, (Consumer<Object>) task -> runnable.run(), retired, delayTicks);
                return () -> {
                    try {
                        Method cancelMethod = scheduledTask.getClass().getMethod("cancel");
                        cancelMethod.invoke(scheduledTask);
                    } catch (Exception ignored) {}
                };
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to run entity delayed task on Folia: " + e.getMessage());
                return () -> {};
            }
        } else {
            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, runnable, delayTicks);
            return task::cancel;
        }
    }

    /**
     * Plays the experience-orb pickup sound to a player once per periodTicks, up to maxIterations
     * times, and stops early if the player goes offline; non-player entities are ignored. Each run
     * counts a play and cancels once the count reaches maxIterations, so 0 or below still plays
     * once. With maxIterations 5 and periodTicks 4, sounds play 0, 4, 8, 12 and 16 ticks after the
     * first run, and the fifth run cancels the task.
     */
    public static void playSpecialWinSound(Plugin plugin, Entity entity, int maxIterations, long periodTicks) {
        if (!(entity instanceof Player)) return;
        Player player = (Player) entity;
        if (isFolia() && getSchedulerMethod != null) {
            try {
                Object entityScheduler = getSchedulerMethod.invoke(player);
                Method runMethod = entityScheduler.getClass().getMethod("runAtFixedRate", Plugin.class, Consumer.class, Runnable.class, long.class, long.class);
                // One-element arrays let the lambda change the counter while the captured variable
                // stays effectively final.
                final int[] counter = {0};
                runMethod.invoke(entityScheduler, plugin, (Consumer<Object>) st -> {
                    if (!player.isOnline()) {
                        try {
                            Method cancelMethod = st.getClass().getMethod("cancel");
                            cancelMethod.invoke(st);
                        } catch (Exception ignored) {}
                        return;
                    }
                    try {
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                    } catch (Exception ignored) {}
                    counter[0]++;
                    if (counter[0] >= maxIterations) {
                        try {
                            Method cancelMethod = st.getClass().getMethod("cancel");
                            cancelMethod.invoke(st);
                        } catch (Exception ignored) {}
                    }
                }, null, 1L, periodTicks);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to play special win sound on Folia: " + e.getMessage());
            }
        } else {
            final int[] counter = {0};
            // The task id exists only after runTaskTimer returns, so it goes into an array that
            // the lambda reads on each run to cancel itself.
            final int[] taskId = {-1};
            taskId[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                if (!player.isOnline()) {
                    // Stops the repeat as soon as the player is offline, without playing a sound
                    // on that run.
                    Bukkit.getScheduler().cancelTask(taskId[0]);
                    return;
                }
                try {
                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                } catch (Exception ignored) {}
                counter[0]++;
                if (counter[0] >= maxIterations) {
                    Bukkit.getScheduler().cancelTask(taskId[0]);
                }
            }, 0L, periodTicks).getTaskId();
        }
    }

    /**
     * Cancel handle shared by both scheduling paths: a BukkitTask method reference, a reflective
     * cancel on the region task, or a no-op after a scheduling failure.
     */
    public interface TaskWrapper {
        void cancel();
    }
}
