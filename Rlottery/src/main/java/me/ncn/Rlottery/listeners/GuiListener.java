/*
 * Handles clicks in the lottery menu: when the view's title matches the GUI's menu title, it
 * cancels the click and checks its raw slot against the purchase, jackpot-info and refresh slots,
 * acting on the session for the currency the player is viewing.
 */
package me.ncn.Rlottery.listeners;

import me.ncn.Rlottery.LotterySession;
import me.ncn.Rlottery.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiListener implements Listener {

    private final Main plugin;

    public GuiListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = event.getView().getTitle();
        if (!title.equals(plugin.getLotteryGUI().getMenuTitle())) return;

        // Cancelled before any check below, so clicks on other slots, or with no session, still
        // move no items.
        event.setCancelled(true);
        int clickedSlot = event.getRawSlot();

        // Currency the player is currently viewing
        String currentCurrency = plugin.getLotteryGUI().getViewingCurrency(player);

        LotterySession session = plugin.getLotteryManager().getSession(currentCurrency);
        if (session == null) return;

        if (clickedSlot == plugin.getLotteryGUI().getPurchaseSlot()) {
            session.buyTicket(player, 1);
            // Reopening the menu redraws it after the purchase.
            plugin.getLotteryGUI().openMenu(player);

        } else if (clickedSlot == plugin.getLotteryGUI().getJackpotInfoSlot()) {
            // The jackpot-info slot switches the viewed currency.
            plugin.getLotteryGUI().cycleCurrency(player);

        } else if (clickedSlot == plugin.getLotteryGUI().getRefreshSlot()) {
            plugin.getLotteryGUI().openMenu(player);
        }
    }
}
