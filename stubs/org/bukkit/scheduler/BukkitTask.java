// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.scheduler;

/**
 * A task of the stand-in scheduler; a period of 0 means it runs once.
 */
public class BukkitTask {
    final Runnable task;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(Runnable task, long nextRun, long period) {
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
