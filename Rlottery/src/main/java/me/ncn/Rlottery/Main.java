/*
 * Entry point of the lottery plugin. On enable it copies the bundled YAML files into the data
 * folder when they are absent and loads the messages and currency files with the bundled copies
 * attached as defaults. It then builds the managers in a fixed order, and disables itself if no
 * currency is active. Otherwise it starts the timer, registers the command, tab completer and
 * listeners, prints a console banner and hooks PlaceholderAPI when present. Getters hand out the
 * managers, msg and its variants fill currency placeholders into colored text, and reload and
 * onDisable unwind the same pieces.
 */
package me.ncn.Rlottery;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import me.ncn.Rlottery.commands.LotteryCommand;
import me.ncn.Rlottery.commands.LotteryTabCompleter;
import me.ncn.Rlottery.database.DatabaseManager;
import me.ncn.Rlottery.economy.CurrencyManager;
import me.ncn.Rlottery.economy.LotteryCurrency;
import me.ncn.Rlottery.listeners.GuiListener;
import me.ncn.Rlottery.listeners.PlayerListener;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Assigned in onEnable. The fields from statsManager onward stay null when enabling stops
     * early for lack of currencies, which is why onDisable checks each one.
     */
    private LotteryManager lotteryManager;
    private LotteryGUI lotteryGUI;
    private StatsManager statsManager;
    private CurrencyManager currencyManager;
    private BlockManager blockManager;
    private LotteryTimer lotteryTimer;
    private DatabaseManager databaseManager;
    private FileConfiguration messagesConfig;
    private FileConfiguration currencyConfig;
    private WebhookManager webhookManager;
    private LogManager logManager;

    public FileConfiguration getCurrencyConfig() {
        return currencyConfig;
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    @Override
    public void onEnable() {
        // Bundled defaults are written only where the data folder has no file yet, so user edits
        // are never overwritten at startup.
        saveDefaultConfig();
        saveResourceIfMissing("gui.yml");
        saveResourceIfMissing("messages.yml");
        saveResourceIfMissing("currencies.yml");
        saveResourceIfMissing("webhook.yml");

        // logManager is created before anything can log through it. The two YAML files are loaded
        // before the database, currency and webhook managers are built, so getCurrencyConfig and
        // getMessagesConfig already return loaded configurations while those constructors run.
        logManager = new LogManager(this);
        loadMessages();
        loadCurrencyConfig();
        databaseManager = new DatabaseManager(this);
        currencyManager = new CurrencyManager(this);
        webhookManager = new WebhookManager(this);

        // Without at least one active currency the plugin disables itself and returns. The stats,
        // lottery, GUI, timer and block managers stay null, and no command or listener is
        // registered.
        if (currencyManager.getActiveCurrencies().isEmpty()) {
            getLogger().severe("No economy providers found! Disabling...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        statsManager = new StatsManager(this);
        // Construction and init are separate steps; reload repeats only the init call on this same
        // instance.
        lotteryManager = new LotteryManager(this);
        lotteryManager.init();

        // Loads stats for players who were already connected when the plugin enabled, since they
        // are not joining now.
        for (Player player : Bukkit.getOnlinePlayers()) {
            getStatsManager().loadStats(player.getUniqueId());
        }

        lotteryGUI = new LotteryGUI(this);
        // The timer starts only after the GUI and lottery manager exist. blockManager is created
        // here so the same instance can be registered as an event listener below.
        lotteryTimer = new LotteryTimer(this);
        lotteryTimer.start();
        blockManager = new BlockManager(this);

        getCommand("lottery").setExecutor(new LotteryCommand(this));
        getCommand("lottery").setTabCompleter(new LotteryTabCompleter(this));
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(blockManager, this);

        printBanner();
        // The currency named is whichever comes first when iterating getCurrencyNames; an empty
        // set prints none.
        logManager.logPlugin("Plugin enabled. Active currency: " + (currencyManager.getCurrencyNames().isEmpty() ? "none" : currencyManager.getCurrencyNames().iterator().next()));

        // The expansion class extends a PlaceholderAPI type, so it is only instantiated after
        // confirming that plugin is loaded.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new RiftLotteryExpansion(this).register();
            getLogger().info("PlaceholderAPI hooked! Placeholders registered.");
        }
    }

    /**
     * Every step is null-checked because onEnable may have returned early. The repeating timer is
     * stopped before lottery data is saved, and the database is closed last, after everything else
     * has shut down.
     */
    @Override
    public void onDisable() {
        if (lotteryTimer != null) lotteryTimer.stop();
        if (lotteryManager != null) {
            lotteryManager.saveData();
            lotteryManager.stopDrawTimer();
        }
        if (blockManager != null) blockManager.clearHolograms();
        if (databaseManager != null) databaseManager.close();
        getLogger().info("RiftLottery disabled. Data saved.");
    }

    /**
     * Writes a colored startup summary to the console: plugin version and authors, a line for
     * Vault or Essentials only when each is installed, hooked economy providers, and the server
     * software and version.
     */
    private void printBanner() {
        String version = getDescription().getVersion();
        String authors = String.join(", ", getDescription().getAuthors());
        String software = getServer().getName();
        String serverVersion = getServer().getVersion();
        String color = "&#25FF81";

        ConsoleCommandSender console = getServer().getConsoleSender();

        console.sendMessage(ColorUtil.colorize(" "));

        console.sendMessage(ColorUtil.colorize(color + "&lRIFT LOTTERY"));
        console.sendMessage(ColorUtil.colorize(" "));

        console.sendMessage(ColorUtil.colorize(color + "Plugin Information:"));
        console.sendMessage(ColorUtil.colorize(color + " • &fVersion: " + color + version));
        console.sendMessage(ColorUtil.colorize(color + " • &fAuthors: " + color + authors));
        console.sendMessage(ColorUtil.colorize(" "));

        console.sendMessage(ColorUtil.colorize(color + "Plugin Dependencies:"));

        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            console.sendMessage(ColorUtil.colorize(color + " • &fVault: &aFound"));
        }
        if (Bukkit.getPluginManager().getPlugin("Essentials") != null) {
            console.sendMessage(ColorUtil.colorize(color + " • &fEssentialsX: &aFound"));
        }

        console.sendMessage(ColorUtil.colorize(" "));

        // hasHooks makes the Economy Hooks header appear once, before the first entry whose status
        // is HOOKED. The trailing blank line is added only if some entry was printed, and with no
        // hooked entries the whole block is skipped.
        boolean hasHooks = false;
        for (Map.Entry<String, CurrencyManager.HookStatus> entry : currencyManager.getHookStatuses().entrySet()) {
            if (entry.getValue() != CurrencyManager.HookStatus.HOOKED) continue;
            if (!hasHooks) {
                console.sendMessage(ColorUtil.colorize(color + "Economy Hooks:"));
                hasHooks = true;
            }
            console.sendMessage(ColorUtil.colorize(color + " • &f" + entry.getKey() + " " + entry.getValue().getDisplay()));
        }
        if (hasHooks) console.sendMessage(ColorUtil.colorize(" "));

        console.sendMessage(ColorUtil.colorize(color + "Server Information:"));
        console.sendMessage(ColorUtil.colorize(color + " • &fSoftware: " + color + software));
        console.sendMessage(ColorUtil.colorize(color + " • &fVersion: " + color + serverVersion));

        console.sendMessage(ColorUtil.colorize(" "));
    }

    /**
     * Ensures messages.yml exists and parses, then loads it. A trial parse into a throwaway
     * configuration detects broken YAML. In that case the file is renamed to messages.yml.broken,
     * replacing any earlier backup, and the bundled file is written under the original name. Other
     * exceptions during the trial, such as I/O errors, are swallowed, and loading continues with
     * the file as it is.
     */
    private void loadMessages() {
        File msgFile = new File(getDataFolder(), "messages.yml");
        if (!msgFile.exists()) {
            // Also covers a file deleted after startup, since reload calls this method again.
            saveResourceIfMissing("messages.yml");
        } else {
            try {
                YamlConfiguration testConfig = new YamlConfiguration();
                testConfig.load(msgFile);
            } catch (InvalidConfigurationException e) {
                getLogger().severe("Your messages.yml has invalid YAML syntax! Backing up to messages.yml.broken and regenerating a fresh one.");
                File backupFile = new File(getDataFolder(), "messages.yml.broken");
                if (backupFile.exists()) backupFile.delete();
                msgFile.renameTo(backupFile);
                saveResource("messages.yml", true);
            } catch (Exception ignored) {
            }
        }

        // Reads the file at this path, which by now is either the user's parseable file or the
        // freshly restored bundled copy.
        messagesConfig = YamlConfiguration.loadConfiguration(msgFile);

        // The bundled copy is attached as the configuration's defaults. A read error only logs a
        // warning and leaves messagesConfig without defaults.
        try (InputStream bundled = getResource("messages.yml")) {
            if (bundled != null) {
                YamlConfiguration defaults = new YamlConfiguration();
                defaults.loadFromString(new String(bundled.readAllBytes(), StandardCharsets.UTF_8));
                messagesConfig.setDefaults(defaults);
            }
        } catch (Exception e) {
            getLogger().warning("Could not load default messages.yml: " + e.getMessage());
        }
    }

    /**
     * Same check, backup and default-attaching sequence as loadMessages, applied to currencies.yml
     * and stored in currencyConfig.
     */
    private void loadCurrencyConfig() {
        File currencyFile = new File(getDataFolder(), "currencies.yml");
        if (!currencyFile.exists()) {
            saveResourceIfMissing("currencies.yml");
        } else {
            try {
                YamlConfiguration testConfig = new YamlConfiguration();
                testConfig.load(currencyFile);
            } catch (InvalidConfigurationException e) {
                getLogger().severe("Your currencies.yml has invalid YAML syntax! Backing up to currencies.yml.broken and regenerating a fresh one.");
                File backupFile = new File(getDataFolder(), "currencies.yml.broken");
                if (backupFile.exists()) backupFile.delete();
                currencyFile.renameTo(backupFile);
                saveResource("currencies.yml", true);
            } catch (Exception ignored) {
            }
        }

        currencyConfig = YamlConfiguration.loadConfiguration(currencyFile);

        try (InputStream bundled = getResource("currencies.yml")) {
            if (bundled != null) {
                YamlConfiguration defaults = new YamlConfiguration();
                defaults.loadFromString(new String(bundled.readAllBytes(), StandardCharsets.UTF_8));
                currencyConfig.setDefaults(defaults);
            }
        } catch (Exception e) {
            getLogger().warning("Could not load default currencies.yml: " + e.getMessage());
        }
    }

    /**
     * Uses the currency key chosen by getDefaultCurrencyKey.
     */
    public String msg(String key) {
        return msg(key, getDefaultCurrencyKey());
    }

    /**
     * Builds the prefix plus the message, both read from messages.yml with built-in fallbacks. It
     * then fills %currency% with the display name and %symbol% with the symbol, and colorizes the
     * whole string. For an unknown currency key the raw key becomes the name and the symbol is
     * empty. For example, 'Pot: %symbol%100 %currency%' with an unregistered key Gems becomes
     * 'Pot: 100 Gems' after the prefix.
     */
    public String msg(String key, String currencyKey) {
        String prefix = messagesConfig.getString("prefix", "&#25FF81&lLOTTERY &8» &r");
        // A missing key yields visible text naming the key instead of null, so gaps in
        // messages.yml show up in chat.
        String message = messagesConfig.getString(key, "&cMissing message: " + key);

        LotteryCurrency currency = currencyManager.getCurrency(currencyKey);
        String displayName = currency != null ? currency.getDisplayName() : currencyKey;
        String symbol = currency != null ? currency.getSymbol() : "";

        message = message.replace("%currency%", displayName);
        message = message.replace("%symbol%", symbol);
        return ColorUtil.colorize(prefix + message);
    }

    /**
     * Colorizes arbitrary text with no prefix and no placeholder substitution.
     */
    public String msgRaw(String text) {
        return ColorUtil.colorize(text);
    }

    public String msgNoPrefix(String key) {
        return msgNoPrefix(key, getDefaultCurrencyKey());
    }

    /**
     * Same substitution as msg but without the prefix. A missing key returns an empty string
     * rather than an error text.
     */
    public String msgNoPrefix(String key, String currencyKey) {
        String message = messagesConfig.getString(key, "");

        LotteryCurrency currency = currencyManager.getCurrency(currencyKey);
        String displayName = currency != null ? currency.getDisplayName() : currencyKey;
        String symbol = currency != null ? currency.getSymbol() : "";

        message = message.replace("%currency%", displayName);
        message = message.replace("%symbol%", symbol);
        return ColorUtil.colorize(message);
    }

    /**
     * Picks a currency key in three steps. It takes the first name from the currency manager when
     * that manager exists and has names. Otherwise it takes the first key under the currencies
     * section of currencies.yml, and failing that the literal Money. The second step covers calls
     * made before the currency manager is built, or when it has no names.
     */
    private String getDefaultCurrencyKey() {
        if (currencyManager != null && !currencyManager.getCurrencyNames().isEmpty()) {
            return currencyManager.getCurrencyNames().iterator().next();
        }
        ConfigurationSection section = getCurrencyConfig().getConfigurationSection("currencies");
        if (section != null && !section.getKeys(false).isEmpty()) {
            return section.getKeys(false).iterator().next();
        }
        return "Money";
    }

    /**
     * Rereads all configuration in place and restarts scheduling. The timer is stopped first so it
     * cannot tick while managers are reinitialized. The config files are reread before the
     * currency manager, webhook manager and GUI are reloaded, and the draw timer is stopped before
     * init runs again. Those managers are used without null checks, so this needs onEnable to have
     * finished.
     */
    public void reload() {
        if (lotteryTimer != null) lotteryTimer.stop();

        reloadConfig();
        loadMessages();

        loadCurrencyConfig();
        currencyManager.reload();
        webhookManager.reloadConfig();
        lotteryGUI.loadGuiConfig();

        lotteryManager.stopDrawTimer();
        lotteryManager.init();
        // Stats for online players are reloaded after the lottery manager reinitializes, following
        // the same order as onEnable.
        for (Player player : Bukkit.getOnlinePlayers()) {
            getStatsManager().loadStats(player.getUniqueId());
        }

        if (lotteryTimer != null) lotteryTimer.start();
        logManager.logPlugin("Plugin reloaded.");
    }

    /**
     * Copies a bundled resource into the data folder only when no file exists at that path.
     * saveResource also gets replace=false, so an existing file is never overwritten.
     */
    public void saveResourceIfMissing(String resource) {
        File file = new File(getDataFolder(), resource);
        if (!file.exists()) {
            saveResource(resource, false);
        }
    }

    public LotteryManager getLotteryManager() { return lotteryManager; }
    public LotteryGUI getLotteryGUI() { return lotteryGUI; }
    public StatsManager getStatsManager() { return statsManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public CurrencyManager getCurrencyManager() { return currencyManager; }
    public BlockManager getBlockManager() { return blockManager; }
    public WebhookManager getWebhookManager() { return webhookManager; }
    public LogManager getLogManager() { return logManager; }
}
