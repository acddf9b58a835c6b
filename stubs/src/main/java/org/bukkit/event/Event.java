// Stand-in for the Bukkit API (stubs/): something the server tells listeners about.
package org.bukkit.event;

public abstract class Event {
}
