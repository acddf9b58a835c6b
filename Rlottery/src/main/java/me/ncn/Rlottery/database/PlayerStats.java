package me.ncn.Rlottery.database;

/**
 * One player's statistics for one currency. The fields are public and mutable: StatsManager
 * changes the cached object in place and hands it back to the database to be saved.
 */
public class PlayerStats {
    public int wins;
    public int losses;
    public int ticketsBought;
    public int roundsEntered;
    public double totalWon;
    public double totalSpent;
}
