// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Keeps the target; the game's path-finding towards it is not simulated.
 */
public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(Location location) {
        super(location);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    // The stand-in keeps no head rotation.
    public void lookAt(Location location) {
    }
}
