/*
 * Starts two repeating asynchronous Bukkit tasks, both beginning immediately: the auto-deletion
 * WorkloadRunnable every 40 ticks and a cooldown cleanup every 200 ticks.
 */
package me.aida.gpttalk.manager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.workload.WorkloadRunnable;

import org.bukkit.Bukkit;

public class WorkloadManager extends AbstractManager {
    
    private final WorkloadRunnable autoDeletionWorkload = new WorkloadRunnable();
    
    public WorkloadManager(final GPTTalk plugin) {
        super(plugin);
    }
    
    public void startWorkloads() {
        // At the nominal 20 ticks per second, 40 ticks is 2 seconds and the cleanup's 200 ticks is
        // 10 seconds.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, autoDeletionWorkload, 0, 40);
        // Periodically drops cooldowns whose expiry time has passed.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            final ConcurrentHashMap<UUID, Long> cooldowns =
                    plugin.getPlayerManager().getPlayerCooldown();
            
            cooldowns.forEach((uuid, cooldown) -> {
                final long current = System.currentTimeMillis();
                // Entries stay until their expiry has passed, so a cooldown can outlive it by up
                // to one cleanup period; removing during forEach is allowed on ConcurrentHashMap.
                if (current < cooldown) {
                    return;
                }
                
                plugin.getPlayerManager().removePlayerCooldown(uuid);
            });
        }, 0, 200);
    }
    
    public WorkloadRunnable getAutoDeletionWorkload() {
        return autoDeletionWorkload;
    }
}
