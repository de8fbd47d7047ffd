// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Six slots. An empty slot reads as AIR, as in Bukkit. Drop chances act only when a real server
 * drops the gear of a dead mob, so the stand-in does not keep them.
 */
public class EntityEquipment {
    private static final int HEAD = 0, CHEST = 1, LEGS = 2, FEET = 3, OFF_HAND = 4, MAIN_HAND = 5;
    private final ItemStack[] items = new ItemStack[6];

    private ItemStack get(int slot) {
        return items[slot] == null ? new ItemStack(Material.AIR) : items[slot];
    }

    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    public ItemStack getHelmet() {
        return get(HEAD);
    }

    public void setHelmet(ItemStack item) {
        items[HEAD] = item;
    }

    public ItemStack getChestplate() {
        return get(CHEST);
    }

    public void setChestplate(ItemStack item) {
        items[CHEST] = item;
    }

    public ItemStack getLeggings() {
        return get(LEGS);
    }

    public void setLeggings(ItemStack item) {
        items[LEGS] = item;
    }

    public ItemStack getBoots() {
        return get(FEET);
    }

    public void setBoots(ItemStack item) {
        items[FEET] = item;
    }

    public ItemStack getItemInOffHand() {
        return get(OFF_HAND);
    }

    public void setItemInOffHand(ItemStack item) {
        items[OFF_HAND] = item;
    }

    public ItemStack getItemInMainHand() {
        return get(MAIN_HAND);
    }

    public void setItemInMainHand(ItemStack item) {
        items[MAIN_HAND] = item;
    }

    public void setHelmetDropChance(float chance) {
    }

    public void setChestplateDropChance(float chance) {
    }

    public void setLeggingsDropChance(float chance) {
    }

    public void setBootsDropChance(float chance) {
    }

    public void setItemInOffHandDropChance(float chance) {
    }

    public void setItemInMainHandDropChance(float chance) {
    }
}
