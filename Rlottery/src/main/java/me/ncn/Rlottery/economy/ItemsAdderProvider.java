/*
 * Uses ItemsAdder custom items as currency, resolving CustomStack's byItemStack and getInstance
 * once, in a static block, through reflection. give builds the item from its id and adds it to the
 * inventory in chunks. take walks the inventory slots and removes matching items until the amount
 * is covered. balance adds up matching stacks. take and balance recognise items through
 * byItemStack and getId.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Balance is the number of matching ItemsAdder items in an online player's inventory, with ids
 * compared ignoring case; offline players read as 0, are never charged, and paying one throws.
 */
public class ItemsAdderProvider implements CurrencyProvider {
    /**
     * The three static fields are set together or nulled together, so a non-null class means both
     * methods were resolved.
     */
    private static Class<?> customStackClass;
    private static Method byItemStackMethod;
    private static Method getInstanceMethod;
    private final String itemId;

    static {
        try {
            customStackClass = Class.forName("dev.lone.itemsadder.api.CustomStack");
            byItemStackMethod = customStackClass.getMethod("byItemStack", ItemStack.class);
            getInstanceMethod = customStackClass.getMethod("getInstance", String.class);
        } catch (Exception e) {
            customStackClass = null;
            byItemStackMethod = null;
            getInstanceMethod = null;
        }
    }

    public ItemsAdderProvider(String itemId) {
        // A null id becomes "ia_coins".
        this.itemId = itemId != null ? itemId : "ia_coins";
    }

    @Override
    public boolean isAvailable() {
        // Needs the API class on the classpath and the ItemsAdder plugin loaded at the time of the
        // call.
        return customStackClass != null && Bukkit.getPluginManager().getPlugin("ItemsAdder") != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        // Comes after the availability check, so an unavailable provider returns silently even for
        // an offline player.
        if (!p.isOnline() || p.getPlayer() == null) throw new IllegalStateException(p.getName() + " is offline and cannot be paid");
        try {
            // If the id is unknown and getInstance returns null, or the item stack is null,
            // nothing is given and no error is raised.
            Object customStack = getInstanceMethod.invoke(null, itemId);
            if (customStack != null) {
                ItemStack item = (ItemStack) customStack.getClass().getMethod("getItemStack").invoke(customStack);
                if (item != null) {
                    Player player = p.getPlayer();
                    // Truncated to whole items, e.g. 2.9 gives 2; 0 or a negative amount gives
                    // nothing.
                    int remaining = (int) amt;
                    
                    while (remaining > 0) {
                        // Splits the amount into chunks of the item's max stack size, e.g. 130
                        // with a max of 64 adds 64, 64 and 2.
                        int toAdd = Math.min(remaining, item.getMaxStackSize());
                        // Each chunk is a clone, so the template item's own amount is left
                        // unchanged.
                        ItemStack stack = item.clone();
                        stack.setAmount(toAdd);
                        HashMap<Integer, ItemStack> leftOver = player.getInventory().addItem(stack);
                        // Items that don't fit in the inventory are dropped at the player's
                        // location rather than lost.
                        if (!leftOver.isEmpty()) {
                            for (ItemStack itemStack : leftOver.values()) {
                                player.getWorld().dropItemNaturally(player.getLocation(), itemStack);
                            }
                        }
                        remaining -= toAdd;
                    }
                }
            }
        } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable() || !p.isOnline() || p.getPlayer() == null) return;
        try {
            Player player = p.getPlayer();
            int remaining = (int) amt;
            // Each slot index i is passed back to setItem, so positions in this array must match
            // inventory slots.
            ItemStack[] contents = player.getInventory().getContents();
            
            for (int i = 0; i < contents.length; i++) {
                ItemStack item = contents[i];
                if (item == null) continue;
                
                Object customStack = byItemStackMethod.invoke(null, item);
                if (customStack != null) {
                    String id = (String) customStack.getClass().getMethod("getId").invoke(customStack);
                    if (id != null && id.equalsIgnoreCase(itemId)) {
                        int itemAmount = item.getAmount();
                        // A stack that is used up completely is cleared from its slot; a larger
                        // stack keeps the rest, e.g. remaining 10 against a stack of 25 leaves 15.
                        if (itemAmount <= remaining) {
                            remaining -= itemAmount;
                            player.getInventory().setItem(i, null);
                        } else {
                            item.setAmount(itemAmount - remaining);
                            remaining = 0;
                        }
                    }
                }
                // Stops once the amount is covered. If the inventory holds less than amt, every
                // matching item is removed and the shortfall raises no error.
                if (remaining <= 0) break;
            }
        } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
    }

    @Override
    public double balance(OfflinePlayer p) {
        // Unavailable or offline reads 0.
        if (!isAvailable() || !p.isOnline() || p.getPlayer() == null) return 0;
        int count = 0;
        try {
            Player player = p.getPlayer();
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null) {
                    Object customStack = byItemStackMethod.invoke(null, item);
                    if (customStack != null) {
                        String id = (String) customStack.getClass().getMethod("getId").invoke(customStack);
                        if (id != null && id.equalsIgnoreCase(itemId)) {
                            count += item.getAmount();
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        // If a reflective call fails partway, the count gathered up to that slot is returned.
        return count;
    }

    @Override
    public String format(double amt) {
        // The label stays fixed whatever the itemId, e.g. 1200.7 gives "1,200 IA Coins".
        return String.format("%,d", (long) amt) + " IA Coins";
    }
}
