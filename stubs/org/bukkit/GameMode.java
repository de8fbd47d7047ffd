// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE
}
