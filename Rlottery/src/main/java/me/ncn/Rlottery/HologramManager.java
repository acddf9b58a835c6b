/*
 * Shows a hologram above the lottery block as a stack of invisible marker armor stands, one per
 * entry in hologram.lines of messages.yml, filled with jackpot, time and ticket values from the
 * default session. spawn clears the old stands, restarts a repeating timer that calls updateAll,
 * and then places new stands. updateAll renames the existing stands in place, or calls spawn again
 * when the number of lines has changed. removeAll stops the timer and removes every stand held in
 * the list.
 */
package me.ncn.Rlottery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.scheduler.BukkitTask;

public class HologramManager {
    private final Main plugin;
    private final List<ArmorStand> stands = new ArrayList<>();
    private BukkitTask updateTask;
    /**
     * Vertical gap in blocks between consecutive hologram lines.
     */
    private static final double LINE_HEIGHT = 0.28;

    public HologramManager(Main plugin) { this.plugin = plugin; }

    public void spawn() {
        removeAll();
        Location blockLoc = plugin.getBlockManager().getBlockLocation();
        if (blockLoc == null) return;
        // Started before the checks below, so a hologram without a loaded world or lines is tried
        // again on every update.
        startUpdateTask();
        if (blockLoc.getWorld() == null) return;
        List<String> rawLines = getHologramLines();
        if (rawLines.isEmpty()) return;
        double startY = blockLoc.getBlockY() + 1.5;
        // Stands are spawned bottom-up, so the last line sits lowest
        for (int i = rawLines.size() - 1; i >= 0; i--) {
            String line = replacePlaceholders(rawLines.get(i));
            Location standLoc = new Location(blockLoc.getWorld(), blockLoc.getBlockX() + 0.5,
                startY + (rawLines.size() - 1 - i) * LINE_HEIGHT, blockLoc.getBlockZ() + 0.5);
            ArmorStand stand = (ArmorStand) blockLoc.getWorld().spawnEntity(standLoc, EntityType.ARMOR_STAND);
            stand.setVisible(false); stand.setGravity(false); stand.setCanPickupItems(false);
            stand.setCustomNameVisible(true); stand.setCustomName(ColorUtil.colorize(line));
            stand.setSmall(true); stand.setMarker(true); stand.setInvulnerable(true);
            stands.add(stand);
        }
    }

    public void updateAll() {
        Location blockLoc = plugin.getBlockManager().getBlockLocation();
        if (blockLoc == null) return;
        List<String> rawLines = getHologramLines();
        // An empty stand list or a changed number of lines rebuilds every stand through spawn
        // instead of renaming them.
        if (stands.isEmpty() || stands.size() != rawLines.size()) { spawn(); return; }
        for (int i = 0; i < rawLines.size(); i++) {
            // Stands were added last line first, so line i is stored at index size-1-i.
            int standIdx = rawLines.size() - 1 - i;
            if (standIdx < stands.size()) {
                ArmorStand stand = stands.get(standIdx);
                // A stand that is no longer valid is skipped here, not replaced.
                if (stand.isValid()) { String line = replacePlaceholders(rawLines.get(i)); stand.setCustomName(ColorUtil.colorize(line)); }
            }
        }
    }

    public void removeAll() { stopUpdateTask(); for (ArmorStand stand : stands) if (stand != null && stand.isValid()) stand.remove(); stands.clear(); }

    private void startUpdateTask() {
        stopUpdateTask();
        // Both the delay and the period are 20 ticks, which is one second at the normal server
        // tick rate.
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 20L, 20L);
    }

    private void stopUpdateTask() { if (updateTask != null) { updateTask.cancel(); updateTask = null; } }

    private List<String> getHologramLines() {
        File msgFile = new File(plugin.getDataFolder(), "messages.yml");
        // messages.yml is read from disk again on every call, so edits appear on the next update
        // without a reload.
        FileConfiguration msgConfig = YamlConfiguration.loadConfiguration(msgFile);
        java.util.List<String> lines = msgConfig.getStringList("hologram.lines");
        return lines != null ? lines : new java.util.ArrayList<>();
    }

    private String replacePlaceholders(String text) {
        if (text == null) return "";
        LotterySession session = plugin.getLotteryManager().getDefaultSession();
        // Without a default session, the line is shown with its placeholders left unchanged.
        if (session == null) return text;
        return text
            .replace("%jackpot%", "$" + session.getFormattedJackpot())
            .replace("%time%", session.getTimeRemaining())
            .replace("%tickets%", String.valueOf(session.getTotalTickets()));
    }
}
