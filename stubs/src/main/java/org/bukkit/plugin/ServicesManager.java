// Stand-in for the Bukkit API (stubs/): services that plug-ins offer each other (Vault's Economy).
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        // Only one provider is kept for each service, so a later registration replaces the earlier
        // one; Bukkit keeps every registration with a priority and getRegistration returns the one
        // with the highest priority.
        providers.put(service, new RegisteredServiceProvider<>(service, provider, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }

    public void unregisterAll(Plugin plugin) {
        providers.values().removeIf(p -> p.getPlugin() == plugin);
    }
}
