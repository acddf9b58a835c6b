package me.ncn.Rlottery.database;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stored state of one currency's lottery. A currency that was never saved keeps these
 * defaults: no jackpot, no scheduled draw, no winner and no tickets.
 */
public class LotteryData {
    public double jackpot = 0;
    public long nextDrawTime = 0;
    public String lastWinner = "None";
    public String lastPrize = "0";
    public Map<UUID, Integer> tickets = new HashMap<>();
}
