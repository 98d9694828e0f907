/*
 * Runs the kit plugin. On enable it writes the default config, builds one KitManager and a KitGUI
 * that shares it, registers the GUI for events, and handles both kit commands and their tab
 * completion. Command handling sends work to the manager (giving, creating and reloading kits) or
 * to the GUI (main menu and editor). colorize, getPrefix and getMsg turn config text with & codes
 * and &#RRGGBB hex codes into colored chat text. Kit names from arguments are lowercased before
 * use, and cooldowns are saved on disable.
 */
package it.cyvenor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class CyveNor extends JavaPlugin implements CommandExecutor, TabCompleter {

    /**
     * Set in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static CyveNor instance;
    private KitManager kitManager;
    private KitGUI kitGUI;

    /**
     * Matches an ampersand, a hash and exactly six hex digits, for example "&#FF8800".
     */
    private final Pattern hexPattern = Pattern.compile("&#[a-fA-F0-9]{6}");

    @Override
    public void onEnable() {
        // Assigned before the manager and GUI are built, so getInstance already returns this
        // plugin while they are constructed.
        instance = this;

        // Copies the bundled config.yml into the data folder only when no file exists there, so
        // edits made by admins are kept.
        saveDefaultConfig();

        kitManager = new KitManager(this);
        // The GUI receives the same KitManager instance, so the menu and the commands act on one
        // set of kits.
        kitGUI = new KitGUI(this, kitManager);

        getServer().getPluginManager().registerEvents(kitGUI, this);

        // getCommand returns null for a command not declared in plugin.yml; the guard skips
        // binding it instead of throwing.
        if (getCommand("kit") != null) {
            getCommand("kit").setExecutor(this);
            getCommand("kit").setTabCompleter(this);
        }
        if (getCommand("kits") != null) {
            getCommand("kits").setExecutor(this);
            getCommand("kits").setTabCompleter(this);
        }

        getLogger().info("CyveNor v" + getDescription().getVersion() + " successfully enabled!");
    }

    @Override
    public void onDisable() {
        // kitManager can still be null here if enabling failed before it was assigned.
        if (kitManager != null) {
            kitManager.saveCooldowns();
        }
        getLogger().info("CyveNor successfully disabled.");
    }

    public static CyveNor getInstance() {
        return instance;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    /**
     * Null input gives an empty string. Hex codes are converted first, then the legacy & codes.
     */
    public String colorize(String message) {
        if (message == null) return "";

        // Hex colors: &#RRGGBB
        Matcher matcher = hexPattern.matcher(message);
        while (matcher.find()) {
            // Starting at start+1 drops the ampersand, so "&#FF8800" yields "#FF8800";
            // ChatColor.of parses that, and replace swaps every copy of the code in the message at
            // once.
            String color = message.substring(matcher.start() + 1, matcher.end());
            message = message.replace("&" + color, ChatColor.of(color).toString());
            // A new matcher is needed because message now refers to a new string. The loop ends
            // because each pass removes every copy of the code it found.
            matcher = hexPattern.matcher(message);
        }

        // Compatibilita classica
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', message);
    }

    public String getPrefix() {
        // Falls back to the built-in prefix when settings.prefix is absent. The trailing space
        // separates the prefix from the message.
        return colorize(getConfig().getString("settings.prefix", "&8[&bMasterKits&8]")) + " ";
    }

    public String getMsg(String path) {
        // getMsg("reload-success") reads messages.reload-success. A missing key produces a red
        // line naming the path instead of an empty message.
        return getPrefix() + colorize(getConfig().getString("messages." + path, "&cMessage not found: " + path));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Routing compares the command name rather than the label, so aliases reach the same
        // branch.
        if (command.getName().equalsIgnoreCase("kit")) {
            if (sender instanceof Player) {
                Player p = (Player) sender;
                if (args.length == 0) {
                    p.sendMessage(getPrefix() + colorize("&cUsage: /kit <name> or /kits for menu."));
                    return true;
                }
                // Lowercasing makes /kit PvP and /kit pvp request the same kit.
                kitManager.giveKit(p, args[0].toLowerCase());
                return true;
            } else {
                sender.sendMessage(getMsg("only-players"));
                return true;
            }
        }

        if (command.getName().equalsIgnoreCase("kits")) {
            if (args.length == 0) {
                if (sender instanceof Player) {
                    kitGUI.openMainGUI((Player) sender);
                    return true;
                } else {
                    sender.sendMessage(getMsg("only-players"));
                    return true;
                }
            }

            // Any value that is not a known subcommand falls to default and is treated as a kit
            // name, so /kits pvp behaves like /kit pvp for players.
            String sub = args[0].toLowerCase();

            switch (sub) {
                case "help":
                    sender.sendMessage(colorize("&8&m--------------------"));
                    sender.sendMessage(colorize("&b&lCyveNor Help"));
                    sender.sendMessage(colorize("&8&m--------------------"));
                    sender.sendMessage(colorize("&f/kit <name> &7- Receive a kit"));
                    sender.sendMessage(colorize("&f/kits &7- Open the kits menu"));
                    // Either permission shows the editor line, matching the check in the editor
                    // case.
                    if (sender.hasPermission("cyvenor.admin") || sender.hasPermission("cyvenor.admin.editor")) {
                        sender.sendMessage(colorize("&f/kits editor <name> &7- Open the interactive kit editor"));
                    }
                    if (sender.hasPermission("cyvenor.admin")) {
                        sender.sendMessage(colorize("&f/kits reload &7- Reload configurations"));
                        sender.sendMessage(colorize("&f/kits create <name> &7- Create a kit from your inventory"));
                    }
                    sender.sendMessage(colorize("&8&m--------------------"));
                    break;
                case "editor":
                    if (sender instanceof Player) {
                        Player p = (Player) sender;
                        if (!p.hasPermission("cyvenor.admin.editor") && !p.hasPermission("cyvenor.admin")) {
                            p.sendMessage(getMsg("no-permission"));
                            return true;
                        }
                        if (args.length < 2) {
                            p.sendMessage(getPrefix() + colorize("&cUsage: /kits editor <name>"));
                            return true;
                        }
                        kitGUI.openEditorGUI(p, args[1].toLowerCase());
                    } else {
                        sender.sendMessage(getMsg("only-players"));
                        return true;
                    }
                    break;
                case "reload":
                    if (!sender.hasPermission("cyvenor.admin")) {
                        sender.sendMessage(getMsg("no-permission"));
                        return true;
                    }
                    // reloadConfig runs first, so anything read through getConfig afterward sees
                    // the file's current contents.
                    reloadConfig();
                    kitManager.loadKits();
                    sender.sendMessage(getMsg("reload-success"));
                    break;
                case "create":
                    if (sender instanceof Player) {
                        Player p = (Player) sender;
                        if (!p.hasPermission("cyvenor.admin")) {
                            p.sendMessage(getMsg("no-permission"));
                            return true;
                        }
                        if (args.length < 2) {
                            p.sendMessage(getPrefix() + colorize("&cUsage: /kits create <name>"));
                            return true;
                        }
                        kitManager.createKitFromInventory(p, args[1].toLowerCase());
                    } else {
                        sender.sendMessage(getMsg("only-players"));
                        return true;
                    }
                    break;
                default:
                    if (sender instanceof Player) {
                        kitManager.giveKit((Player) sender, sub);
                    } else {
                        sender.sendMessage(getPrefix() + colorize("&cUnknown command. Use /kits help"));
                    }
                    break;
            }
            return true;
        }

        // Returning false for unhandled commands lets Bukkit show the usage text from plugin.yml.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (command.getName().equalsIgnoreCase("kits")) {
            if (args.length == 1) {
                completions.add("help");
                if (sender.hasPermission("cyvenor.admin.editor") || sender.hasPermission("cyvenor.admin")) {
                    completions.add("editor");
                }
                if (sender.hasPermission("cyvenor.admin")) {
                    completions.add("reload");
                    completions.add("create");
                }
                // Kit names are offered next to the subcommands because the default branch gives a
                // kit by name.
                completions.addAll(kitManager.getKitNames());
            } else if (args.length == 2 && args[0].equalsIgnoreCase("editor")) {
                completions.addAll(kitManager.getKitNames());
            }
        } else if (command.getName().equalsIgnoreCase("kit")) {
            if (args.length == 1) {
                completions.addAll(kitManager.getKitNames());
            }
        }

        // Filters case-insensitively by the argument being typed. For an admin typing "re", this
        // keeps "reload" and any kit name that starts with "re". An empty last argument keeps
        // every entry.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
