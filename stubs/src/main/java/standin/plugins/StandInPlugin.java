// Stand-in plug-ins (stubs/): the base of the economy and placeholder stand-ins, each with one console command.
package standin.plugins;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/** "COMMAND ACTION NAME [MORE] [AMOUNT]": the reply goes to the sender; a null reply shows the usage. */
public abstract class StandInPlugin extends JavaPlugin implements CommandExecutor {
    /** The stand-ins by plug-in name, in the order a server enables them. */
    public static final Map<String, Supplier<StandInPlugin>> ALL = new LinkedHashMap<>();

    static {
        ALL.put("PlaceholderAPI", PlaceholderAPIStandIn::new);
        ALL.put("Vault", VaultStandIn::new);
        ALL.put("PlayerPoints", PlayerPoints::new);
        ALL.put("TokenManager", TokenManagerStandIn::new);
        ALL.put("CoinsEngine", CoinsEngineStandIn::new);
    }

    private final String command;
    private final String usage;

    protected StandInPlugin(String command, String usage) {
        this.command = command;
        this.usage = usage;
    }

    public PluginDescriptionFile describe(String name) {
        PluginDescriptionFile description = new PluginDescriptionFile(name, "stand-in", getClass().getName());
        description.addCommand(command, usage);
        return description;
    }

    @Override
    public void onEnable() {
        getCommand(command).setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length < 2) return false;
        try {
            UUID player = Bukkit.getOfflinePlayer(args[1]).getUniqueId();
            String reply = handle(args[0].toLowerCase(), args[1], player, Arrays.copyOfRange(args, 2, args.length));
            if (reply == null) return false;
            sender.sendMessage(reply);
        } catch (NumberFormatException e) {
            sender.sendMessage("Not a number: " + e.getMessage());
        }
        return true;
    }

    protected abstract String handle(String action, String name, UUID player, String[] rest);

    protected static double amount(String[] rest, int index) {
        if (rest.length <= index) throw new NumberFormatException("(missing amount)");
        return Double.parseDouble(rest[index]);
    }
}
