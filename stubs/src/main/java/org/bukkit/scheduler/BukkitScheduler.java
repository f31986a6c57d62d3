/*
 * Stand-in for Bukkit's scheduler: one main server thread, and a background thread for timers at
 * 20 ticks a second.
 */
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Scheduler timer");
        thread.setDaemon(true);
        return thread;
    });

    public void runTask(Plugin plugin, Runnable task) { mainThread.execute(task); }

    /**
     * Ignores the plug-in, so null works; Bukkit rejects null or disabled plug-ins.
     */
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) { return mainThread.submit(task); }

    /**
     * Gives no task handle to cancel, unlike Bukkit.
     */
    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        timers.scheduleAtFixedRate(task, delayTicks * 50, periodTicks * 50, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        timers.shutdownNow();
        mainThread.shutdown();
    }
}
