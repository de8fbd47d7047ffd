package com.example.fightbot;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stand-in server with the plug-in enabled from plugin.yml, as the start does, and the
 * creative player Steve online in world "world".
 */
abstract class ServerFixture {
    @TempDir
    Path plugins;
    Server server;
    World world;
    FightBotPlugin plugin;
    Player steve;

    @BeforeEach
    void enable() throws Exception {
        server = new Server();
        world = server.getWorld("world");
        plugin = (FightBotPlugin) server.loadPlugin(plugins.toFile());
        steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        steve.setGameMode(GameMode.CREATIVE);
    }

    @AfterEach
    void disable() {
        server.disablePlugins();
    }

    /**
     * Types /fightbot as Steve and gives his replies without colours.
     */
    List<String> type(String line) {
        steve.getMessages().clear();
        server.dispatchCommand(steve, line);
        return steve.getMessages().stream().map(ChatColor::stripColor).toList();
    }

    void cmds(String... lines) {
        for (String l : lines)
            type("fightbot " + l);
    }

    String reply(String line) {
        return String.join("\n", type(line));
    }

    void tick(int ticks) {
        server.getScheduler().tick(ticks);
    }

    <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    Player join(String name, double dx, double dy, double dz) {
        return server.join(name, steve.getLocation().add(dx, dy, dz));
    }

    /**
     * The plug-in's manager, read through its private field.
     */
    FightBotManager manager() throws ReflectiveOperationException {
        Field m = FightBotPlugin.class.getDeclaredField("manager");
        m.setAccessible(true);
        return (FightBotManager) m.get(plugin);
    }

    /**
     * The manager's record of a bot, read through its private map.
     */
    @SuppressWarnings("unchecked")
    BotRecord rec(String name) throws ReflectiveOperationException {
        Field bots = FightBotManager.class.getDeclaredField("bots");
        bots.setAccessible(true);
        return ((Map<String, BotRecord>) bots.get(manager())).get(name.toLowerCase());
    }

    Zombie bot(String name) throws ReflectiveOperationException {
        return rec(name).zombie;
    }
}
