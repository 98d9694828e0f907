// Stand-in for the Bukkit API (stubs/, not the real thing): a configuration read from and written to YAML with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** A missing, empty or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                if (new Yaml().load(in) instanceof Map<?, ?> map) read(config, map);
            } catch (IOException | RuntimeException e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    private static void read(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            ConfigurationSection nested = new ConfigurationSection();
            if (value instanceof Map<?, ?> child) read(nested, child);
            section.set(String.valueOf(key), value instanceof Map ? nested : value);
        });
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // No parent folders are created here, unlike Bukkit's save, which creates them before
        // writing.
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(write(this), out);
        }
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection nested ? write(nested) : value);
        }
        return map;
    }
}
