// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends Mob {
    public Zombie(Location location) {
        super(location);
    }

    // Flags that only the real game acts on.
    public void setBaby(boolean baby) {
    }

    public void setShouldBurnInDay(boolean burn) {
    }
}
