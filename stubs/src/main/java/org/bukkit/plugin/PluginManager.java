// Stand-in for the Bukkit API (stubs/, not the real thing): hands events to registered listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
