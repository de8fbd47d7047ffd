// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.potion.PotionEffect;

public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {
    /**
     * Bukkit also has CLEARED and REMOVED actions; this stub has only these two.
     */
    public enum Action {
        ADDED, CHANGED
    }

    private final PotionEffect oldEffect;
    private final PotionEffect newEffect;
    private final Action action;

    public EntityPotionEffectEvent(LivingEntity entity, PotionEffect oldEffect, PotionEffect newEffect,
            Action action) {
        super(entity);
        this.oldEffect = oldEffect;
        this.newEffect = newEffect;
        this.action = action;
    }

    public PotionEffect getOldEffect() {
        return oldEffect;
    }

    public PotionEffect getNewEffect() {
        return newEffect;
    }

    public Action getAction() {
        return action;
    }
}
