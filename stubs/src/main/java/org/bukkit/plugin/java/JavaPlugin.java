// Stand-in for the Bukkit API (stubs/, not the real thing): a plug-in's main class, given its description, data folder and server by the server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** Called by the server before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader,
                           Logger logger, Map<String, PluginCommand> commands) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() { return description.getName(); }

    public Server getServer() { return server; }

    public PluginDescriptionFile getDescription() { return description; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Only the data folder's config.yml is read. Bukkit also sets the jar's config.yml as
     * defaults, which this stub skips, so a key missing from the file has no default here.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a file of the plug-in's jar into the data folder. */
    public void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        // An existing file is kept silently, whereas Bukkit logs a warning that it already exists.
        if (target.exists() && !replace) return;
        try (InputStream in = classLoader.getResourceAsStream(name)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + name + ": " + e);
        }
    }
}
