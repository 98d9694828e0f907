// Stand-in for a Bukkit server (stubs/, not the real thing): loads the plug-ins in plugins/, enables
// them, and runs their commands and menus from console lines (see README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
    final PrintStream out;
    final World world;
    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { out.println("[Console] " + message); }

        @Override
        public boolean hasPermission(String permission) { return isPermitted(permission, true, Map.of()); }
    };
    private boolean stopped;

    /** folder holds plugins/, out takes everything that the server prints. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.world = new World(out);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        server.out.println("Done: " + server.plugins.size() + " plug-in(s) enabled. Type stop to end.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    /** Enables the plug-in whose plugin.yml and classes the loader holds. */
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        Map<String, PluginCommand> owned = new HashMap<>();
        description.entries("commands").forEach((name, entry) -> {
            PluginCommand command = new PluginCommand(name, (String) entry.get("usage"));
            owned.put(name, command);
            Object aliases = entry.getOrDefault("aliases", List.of());
            for (Object label : aliases instanceof List<?> list ? list : List.of(aliases)) {
                commands.put(label.toString().toLowerCase(), command);
            }
            // Only bare names and aliases are mapped, and a later plug-in's label replaces an
            // earlier one. Bukkit also registers plugin:label and keeps a clashing label for its
            // first owner.
            commands.put(name.toLowerCase(), command);
        });
        description.entries("permissions").forEach((name, entry) -> permissionDefaults.put(name, String.valueOf(entry.get("default"))));

        String name = description.getName();
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) { out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }
        };
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + name), loader, logger, owned);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Runs one console line (see README). */
    public void run(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "op", "deop" -> {
                player(words[1]).op = words[0].equals("op");
                out.println(words[1] + (player(words[1]).op ? " is" : " is not") + " an operator");
            }
            case "perm" -> {
                String[] perm = words[2].split(" ");
                boolean value = perm.length < 2 || Boolean.parseBoolean(perm[1]);
                player(words[1]).permissions.put(perm[0], value);
                out.println(words[1] + ": " + perm[0] + " = " + value);
            }
            case "give" -> {
                String[] give = words[2].split(" ");
                ItemStack item = new ItemStack(Material.matchMaterial(give[0]), give.length > 1 ? Integer.parseInt(give[1]) : 1);
                Map<Integer, ItemStack> left = player(words[1]).getInventory().addItem(item);
                out.println("Gave " + item + " to " + words[1] + (left.isEmpty() ? "" : "; no room for " + left.get(0)));
            }
            case "chat" -> dispatch(player(words[1]), words[2], false);
            case "tab" -> out.println("[" + words[1] + "] Tab: " + dispatch(player(words[1]), words[2], true));
            case "click" -> {
                String[] click = words[2].split(" ");
                player(words[1]).click(Integer.parseInt(click[0]), click.length > 1 ? click[1] : "left");
            }
            case "inv" -> player(words[1]).printInventory();
            case "stop" -> stop();
            default -> {
                if (!line.isBlank()) dispatch(console, line, false);
            }
        }
    }

    /** Runs or completes "/label args" for the sender, as a typed command line. */
    private List<String> dispatch(CommandSender sender, String text, boolean tab) {
        String[] words = text.replaceFirst("^/", "").split(" ", tab ? -1 : 0);
        String label = words[0].toLowerCase();
        PluginCommand command = commands.get(label);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (tab && args.length == 0) {
            return commands.keySet().stream().filter(name -> name.startsWith(label)).sorted().toList();
        } else if (command == null) {
            if (!tab) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (tab) {
            return command.tabComplete(sender, words[0], args);
        } else {
            command.execute(sender, words[0], args);
        }
        return List.of();
    }

    /** Disables every plug-in. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        plugins.forEach(JavaPlugin::onDisable);
        out.println("Server stopped.");
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name, joining -> {
            out.println(joining + " joined the game");
            return new StandInPlayer(this, joining);
        });
    }

    /** A grant or denial set for the player wins; then plugin.yml's default; undeclared is for ops. */
    boolean isPermitted(String permission, boolean op, Map<String, Boolean> granted) {
        Boolean value = granted.get(permission);
        if (value != null) return value;
        // Only true, false and "not op" are read. Other spellings that Bukkit accepts for non-ops,
        // such as notop or !op, count as op here.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, and a method with the wrong parameter count is skipped
        // silently, whereas Bukkit also finds non-public handlers and logs an invalid signature.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /** Hands the event to every registered handler that takes its type. */
    void callEvent(Object event) {
        // Handlers run in registration order, ignoring priority and cancellation. A failing
        // handler stops the rest and its error reaches the caller, whereas Bukkit orders handlers
        // by priority, logs the error and goes on.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }
}
