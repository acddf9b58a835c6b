package me.ncn.Rlottery;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.ncn.Rlottery.commands.LotteryCommand;
import me.ncn.Rlottery.commands.LotteryTabCompleter;
import me.ncn.Rlottery.database.DatabaseManager;
import me.ncn.Rlottery.economy.EconomyManager;
import me.ncn.Rlottery.listeners.BlockListener;
import me.ncn.Rlottery.listeners.GuiListener;
import me.ncn.Rlottery.listeners.PlayerListener;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Plugin entry point. onEnable builds the managers in a fixed order because later ones read
 * earlier ones through the getters: StatsManager.loadStats needs the lottery manager's currency
 * names.
 */
public class Main extends JavaPlugin {

    private EconomyManager economyManager;
    private DatabaseManager databaseManager;
    private LotteryManager lotteryManager;
    private GuiManager guiManager;
    private BlockManager blockManager;
    private HologramManager hologramManager;
    private StatsManager statsManager;
    private FileConfiguration messagesConfig;

    @Override
    public void onEnable() {
        // Files are copied before loadMessages() so that a first start reads the bundled
        // messages.yml from the data folder.
        saveDefaultConfig();

        // Save default configs
        saveResourceIfMissing("gui.yml");
        saveResourceIfMissing("messages.yml");
        loadMessages();

        // Database
        databaseManager = new DatabaseManager(this);

        // Economy
        economyManager = new EconomyManager(this);
        // Enabling stops here when no economy provider is found, so the stats, lottery, GUI, block
        // and hologram managers stay null. onDisable and the hologram task check for null for this
        // reason.
        if (economyManager.getProviders().isEmpty()) {
            getLogger().severe("No economy providers found! Disabling...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Stats
        statsManager = new StatsManager(this);

        // Lottery
        lotteryManager = new LotteryManager(this);
        // The lottery must be initialised before any stats load, because loadStats(UUID) loops
        // over the lottery's currency names.
        lotteryManager.init();

        // Load stats for online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players who were already online when the plugin enabled joined before its listeners
            // existed, so their stats are loaded here.
            getStatsManager().loadStats(player.getUniqueId());
        }

        // GUI
        guiManager = new GuiManager(this);
        
        // Blocks
        blockManager = new BlockManager(this);

        // Holograms (spawned after a 40 tick delay)
        hologramManager = new HologramManager(this);
        BukkitScheduler scheduler = getServer().getScheduler();
        // 40 ticks is about 2 seconds at the normal 20 ticks per second. The null check guards the
        // case where the field is unset when the task runs.
        scheduler.runTaskLater(this, () -> {
            if (hologramManager != null) {
                hologramManager.spawn();
            }
        }, 40L);

        // Commands
        getCommand("lottery").setExecutor(new LotteryCommand(this));
        // getCommand returns null if "lottery" is not declared in plugin.yml, so both lines depend
        // on that declaration.
        getCommand("lottery").setTabCompleter(new LotteryTabCompleter(this));

        // Listeners
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // Header
        printBanner();
    }

    @Override
    public void onDisable() {
        // Shutdown order: holograms are removed, lottery data is saved before its timer stops, and
        // the database closes last so the earlier steps can still use it. Any manager may be null
        // if onEnable returned early.
        if (hologramManager != null) {
            hologramManager.removeAll();
        }
        if (lotteryManager != null) {
            lotteryManager.saveData();
            lotteryManager.stopDrawTimer();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }

        getLogger().info("Rift-Lottery disabled. Data saved.");
    }

    private void printBanner() {
        String version = getDescription().getVersion();
        String authors = String.join(", ", getDescription().getAuthors());
        String software = getServer().getName();
        String serverVersion = getServer().getVersion();
        String color = "&#C5FF44";

        getServer().getConsoleSender().sendMessage(ColorUtil.colorize(color + " "));
        getServer().getConsoleSender().sendMessage(ColorUtil.colorize(color + "Rift Lottery"));
        getServer().getConsoleSender().sendMessage(ColorUtil.colorize(color + " "));
        getServer().getConsoleSender().sendMessage(ColorUtil.colorize(color + "Plugin Information:"));
        getServer().getConsoleSender()
                .sendMessage(ColorUtil.colorize(color + " • &fVersion: " + color + version));
        getServer().getConsoleSender()
                .sendMessage(ColorUtil.colorize(color + " • &fAuthors: " + color + authors));
        getServer().getConsoleSender().sendMessage(ColorUtil.colorize(color + " "));
        getServer().getConsoleSender().sendMessage(ColorUtil.colorize(color + "Server Information:"));
        getServer().getConsoleSender()
                .sendMessage(ColorUtil.colorize(color + " • &fSoftware: " + color + software));
        getServer().getConsoleSender()
                .sendMessage(ColorUtil.colorize(color + " • &fVersion: " + color + serverVersion));
        getServer().getConsoleSender().sendMessage(ColorUtil.colorize(color + " "));
    }

    // ─── Messages ────────────────────────────────────────────────────

    private void loadMessages() {
        File msgFile = new File(getDataFolder(), "messages.yml");
        // A missing file gives an empty configuration rather than an error. The copy bundled in
        // the jar, if present, is attached as defaults.
        messagesConfig = YamlConfiguration.loadConfiguration(msgFile);

        if (getResource("messages.yml") != null) {
            InputStreamReader reader = new InputStreamReader(getResource("messages.yml"), StandardCharsets.UTF_8);
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(reader);
            messagesConfig.setDefaults(defaults);
        }
    }

    /**
     * Get a color-coded message with prefix from messages.yml
     */
    public String msg(String key) {
        // "Money" is substituted for %currency% when no currency is given.
        return msg(key, "Money");
    }

    public String msg(String key, String currency) {
        // An unknown key yields visible "Missing message" text instead of null, so a typo in a key
        // shows up in chat.
        String prefix = messagesConfig.getString("prefix", "&#00fc88Lottery &8» &r");
        String message = messagesConfig.getString(key, "&cMissing message: " + key);
        message = message.replace("%currency%", currency);
        return ColorUtil.colorize(prefix + message);
    }

    public String msgRaw(String text) {
        return ColorUtil.colorize(text);
    }

    /**
     * Get a color-coded message without prefix
     */
    public String msgNoPrefix(String key) {
        return msgNoPrefix(key, "Money");
    }

    public String msgNoPrefix(String key, String currency) {
        // Unlike msg(), an unknown key here yields an empty string and no prefix.
        String message = messagesConfig.getString(key, "");
        message = message.replace("%currency%", currency);
        return ColorUtil.colorize(message);
    }

    // ─── Reload ──────────────────────────────────────────────────────

    public void reload() {
        // Config and messages are reloaded first because the GUI and lottery re-read them. The
        // draw timer is stopped before init() so re-initialising does not leave the old timer
        // running.
        reloadConfig();
        loadMessages();
        guiManager.loadGuiConfig();
        lotteryManager.stopDrawTimer();
        lotteryManager.init();

        // Recreate holograms
        hologramManager.removeAll();
        hologramManager.spawn();
    }

    // ─── Helpers ─────────────────────────────────────────────────────

    private void saveResourceIfMissing(String resource) {
        // The existence check keeps user edits. saveResource with replace=false would also keep
        // the file, but it logs a warning when the file already exists.
        File file = new File(getDataFolder(), resource);
        if (!file.exists()) {
            saveResource(resource, false);
        }
    }

    // ─── Getters ─────────────────────────────────────────────────────

    public LotteryManager getLotteryManager() {
        return lotteryManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public BlockManager getBlockManager() {
        return blockManager;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }
}
