// Stand-in for the Bukkit API (stubs/, not the real thing): a plug-in, as the server knows it.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
