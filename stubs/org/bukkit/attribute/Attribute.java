// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH, MOVEMENT_SPEED, ATTACK_DAMAGE
}
