/*
 * Builds and refreshes a chest menu for a lottery, with its layout, title and item texts read from
 * gui.yml. Each player's chosen currency is remembered in a map keyed by UUID, so openMenu,
 * cycleCurrency and getViewingCurrency agree on which lottery the menu shows. Item names and lore
 * pass through replacePlaceholders, which first lets LotteryManager fill in lottery values and
 * then adds the player's stats from StatsManager. The constructor loads the config, which must be
 * in place before any menu is opened.
 */
package me.ncn.Rlottery;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LotteryGUI {
    private final Main plugin;
    private FileConfiguration guiConfig;
    /**
     * Maps a player UUID to the currency name last shown; entries are never removed here, and
     * names whose session has gone are handled by openMenu and cycleCurrency.
     */
    private final Map<UUID, String> playerViewingCurrency = new ConcurrentHashMap<>();

    public LotteryGUI(Main plugin) {
        this.plugin = plugin;
        loadGuiConfig();
    }

    /**
     * Redraws only the configured items in the player's current top inventory, leaving filler and
     * other slots as they are; it does not check that the open inventory is this menu.
     */
    public void updateInventory(Player player, String currency) {
        if (player.getOpenInventory() == null || player.getOpenInventory().getTopInventory() == null) return;
        Inventory inv = player.getOpenInventory().getTopInventory();

        ConfigurationSection itemsSection = guiConfig.getConfigurationSection("lottery-menu.items");
        if (itemsSection == null) return;

        for (String key : itemsSection.getKeys(false)) {
            ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
            if (itemSection == null) continue;

            // The default of -1 makes items without a slot be skipped here, unlike openInventory,
            // which defaults to slot 0.
            int slot = itemSection.getInt("slot", -1);
            if (slot < 0 || slot >= inv.getSize()) continue;

            inv.setItem(slot, buildGuiItem(itemSection, player, currency));
        }
    }

    /**
     * The file on disk is created from the bundled copy the first time, then loaded.
     */
    public void loadGuiConfig() {
        File guiFile = new File(plugin.getDataFolder(), "gui.yml");
        if (!guiFile.exists()) {
            plugin.saveResource("gui.yml", false);
        }
        this.guiConfig = YamlConfiguration.loadConfiguration(guiFile);

        // The bundled file is opened once; loadConfiguration reads the stream and closes it.
        InputStream bundled = plugin.getResource("gui.yml");
        if (bundled != null) {
            InputStreamReader reader = new InputStreamReader(
                    bundled, StandardCharsets.UTF_8);
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(reader);
            // With the bundled YAML set as defaults, keys missing from the file on disk fall back
            // to the bundled values in later get calls.
            guiConfig.setDefaults(defaults);
        }
    }

    public void openMenu(Player player) {
        String currency = playerViewingCurrency.get(player.getUniqueId());
        List<String> available = plugin.getLotteryManager().getCurrencyNames();

        if (available.isEmpty()) {
            player.sendMessage(ColorUtil.colorize("&cNo active lottery sessions available."));
            return;
        }

        // A remembered currency that no longer has a session, or no remembered currency at all, is
        // replaced by the first name in the list and stored.
        if (currency == null || !available.contains(currency)) {
            currency = available.get(0);
            playerViewingCurrency.put(player.getUniqueId(), currency);
        }

        openInventory(player, currency);
    }

    public void openCurrencyMenu(Player player, String currency) {
        List<String> available = plugin.getLotteryManager().getCurrencyNames();

        if (!available.contains(currency)) {
            player.sendMessage(ColorUtil.colorize("&cCurrency not found."));
            return;
        }

        playerViewingCurrency.put(player.getUniqueId(), currency);
        openInventory(player, currency);
    }

    private void openInventory(Player player, String currency) {
        ConfigurationSection menuSection = guiConfig.getConfigurationSection("lottery-menu");
        if (menuSection == null) {
            player.sendMessage(ColorUtil.colorize("&cError: gui.yml is misconfigured!"));
            return;
        }

        String title = ColorUtil.colorize(menuSection.getString("title", "&8Lottery"));
        // Bukkit expects chest sizes that are a multiple of 9; the default 27 is three rows.
        int size = menuSection.getInt("size", 27);
        Inventory inv = Bukkit.createInventory(null, size, title);

        // Filler goes into every slot first, so the configured items placed below overwrite only
        // their own slots.
        if (menuSection.getBoolean("filler.enabled", false)) {
            String fillerMat = menuSection.getString("filler.material", "BLACK_STAINED_GLASS_PANE");
            ItemStack filler = createFillerItem(fillerMat);
            for (int i = 0; i < size; i++) {
                inv.setItem(i, filler);
            }
        }

        ConfigurationSection itemsSection = menuSection.getConfigurationSection("items");
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
                if (itemSection == null) continue;

                ItemStack item = buildGuiItem(itemSection, player, currency);
                // A missing slot defaults to 0, so an item without a slot lands in the top-left
                // corner; out-of-range slots are dropped.
                int slot = itemSection.getInt("slot", 0);
                if (slot >= 0 && slot < size) {
                    inv.setItem(slot, item);
                }
            }
        }

        player.openInventory(inv);
    }

    public void cycleCurrency(Player player) {
        List<String> currencies = plugin.getLotteryManager().getCurrencyNames();
        // With one currency or none there is nothing to switch to.
        if (currencies.size() <= 1) return;

        String current = playerViewingCurrency.getOrDefault(player.getUniqueId(), currencies.get(0));
        // If the stored name is gone, indexOf returns -1 and the result is 0; with [A, B, C] and
        // current C the index is (2 + 1) % 3 = 0, wrapping to A.
        int nextIdx = (currencies.indexOf(current) + 1) % currencies.size();
        playerViewingCurrency.put(player.getUniqueId(), currencies.get(nextIdx));

        // openMenu reopens the menu with the newly stored currency.
        openMenu(player);
    }

    public String getViewingCurrency(Player player) {
        List<String> currencies = plugin.getLotteryManager().getCurrencyNames();
        // With no sessions a fixed "Money" name is returned instead of reading the map.
        if (currencies.isEmpty()) return "Money";
        return playerViewingCurrency.getOrDefault(player.getUniqueId(), currencies.get(0));
    }

    private ItemStack buildGuiItem(ConfigurationSection section, Player player, String currency) {
        String matName = section.getString("material", "STONE");
        Material material;
        try {
            // An unknown or misspelled material name falls back to STONE rather than failing the
            // whole menu.
            material = Material.valueOf(matName.toUpperCase());
        } catch (IllegalArgumentException e) {
            material = Material.STONE;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Materials such as AIR have no meta; those items are returned without name or lore.
        if (meta == null) return item;

        String name = section.getString("name", "");
        name = replacePlaceholders(name, player, currency);
        meta.setDisplayName(ColorUtil.colorize(name));

        List<String> rawLore = section.getStringList("lore");
        List<String> lore = new ArrayList<>();
        for (String line : rawLore) {
            line = replacePlaceholders(line, player, currency);
            lore.add(ColorUtil.colorize(line));
        }
        // Lore is always set, so an item with no lore key ends up with an empty lore list.
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createFillerItem(String matName) {
        Material material;
        try {
            material = Material.valueOf(matName.toUpperCase());
        } catch (IllegalArgumentException e) {
            material = Material.BLACK_STAINED_GLASS_PANE;
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // A single space as display name hides the item's default name on hover.
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    public String getMenuTitle() {
        String title = guiConfig.getString("lottery-menu.title", "&8Lottery");
        return ColorUtil.colorize(title);
    }

    /**
     * Returns the configured slot of the named item, or the fixed default when the key is absent.
     */
    public int getPurchaseSlot() {
        return guiConfig.getInt("lottery-menu.items.purchase-ticket.slot", 11);
    }

    public int getRefreshSlot() {
        return guiConfig.getInt("lottery-menu.items.refresh.slot", 33);
    }

    public int getJackpotInfoSlot() {
        return guiConfig.getInt("lottery-menu.items.jackpot-info.slot", 13);
    }

    public FileConfiguration getGuiConfig() { return this.guiConfig; }

    private String replacePlaceholders(String text, Player player, String currency) {
        if (text == null) return "";
        // Lottery-wide placeholders are filled first, then the player's stats for the shown
        // currency.
        text = plugin.getLotteryManager().replacePlaceholders(text, player, currency);

        StatsManager sm = plugin.getStatsManager();
        UUID uuid = player.getUniqueId();
        double netProfit = sm.getNetProfit(currency, uuid);
        // The sign is added by hand and the absolute value is formatted, so a net profit of -250
        // becomes "-250" with "&c", and 1200 becomes "+1,200" with the hex green.
        String profitColor = netProfit >= 0 ? "&#00fc88" : "&c";
        String profitSign = netProfit >= 0 ? "+" : "-";
        String profitFormatted = profitSign + plugin.getLotteryManager().getFormatter().format(Math.abs(netProfit));

        text = text.replace("%wins%", String.valueOf(sm.getWins(currency, uuid)))
                .replace("%losses%", String.valueOf(sm.getLosses(currency, uuid)))
                .replace("%win_rate%", sm.getWinRate(currency, uuid))
                .replace("%total_won%", plugin.getLotteryManager().getFormatter().format(sm.getTotalWon(currency, uuid)))
                .replace("%total_spent%", plugin.getLotteryManager().getFormatter().format(sm.getTotalSpent(currency, uuid)))
                .replace("%net_profit%", profitFormatted)
                .replace("%profit_color%", profitColor)
                .replace("%tickets_bought%", String.valueOf(sm.getTicketsBought(currency, uuid)));

        return text;
    }
}
