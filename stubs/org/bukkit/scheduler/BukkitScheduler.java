// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Time passes only through tick(n). A task runs on the first tick at or after its delay (at least
 * one tick away, as in Bukkit); tasks due on the same tick run in the order they were scheduled.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /**
     * Runs the given number of ticks, each task when it falls due.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask t : new ArrayList<>(tasks)) {
                if (t.isCancelled() || t.nextRun > currentTick)
                    continue;
                if (t.period > 0)
                    t.nextRun += t.period;
                else
                    t.cancel();
                t.task.run();
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
