/*
 * On every join, hands a StorageAutoDeleteTask for the joining player's UUID to the auto-deletion
 * workload instead of deleting anything inside the event handler.
 */
package me.aida.gpttalk.listener;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.workload.task.StorageAutoDeleteTask;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Queues the removal of the joining player's expired session summaries.
 */
public class PlayerJoinListener implements Listener {

    private final GPTTalk plugin;

    public PlayerJoinListener(GPTTalk plugin) {
        this.plugin = plugin;
    }

    /**
     * Every join queues a new task, even when the same player rejoins before the earlier one has
     * run; the task knows only the plugin and the player's UUID.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The workload runs the task later, off the main thread.
        plugin.getWorkloadManager().getAutoDeletionWorkload()
                .addWorkload(new StorageAutoDeleteTask(plugin, event.getPlayer().getUniqueId()));
    }
}
