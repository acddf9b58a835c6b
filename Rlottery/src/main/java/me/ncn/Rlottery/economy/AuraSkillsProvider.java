/*
 * Reads and changes a player's souls through reflection on an API class that is looked up once,
 * when the class loads. When a reflective write throws, it falls back to a console command. When a
 * reflective read throws, it falls back to PlaceholderAPI. Each call is gated on the plugin being
 * loaded, not on the lookup having worked, so a null class fails inside the try and drops into the
 * fallbacks. Amounts are cut to int before being sent.
 */
package me.ncn.Rlottery.economy;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class AuraSkillsProvider implements CurrencyProvider {
    /**
     * Shared by all instances; only set when get() returns without throwing.
     */
    private static Object apiInstance = null;
    private static Class<?> apiClass = null;

    static {
        try {
            apiClass = Class.forName("dev.aurelium.auraskills.api.AuraSkillsApi");
            apiInstance = apiClass.getMethod("get").invoke(null);
        } catch (Exception e) {
            // Reached when either the first lookup or its get() call fails, so apiInstance is
            // still null here; if this second name is missing too, both fields end up null.
            try {
                apiClass = Class.forName("com.extendedclip.papi.expansion.auraskills.AuraSkillsExpansion");
            } catch (Exception ex) {
                apiInstance = null;
                apiClass = null;
            }
        }
    }

    @Override public boolean isAvailable() { return Bukkit.getPluginManager().getPlugin("AuraSkills") != null; }
    @Override public boolean has(OfflinePlayer p, double amt) { return balance(p) >= amt; }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // A null class, a missing method or a null user throws here, which sends the call to
            // the console command.
            Object user = apiClass.getMethod("getUser", UUID.class).invoke(apiInstance, p.getUniqueId());
            user.getClass().getMethod("addSouls", int.class).invoke(user, (int) amt);
        } catch (Exception e) {
            // Fallback by player name; the amount is truncated, so 10.9 adds 10, and any error is
            // swallowed, so a failed grant is silent.
            try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "auraskills souls add " + p.getName() + " " + (int) amt); } catch (Exception e1) {}
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            Object user = apiClass.getMethod("getUser", UUID.class).invoke(apiInstance, p.getUniqueId());
            // Mirrors give(): same lookup, same int truncation, same silent console fallback.
            user.getClass().getMethod("takeSouls", int.class).invoke(user, (int) amt);
        } catch (Exception e) {
            try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "auraskills souls remove " + p.getName() + " " + (int) amt); } catch (Exception e1) {}
        }
    }

    @Override 
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0.0;
        try {
            Object user = apiClass.getMethod("getUser", UUID.class).invoke(apiInstance, p.getUniqueId());
            Object souls = user.getClass().getMethod("getSouls").invoke(user);
            return ((Number) souls).doubleValue();
        } catch (Exception e) {
            // Consulted only after the reflective read has thrown; if parsing the first
            // placeholder fails, the singular form is tried next.
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                try {
                    String val = me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(p, "%auraskills_souls%");
                    // An unresolved placeholder comes back unchanged, and that counts as a balance
                    // of 0.
                    if (val == null || val.isEmpty() || val.equals("%auraskills_souls%")) return 0.0;
                    // Keeps only digits, dots and minus signs, so "1,250 souls" parses as 1250;
                    // text with no digits becomes "" and throws, which moves on to the second
                    // placeholder.
                    return Double.parseDouble(val.replaceAll("[^0-9.-]", ""));
                } catch (Exception ex) {
                    try {
                        String val = me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(p, "%auraskills_soul%");
                        if (val == null || val.isEmpty() || val.equals("%auraskills_soul%")) return 0.0;
                        return Double.parseDouble(val.replaceAll("[^0-9.-]", ""));
                    } catch (Exception e1) { return 0.0; }
                }
            }
        }
        // Reached when the reflective read failed and PlaceholderAPI is not loaded.
        return 0.0;
    }

    /**
     * Drops the fraction before grouping, so 1234.9 formats as "1,234 souls".
     */
    @Override public String format(double amt) { return String.format("%,d", (long) amt) + " souls"; }
}
