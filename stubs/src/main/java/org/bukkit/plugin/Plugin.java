// Stand-in for the Bukkit API (not the real one): a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    File getDataFolder();

    /** A file bundled in the plugin's jar, or null. */
    InputStream getResource(String filename);

    Server getServer();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
