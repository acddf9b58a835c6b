/*
 * Connects to GemsEconomy through reflection. The API object is held in static fields that all
 * instances share, resolved once when the class initializes. Initialization tries
 * GemsEconomy.getInstance().getAPI() first, then builds GemsEconomyAPI directly, and otherwise
 * leaves both fields null. Each operation looks up the configured currency and calls the
 * currency-aware method, and if that path throws it calls the method without a currency.
 */
package me.ncn.Rlottery.economy;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class GemsEconomyProvider implements CurrencyProvider {

    /**
     * Set only in the static initializer; null when neither access route worked.
     */
    private static Object apiInstance;
    private static Class<?> apiClass;

    static {
        try {
            Class<?> gemsEcoClass = Class.forName("me.xanium.gemseconomy.GemsEconomy");
            Object inst = gemsEcoClass.getMethod("getInstance").invoke(null);
            apiInstance = gemsEcoClass.getMethod("getAPI").invoke(inst);
            // If getAPI returns null, this line throws and the direct-construction route is tried.
            apiClass = apiInstance.getClass();
        } catch (Exception e) {
            try {
                // Try direct API access if possible
                Class<?> gemsEcoAPIClass = Class.forName("me.xanium.gemseconomy.api.GemsEconomyAPI");
                // Needs a public no-argument constructor; otherwise both fields end up null.
                apiInstance = gemsEcoAPIClass.getConstructor().newInstance();
                apiClass = gemsEcoAPIClass;
            } catch (Exception ex) {
                apiInstance = null;
                apiClass = null;
            }
        }
    }

    private final String currencyId;

    public GemsEconomyProvider(String currencyId) {
        // A null id becomes "default".
        this.currencyId = currencyId != null ? currencyId : "default";
    }

    @Override
    public boolean isAvailable() {
        // Checked at every call, so a resolved static API still counts as unavailable while the
        // GemsEconomy plugin isn't loaded.
        return apiInstance != null && Bukkit.getPluginManager().getPlugin("GemsEconomy") != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // Try with currency object first
            try {
                // If getCurrency returns null, currencyObj.getClass() throws and the deposit
                // without a currency is used. Any failure of the currency-aware deposit also leads
                // there.
                Object currencyObj = apiClass.getMethod("getCurrency", String.class).invoke(apiInstance, currencyId);
                // getMethod needs the exact declared parameter types. If deposit declares a
                // supertype of the currency's runtime class, this lookup fails and the fallback
                // runs.
                apiClass.getMethod("deposit", UUID.class, double.class, currencyObj.getClass())
                    .invoke(apiInstance, p.getUniqueId(), amt, currencyObj);
            } catch (Exception currencyEx) {
                // Fallback to deposit without currency
                apiClass.getMethod("deposit", UUID.class, double.class)
                    .invoke(apiInstance, p.getUniqueId(), amt);
            }
        } catch (Exception e) {
            // Reached only when the fallback deposit also fails.
            throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e);
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // Try with currency object first
            try {
                // Follows the same two-step order as give: the currency-aware withdraw first, then
                // the one without a currency.
                Object currencyObj = apiClass.getMethod("getCurrency", String.class).invoke(apiInstance, currencyId);
                apiClass.getMethod("withdraw", UUID.class, double.class, currencyObj.getClass())
                    .invoke(apiInstance, p.getUniqueId(), amt, currencyObj);
            } catch (Exception currencyEx) {
                // Fallback to withdraw without currency
                apiClass.getMethod("withdraw", UUID.class, double.class)
                    .invoke(apiInstance, p.getUniqueId(), amt);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0;
        try {
            // Try with currency object first
            try {
                Object currencyObj = apiClass.getMethod("getCurrency", String.class).invoke(apiInstance, currencyId);
                Object res = apiClass.getMethod("getBalance", UUID.class, currencyObj.getClass())
                    .invoke(apiInstance, p.getUniqueId(), currencyObj);
                // A null or non-Number result throws here, and the balance without a currency is
                // read instead.
                return ((Number) res).doubleValue();
            } catch (Exception currencyEx) {
                // Fallback to getBalance without currency
                Object res = apiClass.getMethod("getBalance", UUID.class)
                    .invoke(apiInstance, p.getUniqueId());
                return ((Number) res).doubleValue();
            }
        } catch (Exception e) {
            // Both routes failed, so this reads 0 and has is false for any positive amt.
            return 0;
        }
    }

    @Override
    public String format(double amt) {
        // The label is " gems" whatever the currency id, e.g. 1500 gives "1,500.00 gems".
        return String.format("%,.2f", amt) + " gems"; 
    }
}
