/*
 * Builds the lottery chest menu from gui.yml and remembers which currency each player's menu is
 * showing. The constructor runs loadGuiConfig, so a configuration is in place before openMenu is
 * called. openMenu can fill every slot with a filler item, then places each configured item built
 * by buildGuiItem, whose name and lore pass through replacePlaceholders for lottery values and
 * per-currency stats. cycleCurrency moves the player's stored currency forward and reopens the
 * menu, and the slot getters read the same config paths that the item definitions use.
 */
package me.ncn.Rlottery;

import java.io.File;
import java.nio.charset.StandardCharsets;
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

public class GuiManager {
    private final Main plugin;
    private FileConfiguration guiConfig;
    /**
     * Maps each player UUID to the currency their menu shows. openMenu and cycleCurrency fill it,
     * and getViewingCurrency falls back to the first currency name when a player has no entry.
     */
    private final Map<UUID, String> playerViewingCurrency = new ConcurrentHashMap<>();

    public GuiManager(Main plugin) {
        this.plugin = plugin;
        loadGuiConfig();
    }

    public void loadGuiConfig() {
        File guiFile = new File(plugin.getDataFolder(), "gui.yml");
        // saveResource copies the bundled gui.yml only when no file exists yet, so edits made on
        // disk survive later reloads.
        if (!guiFile.exists()) plugin.saveResource("gui.yml", false);
        guiConfig = YamlConfiguration.loadConfiguration(guiFile);
        java.io.InputStreamReader reader = new java.io.InputStreamReader(plugin.getResource("gui.yml"), StandardCharsets.UTF_8);
        FileConfiguration defaults = YamlConfiguration.loadConfiguration(reader);
        // The gui.yml bundled with the plugin is attached as the defaults of the copy loaded from
        // disk.
        guiConfig.setDefaults(defaults);
    }

    public void openMenu(Player player) {
        // A player with no stored choice starts on the first currency name, which assumes the
        // lottery manager lists at least one currency.
        if (!playerViewingCurrency.containsKey(player.getUniqueId())) {
            String first = plugin.getLotteryManager().getCurrencyNames().get(0);
            playerViewingCurrency.put(player.getUniqueId(), first);
        }
        String currency = playerViewingCurrency.get(player.getUniqueId());
        ConfigurationSection menuSection = guiConfig.getConfigurationSection("lottery-menu");
        if (menuSection == null) { player.sendMessage(ColorUtil.colorize("&cError: gui.yml is misconfigured!")); return; }

        String title = ColorUtil.colorize(menuSection.getString("title", "&8Lottery"));
        int size = menuSection.getInt("size", 27);
        Inventory inv = Bukkit.createInventory(null, size, title);

        // Filler goes into every slot first, so the configured items placed afterwards overwrite
        // it.
        if (menuSection.getBoolean("filler.enabled", false)) {
            String fillerMat = menuSection.getString("filler.material", "BLACK_STAINED_GLASS_PANE");
            ItemStack filler = createFillerItem(fillerMat);
            for (int i = 0; i < size; i++) inv.setItem(i, filler);
        }

        ConfigurationSection itemsSection = menuSection.getConfigurationSection("items");
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
                if (itemSection == null) continue;
                ItemStack item = buildGuiItem(itemSection, player, currency);
                // Slots outside 0..size-1 are skipped, and a missing slot key means slot 0. When
                // two items share a slot, the key iterated later wins.
                int slot = itemSection.getInt("slot", 0);
                if (slot >= 0 && slot < size) inv.setItem(slot, item);
            }
        }
        player.openInventory(inv);
    }

    public void cycleCurrency(Player player) {
        java.util.List<String> currencies = plugin.getLotteryManager().getCurrencyNames();
        // With one currency or none there is nothing to cycle, so the menu is not reopened.
        if (currencies.size() <= 1) return;
        String current = playerViewingCurrency.getOrDefault(player.getUniqueId(), currencies.get(0));
        // indexOf returns -1 for a currency that is no longer listed, which gives index 0. With
        // [A, B, C] and current C, (2+1)%3 = 0 wraps back to A.
        int nextIdx = (currencies.indexOf(current) + 1) % currencies.size();
        playerViewingCurrency.put(player.getUniqueId(), currencies.get(nextIdx));
        openMenu(player);
    }

    public String getViewingCurrency(Player player) {
        return playerViewingCurrency.getOrDefault(player.getUniqueId(),
            plugin.getLotteryManager().getCurrencyNames().get(0));
    }

    private ItemStack buildGuiItem(ConfigurationSection section, Player player, String currency) {
        String matName = section.getString("material", "STONE");
        Material material;
        // An unknown material name falls back to STONE instead of breaking the whole menu.
        try { material = Material.valueOf(matName.toUpperCase()); } catch (IllegalArgumentException e) { material = Material.STONE; }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // A material without item meta is returned bare, with no name or lore.
        if (meta == null) return item;

        String name = section.getString("name", "");
        // Placeholders are replaced before colorizing, so inserted values such as %profit_color%
        // turn into real colour codes.
        name = replacePlaceholders(name, player, currency);
        meta.setDisplayName(ColorUtil.colorize(name));

        java.util.List<String> rawLore = section.getStringList("lore");
        java.util.List<String> lore = new java.util.ArrayList<>();
        for (String line : rawLore) {
            line = replacePlaceholders(line, player, currency);
            lore.add(ColorUtil.colorize(line));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createFillerItem(String matName) {
        Material material;
        try { material = Material.valueOf(matName.toUpperCase()); } catch (IllegalArgumentException e) { material = Material.BLACK_STAINED_GLASS_PANE; }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) { meta.setDisplayName(" "); item.setItemMeta(meta); }
        return item;
    }

    public String getMenuTitle() {
        String title = guiConfig.getString("lottery-menu.title", "&8Lottery");
        return ColorUtil.colorize(title);
    }

    public int getPurchaseSlot() {
        // The default of 11 applies only when the key is missing. openMenu's own fallback for that
        // item's slot is 0, so the two can disagree.
        return guiConfig.getInt("lottery-menu.items.purchase-ticket.slot", 11);
    }

    public int getRefreshSlot() {
        return guiConfig.getInt("lottery-menu.items.refresh.slot", 33);
    }

    public int getJackpotInfoSlot() {
        return guiConfig.getInt("lottery-menu.items.jackpot-info.slot", 13);
    }

    public FileConfiguration getGuiConfig() { return guiConfig; }

    /**
     * Applies the lottery manager's placeholders first, then fills this player's per-currency
     * stats from StatsManager.
     */
    private String replacePlaceholders(String text, Player player, String currency) {
        if (text == null) return "";
        text = plugin.getLotteryManager().replacePlaceholders(text, player, currency);
        StatsManager sm = plugin.getStatsManager();
        UUID uuid = player.getUniqueId();
        double netProfit = sm.getNetProfit(currency, uuid);
        // Zero counts as profit. The number is formatted from its absolute value, so a loss of 12
        // shows in &c with no sign, while a gain of 12 shows as + followed by the formatted 12 in
        // the hex colour.
        String profitColor = netProfit >= 0 ? "&#00fc88" : "&c";
        String profitSign = netProfit >= 0 ? "+" : "";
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
