// Stand-in server host (stubs/): starts the stand-in server in a folder and acts out the console lines of HOST.md.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import standin.plugins.StandInPlugin;

/**
 * The runner and the tests both drive the server through line(...): every output line is kept
 * (and printed when echo is on). The thread that creates the host is the server's main thread.
 */
public class Host {
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final boolean echo;
    private final Server server;
    private boolean stopped;

    public Host(File folder, boolean echo) {
        this.echo = echo;
        this.server = new Server(folder, this::record);
    }

    private void record(String line) {
        output.add(line);
        if (echo) System.out.println(line);
    }

    public Server getServer() { return server; }
    public boolean isStopped() { return stopped; }

    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** Enables the named stand-in plug-ins (Vault, PlaceholderAPI, ...), PlaceholderAPI first. */
    public void enable(List<String> names) {
        for (String name : names) {
            if (!StandInPlugin.ALL.containsKey(name)) throw new IllegalArgumentException("No stand-in plug-in named " + name + "; there are " + StandInPlugin.ALL.keySet());
        }
        StandInPlugin.ALL.forEach((name, make) -> {
            if (!names.contains(name)) return;
            StandInPlugin plugin = make.get();
            server.getPluginManager().addPlugin(plugin, plugin.describe(name), getClass().getClassLoader());
            server.getPluginManager().enablePlugin(plugin);
        });
    }

    /** Loads and enables a plug-in jar, or with null the plug-in on this class path. */
    public Plugin load(File jar) throws Exception {
        Plugin plugin = jar == null
                ? server.getPluginManager().loadPlugin(Thread.currentThread().getContextClassLoader())
                : server.getPluginManager().loadPlugin(jar);
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    public void tick() {
        server.getScheduler().tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Disables the plug-ins, the last loaded first. */
    public void stop() {
        List<Plugin> plugins = server.getPluginManager().getPlugins();
        Collections.reverse(plugins);
        plugins.forEach(p -> server.getPluginManager().disablePlugin(p));
        stopped = true;
    }

    /** One console line, as HOST.md lists them; a mistake in the line is said and nothing else happens. */
    public void line(String line) {
        String[] w = line.strip().split(" +");
        if (w[0].isEmpty()) return;
        try {
            switch (w[0]) {
                case "join" -> join(w[1]);
                case "quit" -> quit(player(w[1]));
                case "op" -> {
                    server.setOp(Server.uuidOf(w[1]), true);
                    server.print("[INFO] [server] Made " + w[1] + " a server operator");
                }
                case "as" -> server.dispatchCommand(player(w[1]), rest(line, 2));
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
                case "setblock" -> block(w, 1).setType(Material.valueOf(w[4].toUpperCase()));
                case "look" -> player(w[1]).lookAt(block(w, 2).getLocation());
                case "use" -> use(player(w[1]), block(w, 2));
                case "inv" -> inv(player(w[1]));
                case "tab" -> {
                    CommandSender sender = w[1].equals("console") ? server.getConsoleSender() : player(w[1]);
                    String typed = line.stripLeading().split(" ", 3)[2];
                    server.print("[" + w[1] + " tab] " + String.join(", ", server.tabComplete(sender, typed)));
                }
                case "xp" -> player(w[1]).giveExp(Integer.parseInt(w[2]));
                case "entities" -> {
                    for (Entity e : server.getWorld().getEntities()) {
                        Location l = e.getLocation();
                        server.print("[entity] " + e.getType() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                                + (e.getCustomName() == null ? "" : " " + e.getCustomName()));
                    }
                }
                case "wait" -> waitSeconds(Double.parseDouble(w[1]));
                case "stop" -> stop();
                default -> server.dispatchCommand(server.getConsoleSender(), line.strip());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            server.print("[host] Missing a word in: " + line);
        } catch (IllegalArgumentException e) {
            server.print("[host] " + e.getMessage());
        } catch (Throwable t) {
            server.print("[SEVERE] [server] " + line + ": " + t);
            t.printStackTrace();
        }
    }

    private void join(String name) {
        if (server.getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player player = server.addPlayer(name);
        server.print("[INFO] [server] " + name + " joined the game");
        // On a Bukkit server the join message belongs to the PlayerJoinEvent and is broadcast
        // after listeners run, so they can change or hide it; here a fixed line is printed before
        // the event and no listener can alter it.
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        // Bukkit likewise takes the quit line from the PlayerQuitEvent, where listeners may
        // replace or clear it; here the line printed after the event is always the same.
        server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        server.removePlayer(player);
        player.setOnline(false);
        server.print("[INFO] [server] " + player.getName() + " left the game");
    }

    /** A click that no listener cancels takes the item out of the slot, as a cursor would. */
    private void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        // Bukkit's InventoryClickEvent constructor also takes the slot type, click type and
        // inventory action; this one is built from the view and slot alone, and an uncancelled
        // click only empties a slot of the top inventory, putting the item nowhere else.
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        server.getPluginManager().callEvent(event);
        Inventory top = view.getTopInventory();
        if (!event.isCancelled() && slot >= 0 && slot < top.getSize()) top.setItem(slot, null);
    }

    /** As on a real server, a right click is one event for each hand. */
    private void use(Player player, Block block) {
        boolean air = block.getType().isAir();
        for (EquipmentSlot hand : EquipmentSlot.values()) {
            server.getPluginManager().callEvent(new PlayerInteractEvent(player, air ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, air ? null : block, hand));
        }
    }

    private void inv(Player player) {
        InventoryView view = player.getOpenInventory();
        String tag = "[" + player.getName() + " inv] ";
        server.print(tag + view.getTitle());
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder text = new StringBuilder(tag + slot + ": " + item.getType() + " x" + item.getAmount());
            if (meta.hasDisplayName()) text.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta.hasLore()) text.append(" | ").append(String.join(" | ", meta.getLore()));
            server.print(text.toString());
        }
    }

    private void waitSeconds(double seconds) throws InterruptedException {
        long next = System.nanoTime();
        for (int i = 0; i < (int) Math.round(seconds * 20); i++) {
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
            tick();
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Block block(String[] w, int from) {
        World world = server.getWorld();
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static String rest(String line, int words) {
        String[] parts = line.strip().split(" +", words + 1);
        if (parts.length <= words) throw new ArrayIndexOutOfBoundsException();
        return parts[words];
    }
}
