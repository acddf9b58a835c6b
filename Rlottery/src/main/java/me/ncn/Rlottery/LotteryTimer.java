/*
 * Refreshes open lottery menus once per second so countdowns and jackpots shown stay current. A
 * repeating task walks every online player and schedules per-player work with runEntityTask; that
 * work refreshes only players whose open inventory title equals the menu title, for the currency
 * they are viewing. start cancels any earlier task first, so calling it twice leaves one running.
 */
package me.ncn.Rlottery;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LotteryTimer {

    private final Main plugin;
    private SchedulerUtil.TaskWrapper guiTask;

    public LotteryTimer(Main plugin) {
        this.plugin = plugin;
    }

    public void start() {
        stop();

        // Update GUIs every second (20 ticks)
        guiTask = SchedulerUtil.runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                SchedulerUtil.runEntityTask(plugin, player, () -> {
                    // The inventory is inspected inside the per-player task, not the outer loop,
                    // since it belongs to that player's entity.
                    if (player.getOpenInventory() == null || player.getOpenInventory().getTopInventory() == null)
                        return;
                    String title = player.getOpenInventory().getTitle();
                    if (title == null)
                        return;

                    if (title.equals(plugin.getLotteryGUI().getMenuTitle())) {
                        String currency = plugin.getLotteryGUI().getViewingCurrency(player);
                        plugin.getLotteryGUI().updateInventory(player, currency);
                    }
                }, null);
            }
        }, 20L, 20L);
    }

    public void stop() {
        if (guiTask != null) {
            guiTask.cancel();
            guiTask = null;
        }
    }
}
