/*
 * Records which of a fixed list of server plugins are installed and enabled, then selects one
 * currency from the currency configuration and turns it into a LotteryCurrency. The constructor
 * calls reload, which refreshes the hook map and then rebuilds the currency map, so both are
 * filled before the object is used. The currency name comes from the currency config, then the
 * main config, then the first entry marked register: true. loadSingleCurrency looks for that name
 * under placeholder-currencies before currencies and stops at the first match, taking the provider
 * from PlaceholderProvider or the createProvider switch and the display fields from config or
 * per-key default tables.
 */
package me.ncn.Rlottery.economy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.ncn.Rlottery.ColorUtil;
import me.ncn.Rlottery.Main;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class CurrencyManager {

    private final Main plugin;
    /**
     * Insertion-ordered map of loaded currencies, keyed by the config key's own spelling.
     * setupCurrencies clears it and loadSingleCurrency adds at most one entry before returning, so
     * after a reload it holds zero or one currency.
     */
    private final Map<String, LotteryCurrency> activeCurrencies = new LinkedHashMap<>();
    /**
     * Maps each label to HOOKED or NOT_FOUND; as a LinkedHashMap it iterates in the order
     * checkAllHooks puts the labels, which is the order a caller of getHookStatuses sees.
     */
    private final Map<String, HookStatus> hookStatus = new LinkedHashMap<>();

    /**
     * Calls reload at once, so plugin must already be able to return its currency config and main
     * config when this runs; a null currency config only logs a warning and leaves no currency
     * loaded.
     */
    public CurrencyManager(Main plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Hooks are refreshed first, but setupCurrencies does not read hookStatus; each provider
        // decides for itself through isAvailable whether it can be used.
        checkAllHooks();
        setupCurrencies();
    }

    // ========== HOOK CHECKING ==========
    private void checkAllHooks() {
    	 // Clearing before the puts keeps the map limited to the labels below, with its iteration
    	 // order equal to the put order on every reload.
    	 hookStatus.clear();
         hookStatus.put("Vault", checkPlugin("Vault") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("PlayerPoints", checkPlugin("PlayerPoints") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("TokenManager", checkPlugin("TokenManager") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("BeastTokens", checkPlugin("BeastTokens") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("SuperMobCoins", checkPlugin("SuperMobCoins") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("TheOnlyMobCoins", checkPlugin("TheOnlyMobCoins") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("AxMobCoins", checkPlugin("AxMobCoins") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("RivalHarvesterHoes", checkPlugin("RivalHarvesterHoes") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("RivalCredits", checkPlugin("RivalCredits") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("RoyaleEconomy", checkPlugin("RoyaleEconomy") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("Kingdoms", checkPlugin("Kingdoms") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("AxQuestBoard", checkPlugin("AxQuestBoard") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("CoinsEngine", checkPlugin("CoinsEngine") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("EcoBits", checkPlugin("EcoBits") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("RedisEconomy", checkPlugin("RedisEconomy") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("UltraEconomy", checkPlugin("UltraEconomy") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("ExcellentEconomy", checkPlugin("ExcellentEconomy") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("PlaceholderAPI", checkPlugin("PlaceholderAPI") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("CoinsAPI", checkPlugin("CoinsAPI") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         // This label is tested against the plugin name "GemsEconomy", the same name tested for
         // the GemsEconomy label at the end, so both labels report the same lookup.
         hookStatus.put("GemEconomy", checkPlugin("GemsEconomy") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("BitEconomy", checkPlugin("BitEconomy") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("TheNewEconomy", checkPlugin("TheNewEconomy") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("BankSystem", checkPlugin("BankSystem") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("DiamondEconomy", checkPlugin("DiamondEconomy") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("StarCoins", checkPlugin("StarCoins") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("SkyCoins", checkPlugin("SkyCoins") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("Essentials",           checkPlugin("Essentials")   ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("CMI",                  checkPlugin("CMI")          ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("AuraSkills",           checkPlugin("AuraSkills")   ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("LevelledMobs",         checkPlugin("LevelledMobs") ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         // Either plugin name counts: the second is tried only when the first is not found, and
         // the label is HOOKED when one of them is present and enabled.
         hookStatus.put("SuperiorSkyblock",     (checkPlugin("SuperiorSkyblock") || checkPlugin("SuperiorSkyblock2")) ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("BattlePass",           checkPlugin("BattlePass")   ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("Nexo",                 checkPlugin("Nexo")         ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("Oraxen",               checkPlugin("Oraxen")       ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("ItemsAdder",           checkPlugin("ItemsAdder")   ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
         hookStatus.put("GemsEconomy",          checkPlugin("GemsEconomy")  ? HookStatus.HOOKED : HookStatus.NOT_FOUND);
    }

    private boolean checkPlugin(String name) {
        // A plugin that is installed but not enabled, for example one that failed during its own
        // startup, is reported as NOT_FOUND.
        return Bukkit.getPluginManager().getPlugin(name) != null
                && Bukkit.getPluginManager().isPluginEnabled(name);
    }

    // ========== SETUP CURRENCIES ==========
    public void setupCurrencies() {
        // Cleared before the config null check, so a missing config or an unresolved name leaves
        // the map empty and getCurrency returns null for every name.
        activeCurrencies.clear();

        FileConfiguration currencyConfig = plugin.getCurrencyConfig();
        if (currencyConfig == null) {
            plugin.getLogger().warning("No currency configuration found!");
            return;
        }

        // Determine which single currency is active.
        // Priority 1: active-currency key in currencies.yml
        String activeCurrency = currencyConfig.getString("active-currency", "").trim();

        // Priority 2: active-currency in config.yml
        if (activeCurrency.isEmpty()) {
            // Trimming here and above makes a value of only spaces count as unset, so selection
            // falls through to the next source.
            activeCurrency = plugin.getConfig().getString("settings.active-currency", "").trim();
        }

        // Priority 3: first enabled currency found in currencies.yml
        if (activeCurrency == null || activeCurrency.isEmpty()) {
            // Example: both configured names are empty, placeholder-currencies has an entry gems
            // with register: true, and currencies also has an entry with register: true; gems wins
            // because placeholder entries are scanned first.
            activeCurrency = findFirstEnabledCurrencyInConfig(currencyConfig);
        }

        // Reached only when all three sources give nothing; the method returns with no currency
        // loaded.
        if (activeCurrency == null || activeCurrency.isEmpty()) {
            plugin.getLogger().warning("No active currency specified in config.yml or enabled in currencies.yml!");
            return;
        }

        // A name taken from either config setting is loaded even if its entry lacks register:
        // true, because loadSingleCurrency never reads that flag.
        loadSingleCurrency(currencyConfig, activeCurrency);
    }

    /**
     * Scans only the direct children of each section, in their key order, and returns the first
     * key whose value is a section with register set to true, spelled as in the config. Plain
     * values and entries without the flag are skipped, and null means nothing qualified.
     */
    private String findFirstEnabledCurrencyInConfig(ConfigurationSection config) {
        // Check placeholder-currencies FIRST so PlaceholderAPI entries take priority
        ConfigurationSection placeholdersSec = config.getConfigurationSection("placeholder-currencies");
        if (placeholdersSec != null) {
            for (String key : placeholdersSec.getKeys(false)) {
                ConfigurationSection sec = placeholdersSec.getConfigurationSection(key);
                if (sec != null && sec.getBoolean("register", false)) {
                    return key;
                }
            }
        }
        // Then check regular currencies
        ConfigurationSection currenciesSec = config.getConfigurationSection("currencies");
        if (currenciesSec != null) {
            for (String key : currenciesSec.getKeys(false)) {
                ConfigurationSection sec = currenciesSec.getConfigurationSection(key);
                if (sec != null && sec.getBoolean("register", false)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * The target is matched against keys case-insensitively, but the currency is stored under the
     * key's own spelling, so target "experience" finds key "Experience" and getCurrency must then
     * be asked for "Experience".
     */
    private void loadSingleCurrency(ConfigurationSection config, String target) {

        // ==========================================
        // 1. CHECK PLACEHOLDER-CURRENCIES FIRST
        // ==========================================
        ConfigurationSection placeholdersSec = config.getConfigurationSection("placeholder-currencies");
        if (placeholdersSec != null) {
            for (String key : placeholdersSec.getKeys(false)) {
                if (!key.equalsIgnoreCase(target)) continue;

                ConfigurationSection sec = placeholdersSec.getConfigurationSection(key);
                // A matching key whose value is not a section is passed over, and the loop keeps
                // looking for another key that differs only in case.
                if (sec == null) continue;

                // Defaults here are no tax and uses-double true; standard currencies instead take
                // their uses-double default from getDefaultUsesDouble.
                double tax = sec.getDouble("tax", 0.0);
                boolean usesDouble = sec.getBoolean("uses-double", true);

                ConfigurationSection settingsSec = sec.getConfigurationSection("settings");
                // An entry without a settings section is skipped; if no other key matches, the
                // search goes on to the currencies section.
                if (settingsSec == null) continue;

                String rawPlaceholder = settingsSec.getString("raw-placeholder", "");
                String giveCmd = settingsSec.getString("give-command", "");
                String takeCmd = settingsSec.getString("take-command", "");

                // Missing placeholder or command strings reach the provider as empty strings, not
                // null.
                PlaceholderProvider provider = new PlaceholderProvider(rawPlaceholder, giveCmd, takeCmd);

                if (!provider.isAvailable()) {
                    plugin.getLogger().warning("Currency provider for '" + key + "' (PlaceholderAPI) is not available/hooked. Skipping registration.");
                    // Returning ends the whole load, so a same-named entry under currencies is not
                    // tried and no currency is registered.
                    return;
                }

                // Parse display details
                ConfigurationSection displaySec = sec.getConfigurationSection("display");
                // Values used when the display section is missing: price 1.0, min prize and max
                // jackpot 0, empty gui text and symbol, EMERALD material, no lore and the
                // uncolored key as name.
                double ticketPrice = 1.0;
                double minPrize = 0;
                double maxJackpot = 0;
                String guiFormat = "", symbol = "", material = "EMERALD";
                List<String> lore = new ArrayList<>();
                String displayName = key;

                if (displaySec != null) {
                    ticketPrice = displaySec.getDouble("ticket-price", 1.0);
                    minPrize = displaySec.getDouble("min-prize", 0);
                    maxJackpot = displaySec.getDouble("max-jackpot", 0);
                    guiFormat = ColorUtil.colorize(displaySec.getString("gui", ""));
                    symbol = ColorUtil.colorize(displaySec.getString("symbol", ""));

                    ConfigurationSection itemSec = displaySec.getConfigurationSection("item");
                    if (itemSec != null) {
                        // Upper-cased so a lower-case value such as emerald becomes EMERALD.
                        material = itemSec.getString("material", "EMERALD").toUpperCase();
                        displayName = ColorUtil.colorize(itemSec.getString("name", key));
                        List<String> rawLore = itemSec.getStringList("lore");
                        for (String l : rawLore) lore.add(ColorUtil.colorize(l));
                    }
                }

                // The trailing flag is true for placeholder currencies and false for those built
                // in the standard branch.
                LotteryCurrency currency = new LotteryCurrency(
                        key, provider, tax, usesDouble,
                        ticketPrice, minPrize, maxJackpot,
                        displayName, guiFormat, symbol, material, lore, true
                );

                activeCurrencies.put(key, currency);
                plugin.getLogger().info("Registered currency '" + key + "' using provider PLACEHOLDER");
                return; // Stop loading once we find and load the matching placeholder currency
            }
        }

        // ==========================================
        // 2. CHECK STANDARD CURRENCIES
        // ==========================================
        ConfigurationSection currenciesSec = config.getConfigurationSection("currencies");
        // Without a currencies section nothing is registered and no warning is logged.
        if (currenciesSec == null) return;

        for (String key : currenciesSec.getKeys(false)) {
            if (!key.equalsIgnoreCase(target)) continue;

            ConfigurationSection sec = currenciesSec.getConfigurationSection(key);
            if (sec == null) continue;

            // Optional sub-currency id, passed to providers that support several currencies
            String subKey = sec.getString("currency-id", null);

            // createProvider matches names case-sensitively, so the key must be spelled exactly as
            // one of its cases: a key "experience" passes the case-insensitive match above but
            // gets null here and is skipped with a warning. The currency-id value, or null when
            // absent, goes to the providers that take one.
            CurrencyProvider provider = createProvider(key, subKey);
            if (provider == null || !provider.isAvailable()) {
                plugin.getLogger().warning("Currency provider for '" + key + "' is not available/hooked. Skipping registration.");
                return; // Stop loading if the provider is invalid or unavailable
            }

            double tax = sec.getDouble("tax", 0.0);
            // Example: key "Experience" defaults uses-double to false, while an unlisted key
            // defaults to true.
            boolean usesDouble = sec.getBoolean("uses-double", getDefaultUsesDouble(key));
            // Example: "Experience" defaults to a ticket price of 30.0, while a key with no case
            // of its own gets 500.0.
            double ticketPrice = sec.getDouble("ticket-price", getDefaultTicketPrice(key));
            double minPrize = sec.getDouble("min-prize", 0);
            double maxJackpot = sec.getDouble("max-jackpot", 0);

            ConfigurationSection displaySec = sec.getConfigurationSection("display");
            // material starts at the per-key default so an item section without a material still
            // keeps it, e.g. EXPERIENCE_BOTTLE for "Experience".
            String guiFormat = "", symbol = "", material = getDefaultMaterial(key);
            List<String> lore = new ArrayList<>();
            // The raw setting, or else the key itself, is the base display name, which an item
            // name may replace.
            String displayName = sec.getString("raw", key);

            if (displaySec != null) {
                // Unlike placeholder currencies, a display section here falls back to the "%price%
                // %symbol%" format and the per-key symbol instead of empty strings.
                guiFormat = ColorUtil.colorize(displaySec.getString("gui", "%price% %symbol%"));
                symbol = ColorUtil.colorize(displaySec.getString("symbol", getDefaultSymbol(key)));

                ConfigurationSection itemSec = displaySec.getConfigurationSection("item");
                if (itemSec != null) {
                    material = itemSec.getString("material", material).toUpperCase();
                    displayName = ColorUtil.colorize(itemSec.getString("name", displayName));
                    List<String> rawLore = itemSec.getStringList("lore");
                    for (String l : rawLore) lore.add(ColorUtil.colorize(l));
                }
            } else {
                // With no display section at all, every display field gets its default and the
                // lore gets a single "Click to select!" line.
                guiFormat = ColorUtil.colorize("%price% %symbol%");
                symbol = ColorUtil.colorize(getDefaultSymbol(key));
                displayName = ColorUtil.colorize(displayName);
                lore.add(ColorUtil.colorize("&7Click to select!"));
            }

            LotteryCurrency currency = new LotteryCurrency(
                    key, provider, tax, usesDouble,
                    ticketPrice, minPrize, maxJackpot,
                    displayName, guiFormat, symbol, material, lore, false
            );

            activeCurrencies.put(key, currency);
            // The provider part of the message is the config key, since the provider was picked by
            // that same key.
            plugin.getLogger().info("Registered currency '" + key + "' using provider " + key);
            return; // Stop loading once we find and load the matching standard currency
        }
    }

    // ========== DEFAULTS ==========
    private boolean getDefaultUsesDouble(String key) {
        // Keys listed here default uses-double to false; every other key, unknown ones included,
        // defaults to true, and matching is case-sensitive.
        switch(key) {
            case "PlayerPoints": case "Experience": case "TokenManager": case "BeastTokens":
            case "SuperMobCoins": case "TheOnlyMobCoins": case "TheOnly-MobCoins":
            case "AxMobCoins": case "Kingdoms": case "KingdomsX":
            case "BattlePass": case "Nexo": case "Oraxen": case "ItemsAdder":
            case "AuraSkills": case "LevelledMobs":
            case "StarCoins": case "SkyCoins":
                return false;
            default: return true;
        }
    }

    private double getDefaultTicketPrice(String key) {
        // Only three keys have their own default price; every other key, unknown ones included,
        // gets 500.0.
        switch(key) {
            case "Experience": return 30.0;
            case "AxQuestBoard": return 10.0;
            case "PlayerPoints": return 200.0;
            default: return 500.0;
        }
    }

    private String getDefaultSymbol(String key) {
        // Unlisted keys, including some that createProvider accepts, get an empty symbol.
        switch(key) {
            case "Vault": case "Essentials": case "TheNewEconomy": case "DiamondEconomy": return "$";
            case "PlayerPoints": return "PP";
            case "Experience": return "XP";
            case "TokenManager": return "Tokens";
            case "BeastTokens": return "BT";
            case "ExcellentEconomy": case "CoinsEngine": case "CoinsAPI": case "RedisEconomy": case "RoyaleEconomy": return "Coins";
            case "GemEconomy": case "GemsEconomy": return "Gems";
            case "BitEconomy": case "EcoBits": return "Bits";
            case "UltraEconomy": case "CMI": return "Credits";
            case "StarCoins": return "Stars";
            case "SkyCoins": return "Sky Coins";
            case "BankSystem": return "Bank Coins";
            case "AuraSkills": return "Souls";
            case "LevelledMobs": return "Crystals";
            case "SuperiorSkyblock": return "Island Worth";
            case "BattlePass": return "Battle Points";
            case "Kingdoms": return "Resource Points";
            case "Nexo": return "Nexo Coins";
            case "Oraxen": return "Oraxen Coins";
            case "ItemsAdder": return "IA Coins";
            default: return "";
        }
    }

    private String getDefaultMaterial(String key) {
        // Unlisted keys fall back to EMERALD, the same material placeholder currencies default to.
        switch(key) {
            case "Vault": case "Essentials": case "TheNewEconomy": case "RoyaleEconomy":
            case "CoinsAPI": case "RedisEconomy": case "ExcellentEconomy": case "CoinsEngine":
            case "BankSystem": case "Nexo": case "Oraxen": case "ItemsAdder": return "GOLD_INGOT";
            case "PlayerPoints": case "StarCoins": case "BattlePass": return "NETHER_STAR";
            case "Experience": return "EXPERIENCE_BOTTLE";
            case "TokenManager": return "SUNFLOWER";
            case "BeastTokens": return "LIGHTNING_ROD";
            case "GemEconomy": case "GemsEconomy": return "EMERALD";
            case "BitEconomy": return "PRISMARINE_SHARD";
            case "EcoBits": return "AMETHYST_SHARD";
            case "UltraEconomy": case "CMI": return "PAPER";
            case "SkyCoins": return "QUARTZ";
            case "DiamondEconomy": return "DIAMOND";
            case "AuraSkills": return "SOUL_LANTERN";
            case "LevelledMobs": return "AMETHYST_CRYSTAL_CLUSTER";
            case "SuperiorSkyblock": return "BEACON";
            case "Kingdoms": return "TOTEM_OF_UNDYING";
            default: return "EMERALD";
        }
    }

    // ========== PROVIDER FACTORY ==========
    private CurrencyProvider createProvider(String name, String subKey) {
        // Any Exception thrown by a provider constructor is logged with the name and turned into
        // null, which loadSingleCurrency treats like an unknown name.
        try {
            switch (name) {
                case "Vault":               return new VaultProvider();
                case "PlayerPoints":        return new PlayerPointsProvider();
                case "Experience":          return new ExperienceProvider();
                case "TokenManager":        return new TokenManagerProvider();
                case "BeastTokens":         return new BeastTokensProvider();
                case "SuperMobCoins":       return new SuperMobCoinsProvider();
                case "TheOnlyMobCoins":
                // Both spellings create the same provider type.
                case "TheOnly-MobCoins":    return new TheOnlyMobCoinsProvider();
                case "AxMobCoins":          return new AxMobCoinsProvider();
                case "RivalHarvesterHoes":  return new RivalHarvesterHoesProvider();
                case "RivalCredits":        return new RivalCreditsProvider();
                case "RoyaleEconomy":       return new RoyaleEconomyProvider();

                case "KingdomsX":
                // Both names create the same provider type.
                case "Kingdoms":            return new KingdomsXProvider();

                case "AxQuestBoard":        return new AxQuestBoardProvider();
                // subKey is passed as given and is null when currency-id is absent.
                case "CoinsEngine":         return new CoinsEngineProvider(subKey);
                case "EcoBits":             return new EcoBitsProvider(subKey);
                case "RedisEconomy":        return new RedisEconomyProvider(subKey);
                case "UltraEconomy":        return new UltraEconomyProvider(subKey);
                // This provider always gets a non-null id, "money" when currency-id is absent.
                case "ExcellentEconomy":    return new ExcellentEconomyProvider(subKey != null ? subKey : "money");
                case "CoinsAPI":            return new CoinsAPIProvider();
                case "GemEconomy":
                case "GemsEconomy":         return new GemsEconomyProvider(subKey);
                case "BitEconomy":          return new BitEconomyProvider();
                case "TheNewEconomy":       return new TheNewEconomyProvider();
                case "BankSystem":          return new BankSystemProvider();
                case "DiamondEconomy":      return new DiamondEconomyProvider();
                case "StarCoins":           return new StarCoinsProvider();
                case "SkyCoins":            return new SkyCoinsProvider();

                case "Essentials":          return new EssentialsProvider();
                case "CMI":                 return new CMIProvider();
                case "AuraSkills":          return new AuraSkillsProvider();
                case "LevelledMobs":        return new LevelledMobsProvider();
                case "SuperiorSkyblock":    return new SuperiorSkyblockProvider();
                case "BattlePass":          return new BattlePassProvider();
                case "Nexo":                return new NexoProvider(subKey);
                case "Oraxen":              return new OraxenProvider(subKey);
                case "ItemsAdder":          return new ItemsAdderProvider(subKey);

                // Unknown names yield null, and loadSingleCurrency then skips registration with a
                // warning.
                default: return null;
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error creating provider for " + name + ": " + e.getMessage());
            return null;
        }
    }

    // ========== GETTERS ==========
    public Map<String, HookStatus> getHookStatuses() {
        // Read-only view over the live map, so it shows the statuses of the latest reload but
        // cannot be changed through it.
        return Collections.unmodifiableMap(hookStatus);
    }

    public LotteryCurrency getCurrency(String name) {
        // Exact-case lookup by the config key's spelling; returns null when that currency is not
        // loaded.
        return activeCurrencies.get(name);
    }

    public Set<String> getCurrencyNames() {
        // The live key set of the map, so it changes on reload.
        return activeCurrencies.keySet();
    }

    public Map<String, LotteryCurrency> getActiveCurrencies() {
        // Returns the internal map itself, so it reflects later reloads and any change a caller
        // makes to it.
        return activeCurrencies;
    }

    // ========== HOOK STATUS ENUM ==========
    public enum HookStatus {
        /**
         * Each constant carries a label with ampersand color codes, which getDisplay returns as
         * stored.
         */
        HOOKED("&a(Hooked)"),
        NOT_FOUND("&c(Not Found)");

        private final String display;

        HookStatus(String display) {
            this.display = display;
        }

        public String getDisplay() {
            return display;
        }
    }
}
