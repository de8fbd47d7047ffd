// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class HumanEntity extends LivingEntity {
    private final String name;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openInventory;

    public HumanEntity(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(this, inventory);
        return openInventory;
    }

    /**
     * The inventory window this human has open, or null.
     */
    public InventoryView getOpenInventory() {
        return openInventory;
    }
}
