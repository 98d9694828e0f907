// Stand-in for the Bukkit API (stubs/, not the real thing): a human that may click in a menu.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {}
