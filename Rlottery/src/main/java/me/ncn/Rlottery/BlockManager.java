package me.ncn.Rlottery;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * The one lottery block and the currency it opens, kept in blocks.yml in the data folder. A
 * right click on the block opens that currency's menu, and the hologram above it is driven from
 * here.
 */
public class BlockManager implements Listener {

    private final Main plugin;
    private final File dataFile;
    private final HologramManager hologramManager;

    // The world is kept by name, so a block in a world that is not loaded yet is still matched
    // once the world is there.
    private String worldName;
    private int x;
    private int y;
    private int z;
    private String currency;

    public BlockManager(Main plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "blocks.yml");
        this.hologramManager = new HologramManager(plugin);
        load();

        // Main stores this instance only after the constructor returns, and HologramManager reaches
        // the block through plugin.getBlockManager(), so the spawn waits 40 ticks (2 seconds).
        if (worldName != null) {
            Bukkit.getScheduler().runTaskLater(plugin, hologramManager::spawn, 40L);
        }
    }

    /**
     * A file without a world or currency leaves no block set.
     */
    private void load() {
        if (!dataFile.exists()) return;
        YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile);
        String world = data.getString("world");
        String cur = data.getString("currency");
        if (world == null || world.isEmpty() || cur == null || cur.isEmpty()) return;

        worldName = world;
        x = data.getInt("x");
        y = data.getInt("y");
        z = data.getInt("z");
        currency = cur;
    }

    /**
     * Writes the current block to blocks.yml, or an empty file when no block is set.
     */
    private void save() {
        YamlConfiguration data = new YamlConfiguration();
        if (worldName != null) {
            data.set("world", worldName);
            data.set("x", x);
            data.set("y", y);
            data.set("z", z);
            data.set("currency", currency);
        }
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save blocks.yml: " + e.getMessage());
        }
    }

    /**
     * Replaces any earlier lottery block; only the block coordinates of the location are kept.
     */
    public void setBlock(Location location, String currency) {
        if (location == null || location.getWorld() == null) return;
        this.worldName = location.getWorld().getName();
        this.x = location.getBlockX();
        this.y = location.getBlockY();
        this.z = location.getBlockZ();
        this.currency = currency;
        save();
        hologramManager.spawn();
    }

    /**
     * Returns false, changing nothing, when the location is not the lottery block.
     */
    public boolean removeBlock(Location location) {
        if (!isLotteryBlock(location)) return false;
        worldName = null;
        currency = null;
        save();
        hologramManager.removeAll();
        return true;
    }

    /**
     * Null when no block is set. The world is looked up on each call, so it is null while that
     * world is not loaded.
     */
    public Location getBlockLocation() {
        if (worldName == null) return null;
        World world = Bukkit.getWorld(worldName);
        return new Location(world, x, y, z);
    }

    public void clearHolograms() {
        hologramManager.removeAll();
    }

    private boolean isLotteryBlock(Location location) {
        if (worldName == null || location == null || location.getWorld() == null) return false;
        return worldName.equals(location.getWorld().getName())
                && location.getBlockX() == x
                && location.getBlockY() == y
                && location.getBlockZ() == z;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null || !isLotteryBlock(block.getLocation())) return;

        // Cancelled for both hands, so nothing is placed on or used with the block. A right click
        // fires once per hand, and only the main hand opens the menu, so it opens once.
        event.setCancelled(true);
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;

        plugin.getLotteryGUI().openCurrencyMenu(event.getPlayer(), currency);
    }
}
