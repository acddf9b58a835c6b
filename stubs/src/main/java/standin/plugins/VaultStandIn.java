// Stand-in for Vault with an economy behind it (stubs/): balances in memory, the "eco" command, %vault_eco_balance%.
package standin.plugins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class VaultStandIn extends StandInPlugin implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public VaultStandIn() {
        super("eco", "/eco give|take|set|balance <player> [amount]");
    }

    @Override
    public void onEnable() {
        super.onEnable();
        getServer().getServicesManager().register(Economy.class, this, this);
        // Vault itself registers no PlaceholderAPI expansion, since the vault placeholders come
        // from a separate expansion; here Vault registers one on enable that answers only
        // eco_balance, with the balance unformatted.
        new PlaceholderExpansion() {
            @Override public String getIdentifier() { return "vault"; }
            @Override public String getAuthor() { return "stand-in"; }
            @Override public String getVersion() { return "stand-in"; }

            @Override
            public String onRequest(OfflinePlayer player, String params) {
                return params.equals("eco_balance") && player != null ? String.valueOf(getBalance(player)) : null;
            }
        }.register();
    }

    @Override
    protected String handle(String action, String name, UUID player, String[] rest) {
        switch (action) {
            case "give" -> balances.merge(player, amount(rest, 0), Double::sum);
            case "take" -> {
                double amount = amount(rest, 0);
                if (balances.getOrDefault(player, 0.0) < amount) return name + " does not have " + format(amount);
                balances.merge(player, -amount, Double::sum);
            }
            case "set" -> balances.put(player, amount(rest, 0));
            case "balance" -> { }
            default -> { return null; }
        }
        return name + " has " + format(balances.getOrDefault(player, 0.0));
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(player), "Cannot withdraw negative funds");
        if (!has(player, amount)) return new EconomyResponse(0, getBalance(player), "Insufficient funds");
        return new EconomyResponse(amount, balances.merge(player.getUniqueId(), -amount, Double::sum), null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(player), "Cannot deposit negative funds");
        return new EconomyResponse(amount, balances.merge(player.getUniqueId(), amount, Double::sum), null);
    }

    @Override
    public String format(double amount) {
        return String.format("$%,.2f", amount);
    }
}
