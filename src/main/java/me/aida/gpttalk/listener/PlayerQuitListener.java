/*
 * When a player leaves, looks up their current conversation and abandons it; players who were not
 * talking are ignored.
 */
package me.aida.gpttalk.listener;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.conversation.GPTConversation;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Ends the conversation of a player who leaves, so its summary is saved and the NPC is freed.
 */
public class PlayerQuitListener implements Listener {

    private final GPTTalk plugin;

    public PlayerQuitListener(GPTTalk plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // A null result means the player had no talk open, so abandon is only ever called on an
        // existing conversation.
        GPTConversation conversation = plugin.getPlayerManager().getPlayerConversation(event.getPlayer().getUniqueId());
        if (conversation != null) conversation.abandon();
    }
}
