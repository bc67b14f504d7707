/*
 * Sends text to a player's action bar through the Spigot API's BungeeCord chat components.
 */
package me.aida.gpttalk.util;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Class containing utility methods for the action bar, the line shown above the hotbar.
 */
public class XActionBar {
    /**
     * message may already hold colour codes; they are kept.
     */
    public static void sendActionBar(final Player player, final String message) {
        // fromLegacyText splits the string into components at its § colour codes, which is how the
        // colours reach the action bar.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }
}
