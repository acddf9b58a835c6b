// Stand-in for the Bukkit API (stubs/): a plug-in's command with its executor and completer.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, String permission, List<String> aliases, Plugin owner) {
        super(name, usage, permission, aliases);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public Plugin getPlugin() { return owner; }

    /** A false answer from the executor shows the usage from plugin.yml, as Bukkit does. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
            return true;
        }
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("§cI'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        // With no executor this stub returns false and prints no usage, while Bukkit falls back to
        // the owning plug-in as executor.
        if (executor == null) return false;
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return handled;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer, or a null answer, this stub gives an empty list, while Bukkit tries
        // the executor as a completer and then offers online player names.
        if (!owner.isEnabled() || completer == null) return new ArrayList<>();
        List<String> result = completer.onTabComplete(sender, this, alias, args);
        return result == null ? new ArrayList<>() : result;
    }
}
