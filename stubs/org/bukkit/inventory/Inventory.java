// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Numbered slots; an empty slot, or one set to AIR, reads as null.
 */
public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }
}
