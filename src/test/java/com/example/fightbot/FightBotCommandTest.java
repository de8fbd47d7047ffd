/*
 * Checks /fightbot end to end: each test dispatches command lines, compares the replies, stripped
 * of colour, with the expected text, then inspects the resulting bots, records, groups and
 * completions. Player-only forms are tried from the console through console(), which reads the
 * console sender's own messages.
 */
package com.example.fightbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.Test;

class FightBotCommandTest extends ServerFixture {

    /**
     * Clearing first means the result holds only this command's output; several lines are joined
     * with newlines.
     */
    private String console(String line) {
        server.getConsoleSender().getMessages().clear();
        server.dispatchCommand(server.getConsoleSender(), line);
        return ChatColor.stripColor(String.join("\n", server.getConsoleSender().getMessages()));
    }

    @Test
    void spawnByNameByCountAndRandomName() throws Exception {
        assertEquals("[FightBot] Spawned Bob.", reply("fightbot spawn Bob"));
        Zombie bob = bot("Bob");
        // A named spawn stands exactly on the sender's position.
        assertEquals(0, bob.getLocation().distance(steve.getLocation()));
        assertEquals(ChatColor.WHITE + "Bob", bob.getCustomName());
        assertEquals(40, bob.getHealth());
        assertEquals("Bob", ((PlayerDisguise) DisguiseAPI.getDisguise(bob)).getName());
        // Names clash regardless of case, and the error repeats the name as typed.
        assertEquals("[FightBot] A bot named 'bob' already exists.", reply("fightbot spawn bob"));

        assertEquals("[FightBot] Spawned 3 bots.", reply("fightbot spawn 3"));
        // Index 0 stands on the spot, 1 and 2 on the first ring of the spiral.
        assertEquals(List.of(0L, 0L, 15L, 15L), world.getEntities().stream().filter(e -> e instanceof Zombie)
                .map(e -> Math.round(e.getLocation().distance(steve.getLocation()) * 10)).sorted().toList());
        // A random spawn picks from the plugin's name list, so its reported name must be one of
        // those.
        List<String> names = plugin.botNames;
        String random = reply("fightbot spawn");
        // The prefix and the full stop are cut from the reply, leaving only the name.
        assertTrue(names.contains(random.replace("[FightBot] Spawned ", "").replace(".", "")), random);
        // Bob, the three counted bots and the random one make 5, so the first reply line splits
        // into 5 comma-separated parts.
        assertEquals(5, type("fightbot list").get(0).split(",").length);
        // From the console the player check fires before the name is used.
        assertEquals("[FightBot] Only a player can use this form.", console("fightbot spawn Ann"));
    }

    @Test
    void listAndRemove() throws Exception {
        assertEquals("[FightBot] No bots.", reply("fightbot list"));
        cmds("spawn Bob", "spawn Ann", "spawn Cid");
        // Spawned as Bob, Ann, Cid but listed as Ann, Bob, Cid: the names come back sorted.
        assertEquals("[FightBot] Bots (3): Ann, Bob, Cid", console("fightbot list"));
        Zombie bob = bot("Bob");
        assertEquals("[FightBot] Removed Bob.", reply("fightbot remove Bob"));
        // Removal takes the entity out of the world and drops its disguise.
        assertFalse(bob.isValid());
        assertNull(DisguiseAPI.getDisguise(bob));
        assertEquals("[FightBot] No bot named 'Bob'.", reply("fightbot remove Bob"));
        // Two bots remain after Bob, so remove all reports 2.
        assertEquals("[FightBot] Removed 2 bots.", reply("fightbot remove all"));
        assertEquals("[FightBot] No bots.", reply("fightbot list"));
        assertEquals("[FightBot] Usage: /fightbot remove <bot|all>", reply("fightbot remove"));
    }

    @Test
    void targetBotAllAndGroupsLeavingOutUnknownPlayers() throws Exception {
        Player alex = join("Alex", 2, 0, 0);
        cmds("spawn Bob", "spawn Ann");
        // Nobody matches no online player and is left out of both the targets and the message.
        assertEquals("[FightBot] Bob now fights Alex.", reply("fightbot target Bob Alex Nobody"));
        assertEquals(List.of(alex.getUniqueId()), rec("Bob").targets);
        assertTrue(bot("Bob").hasAI());
        assertEquals(alex, bot("Bob").getTarget());
        // With no player matched, the single-bot form shows the manager's error instead.
        assertEquals("[FightBot] No valid targets.", reply("fightbot target Bob Nobody"));
        assertEquals("[FightBot] No bot named 'Zed'.", reply("fightbot target Zed Alex"));

        assertEquals("[FightBot] 2 bots now fight Alex, Steve.", reply("fightbot target all Alex Steve"));
        assertEquals(2, rec("Ann").targets.size());
        cmds("group create red", "group add red Ann");
        // nope is not a group and is ignored. red holds only Ann, so the count is 1, and Ann's
        // targets are replaced rather than added to.
        assertEquals("[FightBot] 1 bots now fight Steve.", reply("fightbot target group red,nope Steve"));
        assertEquals(List.of(steve.getUniqueId()), rec("Ann").targets);
        // Bob is not in red and keeps both targets from target all.
        assertEquals(2, rec("Bob").targets.size());
    }

    @Test
    void groupAgainstGroup() throws Exception {
        cmds("spawn Bob", "spawn Ann", "group create red", "group create blue", "group add red Bob",
                "group add blue Ann");
        // The missing second group is reported and nothing changes.
        assertEquals("[FightBot] No group 'green'.", reply("fightbot group fight red green"));
        assertEquals("[FightBot] Group red and group blue now fight (2 bots).", reply("fightbot group fight red blue"));
        // Entity targets are checked one tick later: each bot aims at the other group's bot.
        tick(1);
        assertEquals(bot("Ann"), bot("Bob").getTarget());
        assertEquals(bot("Bob"), bot("Ann").getTarget());
    }

    @Test
    void stopEndsTheFight() throws Exception {
        cmds("spawn Bob", "target Bob Steve");
        assertEquals("[FightBot] Bob stopped.", reply("fightbot stop Bob"));
        // Stopping switches the AI off and clears both the entity target and the target list.
        assertFalse(bot("Bob").hasAI());
        assertNull(bot("Bob").getTarget());
        assertTrue(rec("Bob").targets.isEmpty());
        assertEquals("[FightBot] No bot named 'Zed'.", reply("fightbot stop Zed"));
    }

    @Test
    void cloneCopiesGearAndTargets() throws Exception {
        type("fightbot spawn Bob");
        bot("Bob").getEquipment().setHelmet(new org.bukkit.inventory.ItemStack(org.bukkit.Material.DIAMOND_HELMET));
        type("fightbot target Bob Steve");
        assertEquals("[FightBot] Cloned Bob as Kid.", reply("fightbot clone Bob Kid"));
        Zombie kid = bot("Kid");
        // The clone appears 1.5 blocks along x from its source.
        assertEquals(1.5, kid.getLocation().getX() - bot("Bob").getLocation().getX());
        assertEquals(org.bukkit.Material.DIAMOND_HELMET, kid.getEquipment().getHelmet().getType());
        // Gear and the target list carry over to the clone.
        assertEquals(List.of(steve.getUniqueId()), rec("Kid").targets);
        assertEquals("[FightBot] A bot named 'Kid' already exists.", reply("fightbot clone Bob Kid"));
        assertEquals("[FightBot] No bot named 'Zed'.", reply("fightbot clone Zed Max"));
    }

    @Test
    void renameKeepsGroupAndRedisguises() throws Exception {
        cmds("spawn Bob", "spawn Ann", "group create red", "group add red Bob");
        assertEquals("[FightBot] Renamed Bob to Rob.", reply("fightbot rename Bob Rob"));
        Zombie rob = bot("Rob");
        assertEquals(ChatColor.WHITE + "Rob", rob.getCustomName());
        assertEquals("Rob", ((PlayerDisguise) DisguiseAPI.getDisguise(rob)).getName());
        // The equipment GUI title follows the new name too.
        assertEquals(ChatColor.WHITE + "Rob" + ChatColor.GRAY + " Equipment", rec("Rob").gui.getTitle());
        // Group membership moves with the rename.
        assertEquals("[FightBot] Group red: Rob", reply("fightbot group list red"));
        assertEquals("[FightBot] Bots (2): Ann, Rob", reply("fightbot list"));
        assertEquals("[FightBot] A bot named 'Ann' already exists.", reply("fightbot rename Rob Ann"));
    }

    @Test
    void groupCreateAddRemoveRenameListDelete() {
        type("fightbot spawn Bob");
        assertEquals("[FightBot] Group red created.", reply("fightbot group create red"));
        // Group names clash regardless of case.
        assertEquals("[FightBot] Group 'Red' already exists.", reply("fightbot group create Red"));
        assertEquals("[FightBot] Added Bob to group red.", reply("fightbot group add red Bob"));
        assertEquals("[FightBot] No group 'blue'.", reply("fightbot group add blue Bob"));
        // addToGroup has its own error wording, not the No bot named text of the other forms.
        assertEquals("[FightBot] No bot 'Zed'.", reply("fightbot group add red Zed"));
        assertEquals("[FightBot] Group red renamed to blue.", reply("fightbot group rename red blue"));
        // After the rename the group keeps its one member.
        assertEquals("[FightBot] Groups: blue (1)", reply("fightbot group list"));
        assertEquals("[FightBot] Removed Bob from group blue.", reply("fightbot group remove blue Bob"));
        // An empty group prints its name, a colon and nothing else.
        assertEquals("[FightBot] Group blue: ", reply("fightbot group list blue"));
        assertEquals("[FightBot] Group blue deleted.", reply("fightbot group delete blue"));
        assertEquals("[FightBot] No group 'blue'.", reply("fightbot group delete blue"));
        assertEquals("[FightBot] No groups.", reply("fightbot group list"));
    }

    @Test
    void roamBotAllAndGroup() throws Exception {
        cmds("spawn Bob", "spawn Ann", "target Bob Steve");
        assertEquals("[FightBot] Bob is roaming.", reply("fightbot roam Bob"));
        assertTrue(rec("Bob").roaming);
        assertTrue(bot("Bob").hasAI());
        // Roaming clears the target list but keeps the AI on.
        assertTrue(rec("Bob").targets.isEmpty());
        assertEquals("[FightBot] 2 bots roaming.", reply("fightbot roam all"));
        assertEquals("[FightBot] No group 'red'.", reply("fightbot roam group red"));
        type("fightbot group create red");
        // An existing empty group gives a count of 0, not an error.
        assertEquals("[FightBot] 0 bots roaming.", reply("fightbot roam group red"));
        assertEquals("[FightBot] No bot named 'Zed'.", reply("fightbot roam Zed"));
    }

    @Test
    void patrolAddListStartStopClear() throws Exception {
        type("fightbot spawn Bob");
        // Starting a patrol needs at least one point.
        assertEquals("[FightBot] No patrol points set for 'Bob'. Use /fightbot patrol add <bot> first.",
                reply("fightbot patrol start Bob"));
        steve.teleport(new Location(world, 10.5, 64, 0.5));
        assertEquals("[FightBot] Patrol point 1 added for Bob.", reply("fightbot patrol add Bob"));
        assertEquals(List.of("[FightBot] Bob has 1 patrol points.", "1: 10.5, 64.0, 0.5"), type("fightbot patrol list Bob"));
        assertEquals("[FightBot] Bob is patrolling.", reply("fightbot patrol start Bob"));
        tick(1);
        // One tick after start the bot moves toward the point at x 10.5 with an x velocity of 0.3.
        assertEquals(0.3, bot("Bob").getVelocity().getX(), 1e-9);
        assertEquals("[FightBot] Bob stopped patrolling.", reply("fightbot patrol stop Bob"));
        // A second stop reports that no patrol was running.
        assertEquals("[FightBot] Bob was not patrolling.", reply("fightbot patrol stop Bob"));
        assertEquals("[FightBot] Patrol points of Bob cleared.", reply("fightbot patrol clear Bob"));
        assertTrue(rec("Bob").patrolPoints.isEmpty());
        assertEquals("[FightBot] No bot named 'Zed'.", reply("fightbot patrol list Zed"));
        assertEquals("[FightBot] Only a player can use this form.", console("fightbot patrol add Bob"));
    }

    @Test
    void teleportBotAllAndGroup() throws Exception {
        cmds("spawn Bob", "spawn Ann");
        Location there = new Location(world, 30.5, 70, -4.5);
        steve.teleport(there);
        assertEquals("[FightBot] Teleported Bob.", reply("fightbot tp Bob"));
        assertEquals(0, bot("Bob").getLocation().distance(there));
        steve.teleport(there.clone().add(5, 0, 0));
        assertEquals("[FightBot] 2 bots teleported.", reply("fightbot tp all"));
        // tp all moved Ann to the player's new place, x 35.5.
        assertEquals(35.5, bot("Ann").getLocation().getX());
        assertEquals("[FightBot] No group 'red'.", reply("fightbot tp group red"));
        assertEquals("[FightBot] No bot named 'Zed'.", reply("fightbot tp Zed"));
        // The console fails the player check even for the all form.
        assertEquals("[FightBot] Only a player can use this form.", console("fightbot tp all"));
    }

    @Test
    void usageAndTabCompletion() {
        cmds("spawn Bob", "group create red");
        join("Alex", 2, 0, 0);
        List<String> usage = type("fightbot");
        assertEquals("[FightBot] Commands:", usage.get(0));
        // One header plus the 18 USAGE lines.
        assertEquals(19, usage.size());
        // An unknown sub-command prints the same help.
        assertEquals(usage, type("fightbot dance"));

        // Completions follow USAGE order.
        assertEquals(List.of("spawn", "stop"), server.tabComplete(steve, "fightbot s"));
        assertEquals(List.of("Bob", "all", "group"), server.tabComplete(steve, "fightbot target "));
        assertEquals(List.of("Alex"), server.tabComplete(steve, "fightbot target Bob A"));
        assertEquals(List.of("red"), server.tabComplete(steve, "fightbot roam group "));
        assertEquals(List.of("Bob"), server.tabComplete(steve, "fightbot group add red "));
        assertEquals(List.of("start", "stop"), server.tabComplete(steve, "fightbot patrol st"));
        // remove takes nothing after the bot.
        assertEquals(List.of(), server.tabComplete(steve, "fightbot remove Bob "));
    }
}
