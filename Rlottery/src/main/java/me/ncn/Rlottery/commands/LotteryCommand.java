/*
 * Handles the /lottery command: with no arguments a player holding riftlottery.use gets the
 * lottery menu, otherwise the first argument picks a subcommand handler. Most handlers resolve a
 * LotterySession the same way, taking an optional currency argument or falling back to the
 * manager's default session, and stop with a configured message when none exists. Replies are
 * either plugin.msg keys or fixed colour-coded lines passed through ColorUtil.colorize, decorated
 * with the currency's display name and symbol. The reload, draw, reset and block subcommands
 * require riftlottery.admin before they change anything.
 */
package me.ncn.Rlottery.commands;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ncn.Rlottery.ColorUtil;
import me.ncn.Rlottery.LotteryManager;
import me.ncn.Rlottery.LotterySession;
import me.ncn.Rlottery.Main;
import me.ncn.Rlottery.StatsManager;
import me.ncn.Rlottery.economy.LotteryCurrency;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LotteryCommand implements CommandExecutor {

    /**
     * Gives access to the managers, config and messages; every handler fetches managers from it at
     * call time instead of keeping its own references.
     */
    private final Main plugin;

    public LotteryCommand(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never falls back to printing the command's usage line; bad
     * input is answered by the handlers' own messages or by the help text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command,
                              String label, String[] args) {
        // The bare command opens a GUI, so the console is turned away first, then players without
        // riftlottery.use.
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(plugin.msg("admin.player-only"));
                return true;
            }
            if (!player.hasPermission("riftlottery.use")) {
                player.sendMessage(plugin.msg("admin.no-permission"));
                return true;
            }
            plugin.getLotteryGUI().openMenu(player);
            return true;
        }

        // Lower-casing makes "BUY" and "buy" equivalent; the whole args array is passed on, so
        // handlers read their own parameters from args[1] onward, and an unknown word shows help.
        switch (args[0].toLowerCase()) {
            case "help"   -> sendHelp(sender);
            case "info"   -> sendInfo(sender, args);
            case "stats"  -> handleStats(sender, args);
            case "top"    -> handleTop(sender, args);
            case "buy"    -> handleBuy(sender, args);
            case "reload" -> handleReload(sender);
            case "draw"   -> handleDraw(sender, args);
            case "reset"  -> handleReset(sender, args);
            case "block"  -> handleBlock(sender, args);
            default       -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Everyone, including the console, sees the player lines; the admin lines are added only for
     * senders with riftlottery.admin.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ColorUtil.colorize("&#25FF81&lRiftLottery Commands"));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery &8- &7Open the lottery menu"));
        sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery buy <amount> [currency] &8- &7Buy tickets"));
        sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery info [currency] &8- &7View lottery info"));
        sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery stats [currency] &8- &7View your stats & history"));
        sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery top [currency] &8- &7View the top winners"));
        if (sender.hasPermission("riftlottery.admin")) {
            sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery block set <currency> &8- &7Set lottery block"));
            sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery block remove &8- &7Remove lottery block"));
            sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery reload &8- &7Reload config"));
            sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery draw [currency] &8- &7Force a draw"));
            sender.sendMessage(ColorUtil.colorize(" &#25FF81/lottery reset [currency] &8- &7Reset lottery"));
        }
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
    }

    /**
     * Open to the console as well; only the per-player ticket and odds lines depend on the sender
     * being a Player.
     */
    private void sendInfo(CommandSender sender, String[] args) {
        String currency = args.length > 1 ? args[1] : null;

        LotterySession session;
        if (currency != null) {
            session = plugin.getLotteryManager().getSession(currency);
        } else {
            session = plugin.getLotteryManager().getDefaultSession();
        }

        if (session == null) {
            sender.sendMessage(plugin.msg("admin.session-not-found"));
            return;
        }

        String curKey = session.getCurrencyName();
        String dispName = getDisplayName(curKey);
        String symbol = getSymbol(curKey);
        // When the session has no currency object the price is shown as 10000 instead of failing.
        double price = session.getCurrency() != null ? session.getCurrency().getTicketPrice() : 10000;
        // The cap comes from settings.max-tickets, default 5, and is the same figure for every
        // currency; here it is only displayed.
        int max = plugin.getConfig().getInt("settings.max-tickets", 5);

        sender.sendMessage(ColorUtil.colorize("&#25FF81&lLottery Info (" + dispName + ")"));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        // An empty symbol drops both the symbol and its trailing space; with symbol "$" the line
        // reads "$ " followed by the formatted jackpot.
        sender.sendMessage(ColorUtil.colorize(" &7Jackpot: &#25FF81" + (symbol.isEmpty() ? "" : symbol + " ") + session.getFormattedJackpot()));
        sender.sendMessage(ColorUtil.colorize(" &7Ticket Price: &#25FF81" + (symbol.isEmpty() ? "" : symbol + " ") + plugin.getLotteryManager().getFormatter().format(price)));
        sender.sendMessage(ColorUtil.colorize(" &7Max Tickets: &#25FF81" + max));
        sender.sendMessage(ColorUtil.colorize(" &7Players: &#25FF81" + session.getTotalPlayers()));
        sender.sendMessage(ColorUtil.colorize(" &7Tickets Sold: &#25FF81" + session.getTotalTickets()));
        sender.sendMessage(ColorUtil.colorize(" &7Next Draw: &e" + session.getTimeRemaining()));
        sender.sendMessage(ColorUtil.colorize(" &7Last Winner: &#FF3377" + session.getLastWinner()));

        // Shown as held over cap, for example "3/5" when the player holds three tickets and the
        // config allows five.
        if (sender instanceof Player player) {
            int myTickets = session.getPlayerTickets(player.getUniqueId());
            sender.sendMessage(ColorUtil.colorize(" &7Your Tickets: &#E06712" + myTickets + "&7/" + max));
            sender.sendMessage(ColorUtil.colorize(" &7Your Odds: &#25FF81" + session.getOdds(player.getUniqueId())));
        }

        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
    }

    /**
     * Checks run in order: player sender, riftlottery.buy permission, amount present, amount
     * parses and is positive, session exists; any failure sends one message and stops.
     */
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
            player.sendMessage(plugin.msg("admin.usage-buy"));
            return;
        }

        try {
            // Non-numeric text such as "abc" or a value past int range such as "3000000000" throws
            // NumberFormatException, answered below with admin.invalid-number.
            int amount = Integer.parseInt(args[1]);
            // Zero and negative amounts are rejected before any session lookup.
            if (amount <= 0) {
                player.sendMessage(plugin.msg("admin.positive-number"));
                return;
            }

            // For buy the currency is the third word, as in "/lottery buy 3 coins", because the
            // second holds the amount.
            String currency = args.length > 2 ? args[2] : null;
            LotterySession session;
            if (currency != null) {
                session = plugin.getLotteryManager().getSession(currency);
            } else {
                session = plugin.getLotteryManager().getDefaultSession();
            }

            if (session == null) {
                player.sendMessage(plugin.msg("admin.currency-not-found"));
                return;
            }

            // This handler sends nothing after the call, so any confirmation or refusal for the
            // purchase comes from buyTicket.
            session.buyTicket(player, amount);
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.msg("admin.invalid-number"));
        }
    }

    /**
     * Player-only because every figure is looked up by the sender's UUID; no permission beyond
     * running the command is checked.
     */
    private void handleStats(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.msg("admin.player-only"));
            return;
        }

        String currency = args.length > 1 ? args[1] : null;
        LotterySession session;
        if (currency != null) {
            session = plugin.getLotteryManager().getSession(currency);
        } else {
            session = plugin.getLotteryManager().getDefaultSession();
        }

        if (session == null) {
            player.sendMessage(plugin.msg("admin.currency-not-found"));
            return;
        }

        String curKey = session.getCurrencyName();
        String dispName = getDisplayName(curKey);
        String symbol = getSymbol(curKey);

        StatsManager sm = plugin.getStatsManager();
        LotteryManager lm = plugin.getLotteryManager();
        UUID uuid = player.getUniqueId();

        // All stats are keyed by the session's currency name plus UUID, so each currency keeps
        // separate figures for the same player.
        int wins = sm.getWins(curKey, uuid);
        int losses = sm.getLosses(curKey, uuid);
        double totalWon = sm.getTotalWon(curKey, uuid);
        double totalSpent = sm.getTotalSpent(curKey, uuid);
        double netProfit = sm.getNetProfit(curKey, uuid);
        int ticketsBought = sm.getTicketsBought(curKey, uuid);
        String winRate = sm.getWinRate(curKey, uuid);

        // Zero counts as profit and shows green with "+"; the sign is added here and the amount
        // formatted from Math.abs, so a net of -250 prints red "-" then 250 rather than a doubled
        // minus.
        String profitColor = netProfit >= 0 ? "&#25FF81" : "&c";
        String profitSign = netProfit >= 0 ? "+" : "-";

        sender.sendMessage(ColorUtil.colorize("&#25FF81&lYOUR LOTTERY STATS (" + dispName + ")"));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        sender.sendMessage(ColorUtil.colorize(" &7Wins: &#25FF81" + wins));
        sender.sendMessage(ColorUtil.colorize(" &7Losses: &c" + losses));
        sender.sendMessage(ColorUtil.colorize(" &7Win Rate: &e" + winRate));
        sender.sendMessage(ColorUtil.colorize(" &7Total Tickets Bought: &#E06712" + ticketsBought));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
        sender.sendMessage(ColorUtil.colorize(" &7Total Won: &#25FF81" + (symbol.isEmpty() ? "" : symbol + " ") + lm.getFormatter().format(totalWon)));
        sender.sendMessage(ColorUtil.colorize(" &7Total Spent: &c" + (symbol.isEmpty() ? "" : symbol + " ") + lm.getFormatter().format(totalSpent)));
        sender.sendMessage(ColorUtil.colorize(" &7Net Profit: " + profitColor + profitSign + (symbol.isEmpty() ? "" : symbol + " ") + lm.getFormatter().format(Math.abs(netProfit))));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));
    }

    /**
     * Open to any sender; lists at most ten entries from getTopWinners in the order returned.
     */
    private void handleTop(CommandSender sender, String[] args) {
        String currency = args.length > 1 ? args[1] : null;
        LotterySession session;
        if (currency != null) {
            session = plugin.getLotteryManager().getSession(currency);
        } else {
            session = plugin.getLotteryManager().getDefaultSession();
        }

        if (session == null) {
            sender.sendMessage(plugin.msg("admin.currency-not-found"));
            return;
        }

        String curKey = session.getCurrencyName();
        String dispName = getDisplayName(curKey);
        String symbol = getSymbol(curKey);

        StatsManager sm = plugin.getStatsManager();
        LotteryManager lm = plugin.getLotteryManager();
        List<Map.Entry<UUID, Integer>> topWinners = sm.getTopWinners(curKey, 10);

        sender.sendMessage(ColorUtil.colorize("&#25FF81&lTOP WINNERS (" + dispName + ")"));
        sender.sendMessage(ColorUtil.colorize("&8&m                                        "));

        if (topWinners.isEmpty()) {
            sender.sendMessage(ColorUtil.colorize(" &7No one has won the lottery in this currency yet."));
        } else {
            // Ranks are counted from 1 in list order, not taken from the stats data.
            int rank = 1;
            for (Map.Entry<UUID, Integer> entry : topWinners) {
                UUID uuid = entry.getKey();
                int wins = entry.getValue();
                // Total won is looked up separately for each listed player, since the entry
                // carries only the win count.
                double totalWon = sm.getTotalWon(curKey, uuid);
                OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
                // Bukkit returns a null name for an offline player the server has no name for, so
                // "Unknown" is printed instead of "null".
                String name = op.getName() != null ? op.getName() : "Unknown";

                sender.sendMessage(ColorUtil.colorize(" &e" + rank + ". &f" + name + " &8- &#25FF81" + wins + " wins &7(" + (symbol.isEmpty() ? "" : symbol + " ") + lm.getFormatter().format(totalWon) + ")"));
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

    /**
     * A forced draw is refused when the session has no tickets, so performDraw only runs with at
     * least one ticket sold.
     */
    private void handleDraw(CommandSender sender, String[] args) {
        if (!sender.hasPermission("riftlottery.admin")) {
            sender.sendMessage(plugin.msg("admin.no-permission"));
            return;
        }

        String currency = args.length > 1 ? args[1] : null;
        LotterySession session;
        if (currency != null) {
            session = plugin.getLotteryManager().getSession(currency);
        } else {
            session = plugin.getLotteryManager().getDefaultSession();
        }

        if (session == null) {
            sender.sendMessage(plugin.msg("admin.session-not-found"));
            return;
        }

        if (session.getTotalTickets() == 0) {
            sender.sendMessage(plugin.msg("admin.draw-no-tickets", session.getCurrencyName()));
            return;
        }

        // The confirmation goes out before performDraw so the admin sees it ahead of any output
        // the draw produces.
        sender.sendMessage(plugin.msg("admin.draw-forced", session.getCurrencyName()));
        session.performDraw();
        // The draw restarted the shown countdown, so the timer restarts with it.
        session.startDrawTimer();
    }

    /**
     * Unlike draw, reset runs with or without tickets; the timer is restarted after reset so the
     * new round gets a fresh countdown, and the confirmation is sent last.
     */
    private void handleReset(CommandSender sender, String[] args) {
        if (!sender.hasPermission("riftlottery.admin")) {
            sender.sendMessage(plugin.msg("admin.no-permission"));
            return;
        }

        String currency = args.length > 1 ? args[1] : null;
        LotterySession session;
        if (currency != null) {
            session = plugin.getLotteryManager().getSession(currency);
        } else {
            session = plugin.getLotteryManager().getDefaultSession();
        }

        if (session == null) {
            sender.sendMessage(plugin.msg("admin.session-not-found"));
            return;
        }

        session.reset();
        session.startDrawTimer();
        sender.sendMessage(plugin.msg("admin.reset", session.getCurrencyName()));
    }

    /**
     * Player-only because both actions use the player's line of sight to find the block.
     */
    private void handleBlock(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.msg("admin.player-only"));
            return;
        }
        if (!player.hasPermission("riftlottery.admin")) {
            player.sendMessage(plugin.msg("admin.no-permission"));
            return;
        }
        if (args.length < 2) {
            player.sendMessage(plugin.msg("admin.usage-block"));
            return;
        }

        // The second word picks set or remove; anything else re-sends the usage message.
        String action = args[1].toLowerCase();
        if (action.equals("set")) {
            if (args.length < 3) {
                player.sendMessage(plugin.msg("admin.usage-block-set"));
                return;
            }
            String currency = args[2];
            // Only set takes a currency, and it must match an existing session; remove works on
            // whatever block is targeted.
            if (plugin.getLotteryManager().getSession(currency) == null) {
                player.sendMessage(plugin.msg("admin.currency-not-found"));
                return;
            }

            // getTargetBlockExact(5) returns the first solid block within five blocks of the
            // player's eyes or null, and air is rejected as well.
            Block target = player.getTargetBlockExact(5);
            if (target == null || target.getType().isAir()) {
                player.sendMessage(plugin.msg("admin.look-at-block"));
                return;
            }

            // The currency is stored exactly as typed, tied to the block's location.
            plugin.getBlockManager().setBlock(target.getLocation(), currency);
            player.sendMessage(plugin.msg("admin.block-set", currency));

        } else if (action.equals("remove")) {
            Block target = player.getTargetBlockExact(5);
            if (target == null || target.getType().isAir()) {
                player.sendMessage(plugin.msg("admin.look-at-block"));
                return;
            }

            // removeBlock reports whether a lottery block was registered at that location, which
            // picks between the removed and not-found messages.
            if (plugin.getBlockManager().removeBlock(target.getLocation())) {
                player.sendMessage(plugin.msg("admin.block-removed"));
            } else {
                player.sendMessage(plugin.msg("admin.block-not-found"));
            }
        } else {
            player.sendMessage(plugin.msg("admin.usage-block"));
        }
    }

    /**
     * Falls back to the raw currency key when the currency manager has no entry, so headers always
     * show some name.
     */
    private String getDisplayName(String currencyKey) {
        LotteryCurrency currency = plugin.getCurrencyManager().getCurrency(currencyKey);
        return currency != null ? currency.getDisplayName() : currencyKey;
    }

    /**
     * Returns an empty string for an unknown currency; callers test isEmpty to leave out the
     * symbol prefix entirely.
     */
    private String getSymbol(String currencyKey) {
        LotteryCurrency currency = plugin.getCurrencyManager().getCurrency(currencyKey);
        return currency != null ? currency.getSymbol() : "";
    }
}
