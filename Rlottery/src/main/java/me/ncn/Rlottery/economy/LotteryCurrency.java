/*
 * Holds one lottery currency's settings in final fields: the CurrencyProvider that moves balances,
 * the tax, the ticket price, the prize bounds and display data. It does no validation or
 * calculation. Every value, including the lore list reference, is returned exactly as passed in.
 */
package me.ncn.Rlottery.economy;

import java.util.List;

public class LotteryCurrency {
    private final String name;
    /**
     * Moves all balances for this currency; this class only stores it and never calls it.
     */
    private final CurrencyProvider provider;
    private final double tax;
    private final boolean usesDouble;
    private final double ticketPrice;
    private final double minPrize;
    private final double maxJackpot;
    private final String displayName;
    private final String guiFormat;
    private final String symbol;
    private final String material;
    private final List<String> lore;
    /**
     * Only stored and returned here; callers decide what it means.
     */
    private final boolean isPlaceholder;

    /**
     * Each parameter is stored in the field of the same name. Nulls and ranges are not checked, so
     * e.g. a negative ticketPrice is kept as it is.
     */
    public LotteryCurrency(String name, CurrencyProvider provider, double tax, boolean usesDouble,
                          double ticketPrice, double minPrize, double maxJackpot, String displayName, String guiFormat, String symbol,
                          String material, List<String> lore, boolean isPlaceholder) {
        this.name = name;
        this.provider = provider;
        this.tax = tax;
        this.usesDouble = usesDouble;
        this.ticketPrice = ticketPrice;
        this.minPrize = minPrize;
        this.maxJackpot = maxJackpot;
        this.displayName = displayName;
        this.guiFormat = guiFormat;
        this.symbol = symbol;
        this.material = material;
        this.lore = lore;
        this.isPlaceholder = isPlaceholder;
    }

    public String getName() {
        return name;
    }

    public CurrencyProvider getProvider() {
        return provider;
    }

    public double getTax() {
        return tax;
    }

    public boolean isUsesDouble() {
        return usesDouble;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public double getMinPrize() {
        return minPrize;
    }

    public double getMaxJackpot() {
        return maxJackpot;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGuiFormat() {
        return guiFormat;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getMaterial() {
        return material;
    }

    public List<String> getLore() {
        // Returns the same list passed to the constructor, so any change made through it is seen
        // by every holder of this object.
        return lore;
    }

    public boolean isPlaceholder() {
        return isPlaceholder;
    }
}
