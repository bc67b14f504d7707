package me.aida.gpttalk.util;

import me.aida.gpttalk.setting.Config;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/**
 * Class containing utility methods for colouring text and logging to the console.
 */
public class ConsoleUtils {
    /**
     * Colorify a string.
     *
     * @param message Message to colorify, must not be null.
     * @return Colorized string
     */
    public static String colorify(String message) {
        // Only '&' followed by a valid colour or format character is translated. Other '&' signs
        // stay as they are.
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Log message to console.
     *
     * @param message Message to log
     */
    public static void log(String message) {
        // PLUGIN_PREFIX is null until config.yml loads, so startup messages and messages from a
        // failed first load use the fixed default prefix.
        if (Config.PLUGIN_PREFIX != null) {
            Bukkit.getConsoleSender().sendMessage(ConsoleUtils.colorify(Config.PLUGIN_PREFIX + " " + message));
        } else {
            Bukkit.getConsoleSender().sendMessage(ConsoleUtils.colorify("&7[&cGPTTalk&7] " + message));
        }
    }
}
