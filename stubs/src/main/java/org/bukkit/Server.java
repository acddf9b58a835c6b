// Stand-in for the Bukkit API (stubs/): the server's state: players, plug-ins, commands, scheduler, one world.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Everything printed goes to one sink as a line, colour codes stripped. Names of players who have
 * joined are kept in usercache.txt in the server folder, as a real server keeps them.
 */
public class Server {
    private final File folder;
    private final Consumer<String> sink;
    private final Thread mainThread = Thread.currentThread();
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<UUID, Player> online = new ConcurrentHashMap<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Set<UUID> operators = new HashSet<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();

    public Server(File folder, Consumer<String> sink) {
        this.folder = folder;
        this.sink = sink;
        folder.mkdirs();
        try {
            for (String line : Files.readAllLines(userCache().toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split(" ", 2);
                if (parts.length == 2) knownNames.put(UUID.fromString(parts[0]), parts[1]);
            }
        } catch (IOException ignored) {
        }
        Logger log = Logger.getLogger("Server");
        for (Handler old : log.getHandlers()) log.removeHandler(old);
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { print("[" + record.getLevel().getName() + "] [server] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        Bukkit.setServer(this);
    }

    public String getName() { return "StandIn"; }
    public String getVersion() { return "1.0 (stand-in server, Bukkit API subset)"; }
    public File getFolder() { return folder; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    public World getWorld(String name) {
        // The single world's name must match exactly, unlike Bukkit, which looks worlds up by name
        // without regard to case.
        return world.getName().equals(name) ? world : null;
    }

    public World getWorld() {
        return world;
    }

    // ---- output ----

    public void print(String line) {
        sink.accept(line.replaceAll("§.", ""));
    }

    public int broadcastMessage(String message) {
        // The message goes only to the printed sink, not to each online player as Bukkit delivers
        // a broadcast. The count returned is always the online players plus one.
        print("[broadcast] " + message);
        return online.size() + 1;
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size % 9 != 0 || size > 54) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 up to 54, was " + size);
        }
        return new Inventory(size, title);
    }

    // ---- players ----

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    public Player getPlayerExact(String name) {
        // This lookup is case-sensitive because the UUID is derived from the exact name, whereas
        // Bukkit's getPlayerExact ignores case.
        return online.get(uuidOf(name));
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = online.get(uuid);
        return player != null ? player : new StoredPlayer(uuid);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : new StoredPlayer(uuidOf(name), name);
    }

    /** Offline mode: a player's UUID comes from the name. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Player addPlayer(String name) {
        Player player = new Player(this, name);
        online.put(player.getUniqueId(), player);
        knownNames.put(player.getUniqueId(), name);
        saveUserCache();
        return player;
    }

    public void removePlayer(Player player) {
        online.remove(player.getUniqueId());
    }

    public boolean isOp(UUID uuid) {
        return operators.contains(uuid);
    }

    public void setOp(UUID uuid, boolean op) {
        if (op) operators.add(uuid);
        else operators.remove(uuid);
    }

    private File userCache() {
        return new File(folder, "usercache.txt");
    }

    private void saveUserCache() {
        StringBuilder text = new StringBuilder();
        knownNames.forEach((uuid, name) -> text.append(uuid).append(' ').append(name).append('\n'));
        try {
            Files.writeString(userCache().toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            print("[WARNING] [server] Cannot write usercache.txt: " + e.getMessage());
        }
    }

    // ---- permissions ----

    public void addPermission(String node, String defaultValue) {
        permissionDefaults.put(node.toLowerCase(), defaultValue.toLowerCase());
    }

    /** plugin.yml defaults: true, false, op, not op; a node that no plug-in declares is for operators. */
    public boolean hasPermission(boolean op, String node) {
        return switch (permissionDefaults.getOrDefault(node.toLowerCase(), "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    // ---- commands ----

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
        for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(), command);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.startsWith("/") ? line.substring(1).split(" ", -1) : line.split(" ", -1);
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.startsWith("/") ? line.substring(1).split(" ", -1) : line.split(" ", -1);
        PluginCommand command = getCommand(words[0]);
        if (command == null) return new ArrayList<>();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A player who is not online: the name is the one the server knows, null if none. */
    private class StoredPlayer implements OfflinePlayer {
        private final UUID uuid;
        private final String name;

        StoredPlayer(UUID uuid) {
            this(uuid, knownNames.get(uuid));
        }

        StoredPlayer(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return uuid; }
        @Override public boolean isOnline() { return online.containsKey(uuid); }
        @Override public Player getPlayer() { return online.get(uuid); }
    }
}
