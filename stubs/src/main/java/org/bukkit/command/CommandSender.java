// Stand-in for the Bukkit API (stubs/, not the real thing): whoever sends a command: a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
