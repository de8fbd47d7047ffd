// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * The server console; what it is sent is kept like a player's messages.
 */
public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
