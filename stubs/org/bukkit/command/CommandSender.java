// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
