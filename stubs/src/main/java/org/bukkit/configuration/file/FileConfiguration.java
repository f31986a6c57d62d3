/*
 * Stand-in for Bukkit's YAML configuration: values read by dotted path, with defaults.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Object root;

    public FileConfiguration(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            this.root = new Yaml().load(reader);
        }
    }

    public Object get(String path, Object def) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value != null ? value : def;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : null;
    }

    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    public boolean getBoolean(String path) { return get(path, false) instanceof Boolean b && b; }

    public List<String> getStringList(String path) {
        // Turns every element into text, nulls and maps too, while Bukkit keeps only strings and
        // primitive wrappers.
        return get(path, List.of()) instanceof List<?> list ? list.stream().map(String::valueOf).collect(Collectors.toList()) : List.of();
    }
}
