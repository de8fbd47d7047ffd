// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Health bounded by the MAX_HEALTH attribute, dead at 0; equipment, potion effects and the AI flag.
 */
public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = 20;
    private boolean ai = true;
    private Player killer;

    public LivingEntity(Location location) {
        super(location);
        // Every living entity gets these same base values here, while in the game they depend on
        // the entity type.
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(20));
        attributes.put(Attribute.MOVEMENT_SPEED, new AttributeInstance(0.1));
        attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstance(1));
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    /**
     * Refuses, as Bukkit does, a value outside 0 to max health.
     */
    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max)
            throw new IllegalArgumentException("Health must be between 0 and " + max + "(" + health + ")");
        this.health = health;
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0;
    }

    public void damage(double amount) {
        // Subtracts the amount straight from health, with no armor and no EntityDamageEvent, both
        // of which the game applies.
        health = Math.max(0, health - amount);
    }

    /**
     * A player whose damage kills this entity becomes its killer.
     */
    public void damage(double amount, Entity source) {
        damage(amount);
        if (health <= 0 && source instanceof Player p)
            killer = p;
    }

    public Player getKiller() {
        return killer;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        // Effects are kept until removed and never expire, and no EntityPotionEffectEvent is
        // fired, unlike in the game.
        effects.put(effect.getType(), effect);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasAI() {
        return ai;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    // Flags that only the real game acts on.
    public void setRemoveWhenFarAway(boolean remove) {
    }

    public void setCanPickupItems(boolean pickup) {
    }
}
