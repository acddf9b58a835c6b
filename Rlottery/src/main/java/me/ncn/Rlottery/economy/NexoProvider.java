/*
 * Counts, pays and charges a currency made of Nexo custom items, reaching the Nexo API only
 * through reflection, so the class loads even when Nexo is absent. The static block looks up the
 * NexoItems class and its two methods once, and give, take and balance check isAvailable before
 * doing anything. balance sums matching stacks and has compares that sum, give builds the item
 * from its id and adds it in stack-sized chunks, and take clears matching slots in inventory
 * order. A stack matches when the id Nexo reports for it equals the configured id.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Currency is counted as Nexo custom item stacks in an online player's inventory. Offline players
 * always read as zero and cannot be paid or charged; paying one throws.
 */
public class NexoProvider implements CurrencyProvider {

    private static Class<?> nexoItemsClass;
    private static Method itemFromIdMethod;
    private static Method idFromItemMethod;

    static {
        // The catch covers both a missing class and a missing method, so all three fields end up
        // null together.
        try {
            nexoItemsClass = Class.forName("com.nexomc.nexo.api.NexoItems");
            itemFromIdMethod = nexoItemsClass.getMethod("itemFromId", String.class);
            idFromItemMethod = nexoItemsClass.getMethod("idFromItem", ItemStack.class);
        } catch (Exception e) {
            // Nexo API not available
            nexoItemsClass = null;
            itemFromIdMethod = null;
            idFromItemMethod = null;
        }
    }

    private final String itemId;

    public NexoProvider(String itemId) {
        // A null id falls back to "nexo_coins".
        this.itemId = itemId != null ? itemId : "nexo_coins";
    }

    @Override
    public boolean isAvailable() {
        // Both the API class and a loaded plugin named Nexo are needed; if either is missing, the
        // provider is unavailable.
        return nexoItemsClass != null && Bukkit.getPluginManager().getPlugin("Nexo") != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        // Because balance gives zero for offline players, they fail any positive amount, while
        // has(p, 0) is true.
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        // When unavailable, give returns without paying and without throwing, unlike the offline
        // case below.
        if (!isAvailable()) return;
        if (!p.isOnline() || p.getPlayer() == null) throw new IllegalStateException(p.getName() + " is offline and cannot be paid");
        try {
            // itemFromId gives an item builder, or null for an unknown id.
            Object builder = itemFromIdMethod.invoke(null, itemId);
            // An unknown id or a null build result pays nothing and raises no error.
            if (builder != null) {
                ItemStack item = (ItemStack) builder.getClass().getMethod("build").invoke(builder);
                if (item != null) {
                    Player player = p.getPlayer();
                    // Fractional amounts are truncated, so 2.9 gives 2 items.
                    int amount = (int) amt;
                    while (amount > 0) {
                        // With a max stack of 64, paying 130 adds 64, 64 and 2; each chunk is a
                        // fresh clone, so the template item keeps its own amount.
                        int toAdd = Math.min(amount, item.getMaxStackSize());
                        ItemStack stack = item.clone();
                        stack.setAmount(toAdd);
                        HashMap<Integer, ItemStack> leftOver = player.getInventory().addItem(stack);
                        // Items that do not fit are dropped at the player's location, so the whole
                        // amount is handed out.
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
            // Reflection and inventory failures are wrapped, so callers see one exception type.
            throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e);
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable() || !p.isOnline() || p.getPlayer() == null) return;
        try {
            Player player = p.getPlayer();
            // Truncated like give, so 2.9 charges 2.
            int remaining = (int) amt;
            ItemStack[] contents = player.getInventory().getContents();
            for (int i = 0; i < contents.length; i++) {
                ItemStack item = contents[i];
                if (item == null) continue;
                if (matches(item)) {
                    int amount = item.getAmount();
                    // With 10 to take and matching stacks of 4 then 64, the first slot is cleared
                    // (6 left) and the second becomes 58.
                    if (amount <= remaining) {
                        remaining -= amount;
                        player.getInventory().setItem(i, null);
                    } else {
                        item.setAmount(amount - remaining);
                        remaining = 0;
                    }
                }
                // If the inventory holds too little, every matching stack is removed and the
                // shortfall is not charged.
                if (remaining <= 0) break;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable() || !p.isOnline() || p.getPlayer() == null) return 0;
        int count = 0;
        // A failure partway through the scan returns the count reached so far rather than
        // throwing.
        try {
            Player player = p.getPlayer();
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && matches(item)) {
                    count += item.getAmount();
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    @Override
    public String format(double amt) {
        // Shows a grouped whole number, so 1234.7 gives "1,234 Nexo Coins".
        return String.format("%,d", (long) amt) + " Nexo Coins";
    }

    /**
     * idFromItem gives null for items that are not Nexo items. Ids are matched ignoring case.
     */
    private boolean matches(ItemStack item) throws Exception {
        String id = (String) idFromItemMethod.invoke(null, item);
        return id != null && id.equalsIgnoreCase(itemId);
    }
}
