// Stand-in for the Bukkit API (stubs/): an online player; what the server sends is printed as a line.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** Players stand at the world's spawn, 0.5 64 0.5, and look at whatever block they are told to. */
public class Player extends HumanEntity implements OfflinePlayer, CommandSender {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;
    private boolean online = true;
    private Location target;
    private int totalExperience;
    private int level;
    private float exp;

    public Player(Server server, String name) {
        super(new Location(server.getWorld(), 0.5, 64, 0.5), Server.uuidOf(name));
        this.server = server;
        this.name = name;
        this.openView = new InventoryView(this, new Inventory(5, "Crafting"));
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOp() { return server.isOp(getUniqueId()); }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(isOp(), node);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    /**
     * Fade times are ignored; the title is printed as a line, not shown to a client.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + name + " title] " + title + " | " + subtitle);
    }

    /**
     * The location, volume and pitch are ignored; only the sound's name is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound.name());
    }

    // ---- inventories ----

    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return openView; }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top);
        return openView;
    }

    // ---- the block in sight ----

    public void lookAt(Location block) {
        target = block;
    }

    /** The block looked at when it is solid and its centre lies within maxDistance; else null. */
    public Block getTargetBlockExact(int maxDistance) {
        if (target == null) return null;
        Block block = target.getBlock();
        Location centre = new Location(target.getWorld(), block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5);
        // Distance runs from the player's feet to the block centre with no ray cast, so, unlike
        // Bukkit's eye-line trace, a block behind a wall still counts.
        if (block.getType().isAir() || centre.distance(getLocation()) > maxDistance) return null;
        return block;
    }

    // ---- experience: levels need 2L+7, 5L-38 or 9L-158 points, as in the game ----

    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
        exp += (float) amount / getExpToLevel();
        while (exp >= 1.0f) {
            exp = (exp - 1.0f) * getExpToLevel();
            level++;
            exp /= getExpToLevel();
        }
        if (exp < 0) exp = 0;
    }

    public int getExpToLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    public int getTotalExperience() { return totalExperience; }
    public void setTotalExperience(int points) { totalExperience = points; }
    public void setLevel(int level) { this.level = level; }
    public void setExp(float exp) { this.exp = exp; }
}
