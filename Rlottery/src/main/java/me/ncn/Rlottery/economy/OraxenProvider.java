/*
 * Counts, adds and removes inventory items whose Oraxen id matches the configured id, ignoring
 * case. The static block looks up the Oraxen API methods once per class load. Any failure there
 * resets all four handles to null, and isAvailable, which balance, give and take check first, then
 * reports false. give builds one template item and adds copies of it in stack-sized pieces, while
 * take and balance scan the inventory contents slot by slot.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Currency is counted as custom item stacks in an online player's inventory. Offline players
 * always read as zero and cannot be paid or charged; paying one throws.
 */
public class OraxenProvider implements CurrencyProvider {

    private static Class<?> oraxenItemsClass;
    private static Method getItemByIdMethod;
    private static Method isOraxenItemMethod;
    private static Method getIdMethod;

    static {
        try {
            oraxenItemsClass = Class.forName("io.thomy.oraxen.api.OraxenItems");
            getItemByIdMethod = oraxenItemsClass.getMethod("getItemById", String.class);
            isOraxenItemMethod = oraxenItemsClass.getMethod("isOraxenItem", ItemStack.class);
            getIdMethod = oraxenItemsClass.getMethod("getId", ItemStack.class);
        } catch (Exception e) {
            // Oraxen API not available
            oraxenItemsClass = null;
            getItemByIdMethod = null;
            isOraxenItemMethod = null;
            getIdMethod = null;
        }
    }

    private final String itemId;

    public OraxenProvider(String itemId) {
        // A null id falls back to a default, so matching in take and balance never compares
        // against null.
        this.itemId = itemId != null ? itemId : "oraxen_coins";
    }

    @Override
    public boolean isAvailable() {
        // The Oraxen plugin must also be loaded; having the reflected class alone is not enough.
        return oraxenItemsClass != null && Bukkit.getPluginManager().getPlugin("Oraxen") != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        if (!p.isOnline() || p.getPlayer() == null) throw new IllegalStateException(p.getName() + " is offline and cannot be paid");
        try {
            // A null builder or a null built item makes give return without paying and without
            // throwing.
            Object builder = getItemByIdMethod.invoke(null, itemId);
            if (builder != null) {
                ItemStack item = (ItemStack) builder.getClass().getMethod("build").invoke(builder);
                if (item != null) {
                    Player player = p.getPlayer();
                    int amount = (int) amt;
                    while (amount > 0) {
                        // The cast has already dropped any fraction, so 2.9 pays two items. The
                        // rest is split into stacks no larger than the max stack size, e.g. 150
                        // with a max of 64 adds 64, 64, then 22.
                        int toAdd = Math.min(amount, item.getMaxStackSize());
                        ItemStack stack = item.clone();
                        stack.setAmount(toAdd);
                        // Whatever does not fit is dropped at the player's location, so a full
                        // inventory still receives the whole amount.
                        HashMap<Integer, ItemStack> leftOver = player.getInventory().addItem(stack);
                        if (!leftOver.isEmpty()) {
                            for (ItemStack left : leftOver.values()) {
                                player.getWorld().dropItemNaturally(player.getLocation(), left);
                            }
                        }
                        amount -= toAdd;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e);
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable() || !p.isOnline() || p.getPlayer() == null) return;
        try {
            Player player = p.getPlayer();
            int remaining = (int) amt;
            ItemStack[] contents = player.getInventory().getContents();
            for (int i = 0; i < contents.length; i++) {
                ItemStack item = contents[i];
                if (item != null && (Boolean) isOraxenItemMethod.invoke(null, item)) {
                    String id = (String) getIdMethod.invoke(null, item);
                    if (id != null && id.equalsIgnoreCase(itemId)) {
                        int amount = item.getAmount();
                        // Whole matching stacks are cleared; a larger stack is cut down instead,
                        // e.g. 10 left to take against a stack of 64 sets it to 54.
                        if (amount <= remaining) {
                            remaining -= amount;
                            player.getInventory().setItem(i, null);
                        } else {
                            item.setAmount(amount - remaining);
                            remaining = 0;
                        }
                    }
                }
                // The loop stops at the first non-empty slot reached after the target is met. With
                // too few matching items, every one is removed and nothing reports the shortfall.
                if (item != null && remaining <= 0) break;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        // Reading zero here means has is true only for amounts of zero or less.
        if (!isAvailable() || !p.isOnline() || p.getPlayer() == null) return 0;
        int count = 0;
        try {
            Player player = p.getPlayer();
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && (Boolean) isOraxenItemMethod.invoke(null, item)) {
                    String id = (String) getIdMethod.invoke(null, item);
                    if (id != null && id.equalsIgnoreCase(itemId)) {
                        count += item.getAmount();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // A reflective failure mid-scan ends the loop, and the count summed so far is returned.
        return count;
    }

    @Override
    public String format(double amt) {
        // The amount is truncated and grouped per the default locale, e.g. 12345.9 shows as
        // "12,345 Oraxen Coins" in an English locale.
        return String.format("%,d", (long) amt) + " Oraxen Coins";
    }
}
