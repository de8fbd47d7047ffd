// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Messages sent to a player are kept in order, so the start can print them and a test read them.
 */
public class Player extends HumanEntity implements CommandSender {
    private final List<String> messages = new ArrayList<>();
    private boolean online = true;

    public Player(String name, Location location) {
        super(name, location);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /**
     * The messages received so far; the list is live.
     */
    public List<String> getMessages() {
        return messages;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isValid() {
        return online && super.isValid();
    }
}
