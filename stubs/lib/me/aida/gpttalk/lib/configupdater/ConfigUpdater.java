// Replacement of the outside config-updating library the plugin was written against (own code
// over SnakeYAML, not that library): adds the bundled file's missing keys to the user's file.
package me.aida.gpttalk.lib.configupdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import me.aida.gpttalk.lib.dyml.Yaml;

import org.bukkit.plugin.Plugin;

public final class ConfigUpdater {
    private ConfigUpdater() {
    }

    /**
     * Keeps every value of toUpdate and adds the keys of the bundled resource it lacks. The file is
     * written only when a key was added. IOException when either file is not YAML sections.
     */
    public static void update(Plugin plugin, String resourceName, File toUpdate) throws IOException {
        Map<Object, Object> current;
        try (InputStream bundled = plugin.getResource(resourceName); InputStream user = new FileInputStream(toUpdate)) {
            current = Yaml.read(user, toUpdate.getPath());
            if (!addMissing(Yaml.read(bundled, resourceName), current)) {
                return;
            }
        }
        Yaml.write(current, toUpdate);
    }

    @SuppressWarnings("unchecked")
    private static boolean addMissing(Map<Object, Object> defaults, Map<Object, Object> current) {
        boolean added = false;
        for (Map.Entry<Object, Object> entry : defaults.entrySet()) {
            Object value = current.get(entry.getKey());
            if (!current.containsKey(entry.getKey())) {
                current.put(entry.getKey(), entry.getValue());
                added = true;
            } else if (entry.getValue() instanceof Map && value instanceof Map) {
                added |= addMissing((Map<Object, Object>) entry.getValue(), (Map<Object, Object>) value);
            }
        }
        return added;
    }
}
