/*
 * Sends messages to players or command senders after translating &-prefixed color codes; tellError
 * prefixes &c, so the message shows red unless it sets its own colors.
 */
package me.aida.gpttalk.util;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Class containing utility methods for Minecraft chat.
 */
public class ChatUtils {
    public static void tell(final Player player, final String message) {
        player.sendMessage(ConsoleUtils.colorify(message));
    }

    public static void tell(final CommandSender sender, final String message) {
        sender.sendMessage(ConsoleUtils.colorify(message));
    }

    public static void tellError(final CommandSender sender, final String message) {
        sender.sendMessage(ConsoleUtils.colorify("&c" + message));
    }
}
