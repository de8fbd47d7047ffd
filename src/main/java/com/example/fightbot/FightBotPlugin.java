/*
 * Copies the bundled config.yml and botnames.yml into the data folder when missing, reads tuning
 * values and bot names from them, then builds the FightBotManager, wires the fightbot command to a
 * FightBotCommand and registers the manager as an event listener. The settings are package-private
 * fields filled before the manager is created, so the manager receives this plugin with its values
 * already set. On disable the manager removes all bots.
 */
package com.example.fightbot;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FightBotPlugin extends JavaPlugin {

    private FightBotManager manager;

    double critChance;
    double retreatHealth;
    int autoTotemDelay;
    double moveSpeed;
    double attackDamage;

    List<String> botNames = new ArrayList<>();

    @Override
    public void onEnable() {
        if (!getDataFolder().exists()) getDataFolder().mkdirs();
        saveResourceIfAbsent("config.yml");
        saveResourceIfAbsent("botnames.yml");

        File configFile = new File(getDataFolder(), "config.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(configFile);
        critChance    = cfg.getDouble("crit-chance",      0.30);
        retreatHealth = cfg.getDouble("retreat-health",   4.0);
        // Read as a double and cast, so 15.7 in the file becomes 15.
        autoTotemDelay= (int)cfg.getDouble("auto-totem-delay", 15.0);
        moveSpeed     = cfg.getDouble("move-speed",        0.32);
        attackDamage  = cfg.getDouble("attack-damage",     6.0);

        File namesFile = new File(getDataFolder(), "botnames.yml");
        FileConfiguration namesCfg = YamlConfiguration.loadConfiguration(namesFile);
        botNames = namesCfg.getStringList("names");
        // getStringList gives an empty list for a missing key, so an absent or empty names entry
        // falls back to the shared defaults list.
        if (botNames == null || botNames.isEmpty()) {
            getLogger().warning("[FightBot] botnames.yml has no names - using built-in defaults.");
            botNames = FightBotManager.DEFAULT_NAMES;
        }

        manager = new FightBotManager(this);
        FightBotCommand cmd = new FightBotCommand(manager);
        PluginCommand pc = getCommand("fightbot");
        // getCommand returns null when fightbot is not declared in plugin.yml, and the command is
        // then left unwired.
        if (pc != null) {
            pc.setExecutor(cmd);
            pc.setTabCompleter(cmd);
        }
        getServer().getPluginManager().registerEvents(manager, this);
        getLogger().info("[FightBot] v3.9.2 Player Update enabled.");
    }

    @Override
    public void onDisable() {
        // Guarded because onEnable may have stopped before the manager was created.
        if (manager != null) manager.removeAll();
    }

    private void saveResourceIfAbsent(String name) {
        File f = new File(getDataFolder(), name);
        // Existing files are left alone so edits survive restarts; Files.copy would also throw if
        // the target already existed.
        if (f.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            // No bundled resource under that name means there is nothing to copy.
            if (in == null) return;
            Files.copy(in, f.toPath());
        } catch (Exception e) {
            getLogger().warning("[FightBot] Could not save " + name + ": " + e.getMessage());
        }
    }
}
