// Stand-in for a Bukkit server's scheduler (not the real one): runs tasks in real time, one
// tick being 50 ms.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<ScheduledFuture<?>, Plugin> tasks = new ConcurrentHashMap<>();

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        ScheduledFuture<?> future = executor.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        tasks.put(future, plugin);
        return () -> future.cancel(false);
    }

    void cancelTasks(Plugin plugin) {
        tasks.forEach((future, owner) -> {
            if (owner == plugin) {
                future.cancel(false);
                tasks.remove(future);
            }
        });
    }

    void shutdown() {
        executor.shutdownNow();
    }
}
