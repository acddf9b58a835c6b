package me.ncn.Rlottery.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.ncn.Rlottery.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Completes /lottery: the subcommands LotteryCommand knows, then currency names or block actions
 * where they are taken. Suggestions are filtered by what is typed, ignoring case.
 */
public class LotteryTabCompleter implements TabCompleter {

    private static final List<String> PLAYER_COMMANDS = List.of("help", "info", "stats", "top", "buy");
    private static final List<String> ADMIN_COMMANDS = List.of("reload", "draw", "reset", "block");
    private static final List<String> BLOCK_ACTIONS = List.of("set", "remove");

    private final Main plugin;

    public LotteryTabCompleter(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Never returns null: an empty list keeps Bukkit from falling back to online player names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        boolean admin = sender.hasPermission("riftlottery.admin");

        if (args.length == 1) {
            List<String> options = new ArrayList<>(PLAYER_COMMANDS);
            if (admin) options.addAll(ADMIN_COMMANDS);
            return filter(options, args[0]);
        }

        String sub = args[0].toLowerCase();
        if (args.length == 2) {
            return switch (sub) {
                case "info", "stats", "top" -> filter(getCurrencyNames(), args[1]);
                case "draw", "reset" -> admin ? filter(getCurrencyNames(), args[1]) : Collections.emptyList();
                case "block" -> admin ? filter(BLOCK_ACTIONS, args[1]) : Collections.emptyList();
                // "buy" takes an amount here, which is not suggested.
                default -> Collections.emptyList();
            };
        }

        if (args.length == 3) {
            // /lottery buy <amount> [currency] and /lottery block set <currency>
            if (sub.equals("buy")) {
                return filter(getCurrencyNames(), args[2]);
            }
            if (sub.equals("block") && admin && args[1].equalsIgnoreCase("set")) {
                return filter(getCurrencyNames(), args[2]);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Empty while the lottery manager does not exist, e.g. after a failed enable.
     */
    private List<String> getCurrencyNames() {
        if (plugin.getLotteryManager() == null) return Collections.emptyList();
        return plugin.getLotteryManager().getCurrencyNames();
    }

    private List<String> filter(List<String> options, String typed) {
        String prefix = typed.toLowerCase();
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(prefix)) result.add(option);
        }
        return result;
    }
}
