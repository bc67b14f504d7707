/*
 * Removes every player who has an open conversation from each chat message's recipients.
 */
package me.aida.gpttalk.listener;

import me.aida.gpttalk.GPTTalk;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Keeps other players' chat away from players who are talking to a character.
 */
public class PlayerInConvoListener implements Listener {

    private final GPTTalk plugin;

    public PlayerInConvoListener(GPTTalk plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // A sender who is talking is removed too. This event may fire off the main thread, so the
        // conversation lookup can run there.
        event.getRecipients().removeIf(player -> plugin.getPlayerManager().hasPlayerConversation(player.getUniqueId()));
    }
}
