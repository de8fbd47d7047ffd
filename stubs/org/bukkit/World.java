// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * An empty world that keeps blocks (AIR until set) and entities. No physics, sound or particles.
 */
public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block());
    }

    /**
     * The valid entities standing in this world.
     */
    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid() || e.getWorld() != this);
        return new ArrayList<>(entities);
    }

    public <T extends Entity> T addEntity(T entity) {
        if (!entities.contains(entity))
            entities.add(entity);
        return entity;
    }

    /**
     * The function sees the entity before it is in the world.
     */
    public <T extends Entity> T spawn(Location loc, Class<T> clazz, Consumer<? super T> function) {
        T entity;
        try {
            entity = clazz.getConstructor(Location.class).newInstance(loc.clone());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName(), e);
        }
        if (function != null)
            function.accept(entity);
        return addEntity(entity);
    }

    public Item dropItemNaturally(Location loc, ItemStack item) {
        return addEntity(new Item(loc.clone(), item.clone()));
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
    }

    public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz,
            double extra) {
    }
}
