// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Type, amount and, for wearable and wieldable items, damage. getItemMeta gives a copy that
 * setItemMeta writes back, as in Bukkit.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private int damage;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * Same type and meta; the amount may differ.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.damage == damage;
    }

    public ItemMeta getItemMeta() {
        // For AIR this gives an empty meta, whereas Bukkit gives null.
        if (!type.isDamageable())
            return new ItemMeta() {
            };
        DamageMeta meta = new DamageMeta();
        meta.damage = damage;
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        if (meta instanceof DamageMeta d && type.isDamageable())
            damage = d.damage;
        return true;
    }

    @Override
    public ItemStack clone() {
        try {
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static final class DamageMeta implements Damageable {
        int damage;

        @Override
        public boolean hasDamage() {
            return damage > 0;
        }

        @Override
        public int getDamage() {
            return damage;
        }

        @Override
        public void setDamage(int damage) {
            this.damage = damage;
        }
    }
}
