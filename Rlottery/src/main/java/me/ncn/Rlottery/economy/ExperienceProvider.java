package me.ncn.Rlottery.economy;

import org.bukkit.OfflinePlayer;

/**
 * Always available; amounts are experience points truncated to int, and only online players can be
 * read or changed, so paying an offline player throws.
 */
public class ExperienceProvider implements CurrencyProvider {

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (p.isOnline() && p.getPlayer() != null) {
            p.getPlayer().giveExp((int) amt);
        } else {
            throw new IllegalStateException(p.getName() + " is offline and cannot be paid");
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (p.isOnline() && p.getPlayer() != null) {
            // Reset experience and grant the remaining points so level and progress match the new total
            int currentPoints = p.getPlayer().getTotalExperience();
            // Clamped at 0, e.g. 30 points minus 50 leaves 0.
            int newPoints = Math.max(0, currentPoints - (int) amt);
            p.getPlayer().setTotalExperience(0);
            p.getPlayer().setLevel(0);
            p.getPlayer().setExp(0);
            p.getPlayer().giveExp(newPoints);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        // Offline players read as 0.
        return (p.isOnline() && p.getPlayer() != null) ? p.getPlayer().getTotalExperience() : 0;
    }

    @Override
    public String format(double amt) {
        return String.format("%,d", (long) amt) + " exp";
    }
}
