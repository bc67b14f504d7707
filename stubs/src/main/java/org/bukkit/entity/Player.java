// Stand-in for the Bukkit API (not the real one): a player on the server.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.conversations.Conversable;

public interface Player extends Entity, CommandSender, Conversable {
    UUID getUniqueId();

    boolean isOnline();

    Spigot spigot();

    /** Messages made of chat components, such as the action bar. */
    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported by this player");
        }
    }
}
