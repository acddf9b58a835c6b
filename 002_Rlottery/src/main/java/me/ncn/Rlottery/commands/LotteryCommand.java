package me.ncn.Rlottery.commands;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ncn.Rlottery.ColorUtil;
import me.ncn.Rlottery.LotteryManager;
import me.ncn.Rlottery.LotterySession;
import me.ncn.Rlottery.Main;
import me.ncn.Rlottery.StatsManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /lottery and its sub-commands. It always returns true, so Bukkit never prints the usage
 * line from plugin.yml.
 */
public class LotteryCommand implements CommandExecutor {

    private final Main plugin;

    public LotteryCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // /lottery (no args) → open menu for players
        if (args.length == 0) {
            // With no arguments, a player with riftlottery.use gets the menu. The console gets the
            // player-only message.
            if (sender instanceof Player player) {
                if (!player.hasPermission("riftlottery.use")) {
                    player.sendMessage(plugin.msg("admin.no-permission"));
                    return true;
                }
                plugin.getGuiManager().openMenu(player);
            } else {
                sender.sendMessage(plugin.msg("admin.player-only"));
            }
            return true;
        }

        // Lower-casing makes sub-command names case-insensitive. Unknown names fall through to
        // help.
        String sub = args[0].toLowerCase();

        // Sub-commands
        switch (sub) {
            case "help" -> sendHelp(sender);
            case "info" -> sendInfo(sender, args);
            case "stats" -> handleStats(sender, args);
            case "top" -> handleTop(sender, args);
            case "buy" -> handleBuy(sender, args);
            case "reload" -> handleReload(sender);
            case "draw" -> handleDraw(sender, args);
            case "reset" -> handleReset(sender, args);
            case "block" -> handleBlock(sender);
            default -> sendHelp(sender);
        }

        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ColorUtil.colorize("&#00fc88&lRift-Lottery Commands"));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery &8- &7Open the lottery menu"));
        sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery buy <amount> [currency] &8- &7Buy tickets"));
        sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery info [currency] &8- &7View lottery info"));
        sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery stats [currency] &8- &7View your stats & history"));
        sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery top [currency] &8- &7View the top winners"));
        // Admin commands are listed only to senders with riftlottery.admin.
        if (sender.hasPermission("riftlottery.admin")) {
            sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery reload &8- &7Reload config"));
            sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery draw [currency] &8- &7Force a draw"));
            sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery reset [currency] &8- &7Reset lottery"));
            sender.sendMessage(ColorUtil.colorize(" &#00fc88/lottery block &8- &7Toggle block edit mode"));
        }
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
    }

    private void sendInfo(CommandSender sender, String[] args) {
        // The currency argument is optional. Without it, the default session is used.
        String currency = args.length > 1 ? args[1] : null;
        LotterySession session = currency != null ? plugin.getLotteryManager().getSession(currency) : plugin.getLotteryManager().getDefaultSession();
        
        if (session == null) {
            sender.sendMessage(plugin.msgRaw("&cLottery session not found."));
            return;
        }

        // These are display values read straight from config, with fallbacks of 10000 for the
        // price and 5 for max tickets.
        double price = plugin.getConfig().getDouble("settings.currencies." + session.getCurrencyName() + ".ticket-price", 10000);
        int max = plugin.getConfig().getInt("settings.max-tickets", 5);

        sender.sendMessage(ColorUtil.colorize("&#00fc88&lLottery Info (" + session.getCurrencyName() + ")"));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        sender.sendMessage(ColorUtil.colorize(" &7Jackpot: &#00fc88" + session.getFormattedJackpot() + " " + session.getCurrencyName()));
        sender.sendMessage(ColorUtil.colorize(" &7Ticket Price: &#00fc88" + plugin.getLotteryManager().getFormatter().format(price) + " " + session.getCurrencyName()));
        sender.sendMessage(ColorUtil.colorize(" &7Max Tickets: &#00fc88" + max));
        sender.sendMessage(ColorUtil.colorize(" &7Players: &#00fc88" + session.getTotalPlayers()));
        sender.sendMessage(ColorUtil.colorize(" &7Tickets Sold: &#00fc88" + session.getTotalTickets()));
        sender.sendMessage(ColorUtil.colorize(" &7Next Draw: &e" + session.getTimeRemaining()));
        sender.sendMessage(ColorUtil.colorize(" &7Last Winner: &#FF3377" + session.getLastWinner()));

        // Show own tickets if player
        if (sender instanceof Player player) {
            int myTickets = session.getPlayerTickets(player.getUniqueId());
            sender.sendMessage(ColorUtil.colorize(" &7Your Tickets: &#E06712" + myTickets + "&7/" + max));
            sender.sendMessage(ColorUtil.colorize(" &7Your Odds: &#00fc88" + session.getOdds(player.getUniqueId())));
        }
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
    }

    private void handleBuy(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.msg("admin.player-only"));
            return;
        }
        if (!player.hasPermission("riftlottery.buy")) {
            player.sendMessage(plugin.msg("admin.no-permission"));
            return;
        }
        if (args.length < 2) {
            player.sendMessage(plugin.msgRaw("&cUsage: /lottery buy <amount> [currency]"));
            return;
        }
        try {
            // Non-numeric input and values outside the int range throw NumberFormatException. The
            // catch covers the whole block, so that exception from buyTicket also shows as an
            // invalid number.
            int amount = Integer.parseInt(args[1]);
            // Zero and negative amounts are rejected before any session lookup.
            if (amount <= 0) {
                player.sendMessage(plugin.msg("admin.positive-number"));
                return;
            }
            String currency = args.length > 2 ? args[2] : null;
            LotterySession session = currency != null ? plugin.getLotteryManager().getSession(currency) : plugin.getLotteryManager().getDefaultSession();
            if (session == null) {
                // Lists the configured currencies so the player can correct the argument.
                player.sendMessage(plugin.msgRaw("&cLottery currency not found. Available: " + String.join(", ", plugin.getLotteryManager().getCurrencyNames())));
                return;
            }
            session.buyTicket(player, amount);
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.msg("admin.invalid-number"));
        }
    }

    private void handleStats(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.msg("admin.player-only"));
            return;
        }
        String currency = args.length > 1 ? args[1] : null;
        LotterySession session = currency != null ? plugin.getLotteryManager().getSession(currency) : plugin.getLotteryManager().getDefaultSession();
        
        if (session == null) {
            player.sendMessage(plugin.msgRaw("&cLottery currency not found."));
            return;
        }

        String curName = session.getCurrencyName();
        StatsManager sm = plugin.getStatsManager();
        LotteryManager lm = plugin.getLotteryManager();
        UUID uuid = player.getUniqueId();

        int wins = sm.getWins(curName, uuid);
        int losses = sm.getLosses(curName, uuid);
        double totalWon = sm.getTotalWon(curName, uuid);
        double totalSpent = sm.getTotalSpent(curName, uuid);
        double netProfit = sm.getNetProfit(curName, uuid);
        int ticketsBought = sm.getTicketsBought(curName, uuid);
        String winRate = sm.getWinRate(curName, uuid);

        // The sign is added by hand and the amount shown with Math.abs. A loss of 250 appears as
        // "250" in red, and a profit of 250 as "+250". Zero counts as profit.
        String profitColor = netProfit >= 0 ? "&#00fc88" : "&c";
        String profitSign = netProfit >= 0 ? "+" : "";

        sender.sendMessage(ColorUtil.colorize("&#C5FF44&lYOUR LOTTERY STATS (" + curName + ")"));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        sender.sendMessage(ColorUtil.colorize(" &7Wins: &#00fc88" + wins));
        sender.sendMessage(ColorUtil.colorize(" &7Losses: &c" + losses));
        sender.sendMessage(ColorUtil.colorize(" &7Win Rate: &e" + winRate));
        sender.sendMessage(ColorUtil.colorize(" &7Total Tickets Bought: &#E06712" + ticketsBought));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        sender.sendMessage(ColorUtil.colorize(" &7Total Won: &#00fc88" + lm.getFormatter().format(totalWon) + " " + curName));
        sender.sendMessage(ColorUtil.colorize(" &7Total Spent: &c" + lm.getFormatter().format(totalSpent) + " " + curName));
        sender.sendMessage(ColorUtil.colorize(" &7Net Profit: " + profitColor + profitSign + lm.getFormatter().format(Math.abs(netProfit)) + " " + curName));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
    }

    private void handleTop(CommandSender sender, String[] args) {
        String currency = args.length > 1 ? args[1] : null;
        LotterySession session = currency != null ? plugin.getLotteryManager().getSession(currency) : plugin.getLotteryManager().getDefaultSession();
        
        if (session == null) {
            sender.sendMessage(plugin.msgRaw("&cLottery currency not found."));
            return;
        }

        String curName = session.getCurrencyName();
        StatsManager sm = plugin.getStatsManager();
        LotteryManager lm = plugin.getLotteryManager();
        
        // At most 10 entries. The call waits on the database.
        List<Map.Entry<UUID, Integer>> topWinners = sm.getTopWinners(curName, 10);
        
        sender.sendMessage(ColorUtil.colorize("&#C5FF44&lTOP WINNERS (" + curName + ")"));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        
        if (topWinners.isEmpty()) {
            sender.sendMessage(ColorUtil.colorize(" &7No one has won the lottery in this currency yet."));
        } else {
            int rank = 1;
            for (Map.Entry<UUID, Integer> entry : topWinners) {
                UUID uuid = entry.getKey();
                int wins = entry.getValue();
                // Total won comes from the cache, so a player whose stats are not loaded shows a
                // zeroed entry, which is then cached.
                double totalWon = sm.getTotalWon(curName, uuid);
                
                OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
                // getName can be null for a player this server has never seen.
                String name = op.getName() != null ? op.getName() : "Unknown";
                
                sender.sendMessage(ColorUtil.colorize(" &e" + rank + ". &f" + name + " &8- &#00fc88" + wins + " wins &7(" + lm.getFormatter().format(totalWon) + " " + curName + ")"));
                rank++;
            }
        }
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("riftlottery.admin")) {
            sender.sendMessage(plugin.msg("admin.no-permission"));
            return;
        }
        plugin.reload();
        sender.sendMessage(plugin.msg("admin.reload"));
    }

    private void handleDraw(CommandSender sender, String[] args) {
        // Draw, reset, reload and block all require riftlottery.admin.
        if (!sender.hasPermission("riftlottery.admin")) {
            sender.sendMessage(plugin.msg("admin.no-permission"));
            return;
        }
        
        String currency = args.length > 1 ? args[1] : null;
        LotterySession session = currency != null ? plugin.getLotteryManager().getSession(currency) : plugin.getLotteryManager().getDefaultSession();
        
        if (session == null) {
            sender.sendMessage(plugin.msgRaw("&cLottery session not found."));
            return;
        }

        // A forced draw is refused when no tickets are sold.
        if (session.getTotalTickets() == 0) {
            sender.sendMessage(plugin.msg("admin.draw-no-tickets", session.getCurrencyName()));
            return;
        }
        sender.sendMessage(plugin.msg("admin.draw-forced", session.getCurrencyName()));
        session.performDraw();
    }

    private void handleReset(CommandSender sender, String[] args) {
        if (!sender.hasPermission("riftlottery.admin")) {
            sender.sendMessage(plugin.msg("admin.no-permission"));
            return;
        }
        
        String currency = args.length > 1 ? args[1] : null;
        LotterySession session = currency != null ? plugin.getLotteryManager().getSession(currency) : plugin.getLotteryManager().getDefaultSession();
        
        if (session == null) {
            sender.sendMessage(plugin.msgRaw("&cLottery session not found."));
            return;
        }

        // The timer is restarted after the reset so the countdown starts over.
        session.reset();
        session.startDrawTimer();
        sender.sendMessage(plugin.msg("admin.reset", session.getCurrencyName()));
    }

    private void handleBlock(CommandSender sender) {
        // The permission is checked before the player-only check, so a sender lacking both gets
        // the no-permission message.
        if (!sender.hasPermission("riftlottery.admin")) {
            sender.sendMessage(plugin.msg("admin.no-permission"));
            return;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.msg("admin.player-only"));
            return;
        }
        plugin.getBlockManager().toggleEditMode(player);
    }
}
