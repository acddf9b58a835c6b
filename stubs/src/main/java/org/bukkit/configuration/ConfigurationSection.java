// Stand-in for the Bukkit API (stubs/): a section of a configuration, keyed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Values live in an ordered map; nested maps are child sections. A getter without a fallback
 * falls back to the root's defaults at the same path; a getter with a fallback does not.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final String path;

    protected ConfigurationSection(FileConfiguration root, String path) {
        this.root = root == null ? (FileConfiguration) this : root;
        this.path = path;
    }

    /** The keys of this section, in file order (deep listing is not needed here). */
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored, so nested keys never appear, while Bukkit with deep true also
        // lists every nested path in dotted form.
        return new LinkedHashSet<>(map.keySet());
    }

    public Object get(String path) {
        return get(path, getDefault(path));
    }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        // An empty path just looks up the key "" here, so get gives def, while Bukkit returns the
        // section itself.
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        // An empty path is stored as the key "" here, while Bukkit's set rejects an empty path
        // with an exception.
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        Object child = map.get(head);
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = createSection(head);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object child = get(path.substring(0, dot), null);
            ConfigurationSection parent = child instanceof ConfigurationSection s ? s : createSection(path.substring(0, dot));
            return parent.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(root, fullPath(path));
        map.put(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection section ? section : null;
        Object def = getDefault(path);
        return def instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object item : list) {
            if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                result.add(String.valueOf(item));
            }
        }
        return result;
    }

    /** Turns a loaded map into child sections, leaving lists (and maps inside lists) as they are. */
    protected void fill(Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> child) {
                createSection(key).fill(child);
            } else {
                map.put(key, e.getValue());
            }
        }
    }

    /** The tree as plain maps, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof ConfigurationSection s ? s.toMap() : e.getValue());
        }
        return out;
    }

    private Object getDefault(String relative) {
        FileConfiguration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath(relative));
    }

    private String fullPath(String relative) {
        return path.isEmpty() ? relative : path + "." + relative;
    }
}
