// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.event;

/**
 * Holds the cancelled flag for the events that implement Cancellable.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
