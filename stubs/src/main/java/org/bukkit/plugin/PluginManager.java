// Stand-in for the Bukkit API (stubs/): loads, enables and disables plug-ins and delivers events.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public List<Plugin> getPlugins() {
        synchronized (plugins) {
            return new ArrayList<>(plugins.values());
        }
    }

    /** Loads a plug-in jar in a class loader of its own, whose parent is the server's. */
    public Plugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(jar + " holds no plugin.yml");
        return load(yml, loader);
    }

    /** Loads the plug-in whose plugin.yml lies on the given class path (the tests do this). */
    public Plugin loadPlugin(ClassLoader loader) throws Exception {
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("No plugin.yml on the class path");
        return load(yml, loader);
    }

    private Plugin load(URL yml, ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile((Map<?, ?>) new Yaml().load(in));
        }
        // The plug-in goes straight from construction to registration with no onLoad step, unlike
        // Bukkit's loader.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        addPlugin(plugin, description, loader);
        return plugin;
    }

    /** Registers a constructed plug-in with its commands and permissions; it is not yet enabled. */
    public void addPlugin(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.initialize(server, description, new File(new File(server.getFolder(), "plugins"), description.getName()), loader);
        // Commands and permissions are registered as soon as the plug-in is added, before it is
        // enabled, while Bukkit registers them during enabling.
        description.getCommands().forEach((name, body) -> {
            List<String> aliases = new ArrayList<>();
            if (body.get("aliases") instanceof List<?> list) list.forEach(a -> aliases.add(String.valueOf(a)));
            else if (body.get("aliases") != null) aliases.add(String.valueOf(body.get("aliases")));
            Object usage = body.get("usage");
            Object permission = body.get("permission");
            server.registerCommand(new PluginCommand(name, usage == null ? null : String.valueOf(usage),
                    permission == null ? null : String.valueOf(permission), aliases, plugin));
        });
        description.getPermissions().forEach((node, body) -> {
            Object def = body.get("default");
            server.addPermission(node, def == null ? "op" : String.valueOf(def));
        });
        plugins.put(description.getName(), plugin);
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        server.print("[INFO] [server] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.print("[SEVERE] [server] Error occurred while enabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.print("[INFO] [server] Disabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.print("[SEVERE] [server] Error occurred while disabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    /** Every public method marked @EventHandler with one event parameter receives that event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        // Only public methods are scanned, while Bukkit also finds non-public handlers declared in
        // the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        // A handler gets every event that is an instance of its parameter type, in registration
        // order, while Bukkit orders handlers by priority and routes events through each event
        // class's handler list.
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.print("[SEVERE] [server] Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.plugin.getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }
}
