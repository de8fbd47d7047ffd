// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.potion;

public enum PotionEffectType {
    INVISIBILITY, ABSORPTION, REGENERATION, SPEED
}
