// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
