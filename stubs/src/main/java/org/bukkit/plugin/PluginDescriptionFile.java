// Stand-in for the Bukkit API (stubs/): what plugin.yml says about a plug-in.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<>();
    private final Map<String, Map<?, ?>> commands = new LinkedHashMap<>();
    private final Map<String, Map<?, ?>> permissions = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /** From plugin.yml as loaded; name, main and version are required. */
    public PluginDescriptionFile(Map<?, ?> yaml) {
        // A missing field raises IllegalArgumentException here, where Bukkit raises
        // InvalidDescriptionException and also checks the name's characters.
        this(required(yaml, "name"), required(yaml, "version"), required(yaml, "main"));
        if (yaml.get("author") != null) authors.add(String.valueOf(yaml.get("author")));
        if (yaml.get("authors") instanceof List<?> list) list.forEach(a -> authors.add(String.valueOf(a)));
        readSections(yaml.get("commands"), commands);
        readSections(yaml.get("permissions"), permissions);
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public List<String> getAuthors() { return authors; }
    public Map<String, Map<?, ?>> getCommands() { return commands; }
    public Map<String, Map<?, ?>> getPermissions() { return permissions; }

    public void addCommand(String command, String usage) {
        commands.put(command, Map.of("usage", usage));
    }

    private static void readSections(Object value, Map<String, Map<?, ?>> into) {
        if (!(value instanceof Map<?, ?> sections)) return;
        sections.forEach((key, body) -> into.put(String.valueOf(key), body instanceof Map<?, ?> m ? m : Map.of()));
    }

    private static String required(Map<?, ?> yaml, String key) {
        Object value = yaml.get(key);
        if (value == null) throw new IllegalArgumentException("plugin.yml has no " + key);
        return String.valueOf(value);
    }
}
