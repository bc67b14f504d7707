/*
 * Cancels a command from a player who has a conversation open when its label is in
 * Config.COMMAND_EXCLUSION, and sends the player the command-excluded message. Players with no
 * open conversation pass through untouched.
 */
package me.aida.gpttalk.listener;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.setting.Config;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ChatUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Refuses the commands listed under command-exclusion while the player talks to a character.
 */
public class ExcludedCommandListener implements Listener {

    private final GPTTalk plugin;

    public ExcludedCommandListener(GPTTalk plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // The conversation check comes first, so outside a talk the exclusion list never applies.
        if (!plugin.getPlayerManager().hasPlayerConversation(event.getPlayer().getUniqueId())) {
            return;
        }
        // "/spawn here" gives the label "spawn".
        String label = event.getMessage().substring(1).split(" ")[0];
        if (Config.COMMAND_EXCLUSION.contains(label)) {
            // Cancelling stops the server from running the command, so the player sees only the
            // error from the language file.
            event.setCancelled(true);
            ChatUtils.tellError(event.getPlayer(), LangConfig.get("command-excluded"));
        }
    }
}
