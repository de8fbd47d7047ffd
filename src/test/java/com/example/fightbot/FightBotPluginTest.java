/*
 * Checks plugin start-up and shut-down: default config.yml and botnames.yml are written, settings
 * are read into the plugin's fields, the command and the listener are live, and disabling removes
 * bots. A restart then keeps the edited files and reads their values.
 */
package com.example.fightbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityCombustEvent;
import org.junit.jupiter.api.Test;

class FightBotPluginTest extends ServerFixture {

    @Test
    void enableWritesFilesOnceReadsSettingsAndDisableRemovesBots() throws Exception {
        Path folder = plugins.resolve("FightBot");
        assertTrue(Files.readString(folder.resolve("config.yml")).contains("crit-chance: 0.30"));
        assertTrue(Files.readString(folder.resolve("botnames.yml")).contains("names:"));
        assertEquals(0.30, plugin.critChance);
        // The delay defaults to 15 ticks; the edited file's 15.9 below is still read as 15, so the
        // value is taken as a whole number.
        assertEquals(15, plugin.autoTotemDelay);
        assertEquals(6.0, plugin.attackDamage);

        // The command and the listener are registered.
        assertEquals("[FightBot] Spawned Bob.", reply("fightbot spawn Bob"));
        Zombie bob = bot("Bob");
        assertEquals(0.32, bob.getAttribute(org.bukkit.attribute.Attribute.MOVEMENT_SPEED).getBaseValue());
        assertTrue(call(new EntityCombustEvent(bob, 5)).isCancelled());

        server.disablePlugins();
        assertFalse(bob.isValid());

        String config = "crit-chance: 0.9\nretreat-health: 7\nauto-totem-delay: 15.9\nmove-speed: 0.2\n"
                + "attack-damage: 10\n";
        Files.writeString(folder.resolve("config.yml"), config);
        Files.writeString(folder.resolve("botnames.yml"), "other: [A]\n");
        enable();
        // An existing config.yml is left as written and is not replaced by defaults.
        assertEquals(config, Files.readString(folder.resolve("config.yml")));
        assertEquals(0.9, plugin.critChance);
        assertEquals(7.0, plugin.retreatHealth);
        assertEquals(15, plugin.autoTotemDelay);
        assertEquals(0.2, plugin.moveSpeed);
        assertEquals(10.0, plugin.attackDamage);
        // A botnames.yml without a names list falls back to DEFAULT_NAMES.
        assertEquals(FightBotManager.DEFAULT_NAMES, plugin.botNames);
    }
}
