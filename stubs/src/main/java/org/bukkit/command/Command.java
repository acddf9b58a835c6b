// Stand-in for the Bukkit API (stubs/): a command as plugin.yml declares it.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final String usage;
    private final String permission;
    private final List<String> aliases;

    /**
     * Unlike Bukkit's Command, this constructor takes a permission where Bukkit takes a
     * description, and no setters exist to change the fields afterwards.
     */
    protected Command(String name, String usage, String permission, List<String> aliases) {
        this.name = name;
        this.usage = usage;
        this.permission = permission;
        this.aliases = aliases;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public String getPermission() { return permission; }
    public List<String> getAliases() { return aliases; }
}
