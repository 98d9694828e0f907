// Stand-in for the Bukkit API (stubs/, not the real thing): a plug-in's plugin.yml, as snakeyaml reads it.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public record PluginDescriptionFile(Map<String, Object> yaml) {
    public PluginDescriptionFile(InputStream in) { this(new Yaml().<Map<String, Object>>load(in)); }

    public String getName() { return (String) yaml.get("name"); }

    public String getMain() { return (String) yaml.get("main"); }

    public String getVersion() { return String.valueOf(yaml.get("version")); }

    /** An entry under commands: or permissions:, name to settings; empty when absent. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> entries(String key) {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault(key, Map.of());
    }
}
