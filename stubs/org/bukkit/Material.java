// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, COBBLESTONE, LAVA, WATER, OAK_DOOR,
    DIAMOND_SWORD, IRON_SWORD, DIAMOND_AXE, IRON_AXE, MACE,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS, IRON_HELMET,
    SHIELD, TOTEM_OF_UNDYING, ARROW, ENDER_PEARL, ROTTEN_FLESH, ZOMBIE_HEAD,
    COOKED_BEEF, COOKED_CHICKEN, COOKED_PORKCHOP, COOKED_MUTTON, COOKED_RABBIT, COOKED_COD, COOKED_SALMON,
    GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, BREAD, PUMPKIN_PIE, COOKIE, BAKED_POTATO, CARROT, BEETROOT,
    MELON_SLICE;

    public static Material getMaterial(String name) {
        for (Material m : values())
            if (m.name().equals(name))
                return m;
        return null;
    }

    /**
     * Tools, weapons, armour, shields and totems do not stack. Ender pearls stack to 16.
     */
    public int getMaxStackSize() {
        if (isDamageable() || this == TOTEM_OF_UNDYING)
            return 1;
        return this == ENDER_PEARL ? 16 : 64;
    }

    /**
     * Wearable and wieldable items, the ones whose meta is Damageable.
     */
    public boolean isDamageable() {
        String n = name();
        return this == SHIELD || this == MACE || n.endsWith("_SWORD") || n.endsWith("_AXE")
                || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS")
                || n.endsWith("_BOOTS");
    }
}
