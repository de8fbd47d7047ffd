// Stand-in for the LibsDisguises API (not served here); see README.md.
package me.libraryaddict.disguise;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.libraryaddict.disguise.disguisetypes.Disguise;

import org.bukkit.entity.Entity;

/**
 * Keeps one disguise per entity. Nothing is sent to any client.
 */
public final class DisguiseAPI {
    private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

    private DisguiseAPI() {
    }

    public static void disguiseToAll(Entity entity, Disguise disguise) {
        DISGUISES.put(entity.getUniqueId(), disguise);
    }

    public static void undisguiseToAll(Entity entity) {
        DISGUISES.remove(entity.getUniqueId());
    }

    public static Disguise getDisguise(Entity entity) {
        return DISGUISES.get(entity.getUniqueId());
    }
}
