/*
 * Tests the plugin's event handlers and repeating tasks by firing events directly and advancing
 * the server tick by tick, then checking the bots' targets, equipment, velocities, health, nearby
 * blocks and the players' messages. zeroRng swaps the manager's random source so that chance-based
 * outcomes always come out the same. hit, openGui, gear, watcher, open and last are small helpers
 * used throughout. Tick counts add up within a test, so the sum of earlier tick calls gives the
 * moment each check runs.
 */
package com.example.fightbot;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.watchers.FlagWatcher;
import me.libraryaddict.disguise.disguisetypes.watchers.LivingWatcher;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Openable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPotionEffectEvent.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ListenerJobsTest extends ServerFixture {
    /**
     * In GUI slot order 0 to 5, which matches the order gear() reads the equipment: helmet,
     * chestplate, leggings, boots, off hand, main hand.
     */
    static final List<Material> GEAR = List.of(DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS,
            DIAMOND_BOOTS, SHIELD, DIAMOND_SWORD);

    /** Every roll of the manager comes out 0: blocks, crits and raises happen, random extras are 0. */
    void zeroRng() throws Exception {
        // Reflection replaces the private rng field of the running manager. Random derives
        // nextInt, nextDouble and nextBoolean from next(bits), so overriding next alone makes them
        // return 0, 0.0 and false.
        Field r = FightBotManager.class.getDeclaredField("rng");
        r.setAccessible(true);
        r.set(manager(), new Random() {
            @Override
            protected int next(int bits) {
                return 0;
            }
        });
    }

    EntityDamageByEntityEvent hit(Entity by, Entity to) {
        // A melee hit with base damage 6; the returned event shows whether a handler cancelled or
        // changed it.
        return call(new EntityDamageByEntityEvent(by, to, DamageCause.ENTITY_ATTACK, 6));
    }

    Inventory openGui(Zombie z) {
        // Right-clicking a bot is always cancelled; any GUI that opened is the top inventory.
        assertTrue(call(new PlayerInteractEntityEvent(steve, z)).isCancelled());
        return steve.getOpenInventory().getTopInventory();
    }

    static List<ItemStack> gear(Zombie z) {
        EntityEquipment e = z.getEquipment();
        return List.of(e.getHelmet(), e.getChestplate(), e.getLeggings(), e.getBoots(), e.getItemInOffHand(),
                e.getItemInMainHand());
    }

    static LivingWatcher watcher(Zombie z) {
        return (LivingWatcher) DisguiseAPI.getDisguise(z).getWatcher();
    }

    static boolean open(Block b) {
        return ((Openable) b.getBlockData()).isOpen();
    }

    static String last(Player p) {
        // The last message the player received, without colour codes.
        return ChatColor.stripColor(p.getMessages().get(p.getMessages().size() - 1));
    }

    @Test
    void fightLoopHitsNearestOpensDoorSidestepsLavaAndSpreadsAngles() throws Exception {
        zeroRng();
        cmds("spawn Bob", "spawn Cid");
        Player alex = join("Alex", 2, 0, 0);
        Player dan = join("Dan", 0, 0, 12);
        Block door = world.getBlockAt(1, 64, 0);
        door.setType(OAK_DOOR);
        world.getBlockAt(0, 64, 2).setType(LAVA);
        cmds("target Bob Dan Alex", "target Cid Dan");
        // Two bots on the same target get spread angles, 0 and 180, in the order they were given
        // it.
        assertEquals(List.of(0, 180), List.of(rec("Bob").surroundAngle, rec("Cid").surroundAngle));
        Zombie bob = bot("Bob");
        tick(1);
        assertTrue(bob.hasAI());
        // Bob has Dan and Alex as targets but takes Alex, joined at 2,0,0, over Dan at 0,0,12.
        assertSame(alex, bob.getTarget());
        // The fight loop opens the door in the bot's way on the first tick.
        assertTrue(open(door));
        // Cid walks +z at Dan with lava ahead: a 0.5 step to -x (plus a small drift to its slot).
        assertEquals(-0.5, bot("Cid").getVelocity().getX(), 0.03);
        assertEquals(20, alex.getHealth());
        tick(20);
        // By tick 21 Alex has lost 3.6 health.
        assertEquals(20 - 3.6, alex.getHealth(), 1e-9);
        tick(39);
        // At tick 60 the door is still open; at tick 61 it is closed.
        assertTrue(open(door));
        tick(1);
        assertFalse(open(door));
        // Alex goes to another world: Bob turns to Dan, who is still in this one.
        alex.teleport(new Location(server.getWorld("nether"), 0, 64, 0));
        tick(40);
        // Within 40 ticks Bob switches to the target left in its world.
        assertSame(dan, bob.getTarget());
    }

    @Test
    void groupFightTargetsFirstLiveOpponentAndIdlesWhenNoneLeft() throws Exception {
        cmds("spawn Ann", "spawn Ben", "spawn Bea", "group create a", "group create b", "group add a Ann",
                "group add b Ben", "group add b Bea", "group fight a b");
        Zombie ann = bot("Ann"), ben = bot("Ben"), bea = bot("Bea");
        tick(1);
        // Each bot takes the first live opponent: Ann takes Ben, and both Ben and Bea take Ann.
        assertSame(ben, ann.getTarget());
        assertSame(ann, ben.getTarget());
        assertSame(ann, bea.getTarget());
        ben.damage(100);
        tick(20);
        // After Ben dies, Ann moves on to Bea within 20 ticks.
        assertSame(bea, ann.getTarget());
        cmds("remove Bea");
        tick(20);
        // With no opponent left Ann idles, with no target and the AI off.
        assertNull(ann.getTarget());
        assertFalse(ann.hasAI());
    }

    @Test
    void creativeClickOpensGuiCloseSavesGearOthersOnlyCancelled() throws Exception {
        cmds("spawn Bob");
        Zombie z = bot("Bob");
        Inventory gui = openGui(z);
        // The GUI has 45 slots; slots 0 to 5 hold the worn and held gear.
        assertEquals(45, gui.getSize());
        for (int i = 0; i < 6; i++)
            gui.setItem(i, new ItemStack(GEAR.get(i)));
        // Closing the GUI writes slots 0 to 5 back to the equipment and tells the player.
        call(new InventoryCloseEvent(steve.getOpenInventory()));
        assertEquals(GEAR, gear(z).stream().map(ItemStack::getType).toList());
        assertEquals("[FightBot] Bob's equipment saved!", last(steve));
        z.getEquipment().setHelmet(new ItemStack(IRON_HELMET));
        // Reopening shows the current equipment, including the helmet changed outside the GUI.
        gui = openGui(z);
        for (int i = 0; i < 6; i++)
            assertEquals(gear(z).get(i).getType(), gui.getItem(i).getType());

        Player alex = join("Alex", 1, 0, 0);
        // A click by another player is cancelled but opens nothing.
        assertTrue(call(new PlayerInteractEntityEvent(alex, z)).isCancelled());
        assertNull(alex.getOpenInventory());
    }

    @Test
    void pickUpMergesIntoStorageSlots() throws Exception {
        cmds("spawn Bob");
        Inventory gui = rec("Bob").gui;
        gui.setItem(7, new ItemStack(ARROW, 60));
        // These arrows lie 1 block from the player's spot; far lies 2 away, and late cannot be
        // picked up yet.
        Item arrows = world.dropItemNaturally(steve.getLocation().add(1, 0, 0), new ItemStack(ARROW, 10));
        Item late = world.dropItemNaturally(steve.getLocation(), new ItemStack(BREAD));
        late.setPickupDelay(100);
        Item far = world.dropItemNaturally(steve.getLocation().add(2, 0, 0), new ItemStack(BREAD));
        // Pickup runs at tick 40, not before.
        tick(39);
        assertTrue(arrows.isValid());
        tick(1);
        // The 10 arrows first top up slot 7 from 60 to 64, then the other 6 go to slot 6, leaving
        // slot 8 empty.
        assertEquals(64, gui.getItem(7).getAmount());
        assertEquals(ARROW, gui.getItem(6).getType());
        assertEquals(6, gui.getItem(6).getAmount());
        assertNull(gui.getItem(8));
        assertFalse(arrows.isValid());
        assertTrue(late.isValid() && far.isValid());
    }

    @Test
    void offHandTakesTotemThenShieldAfterTotemDelay() throws Exception {
        cmds("spawn Bob");
        join("Alex", 2, 0, 0);
        BotRecord r = rec("Bob");
        r.gui.setItem(6, new ItemStack(SHIELD));
        r.gui.setItem(7, new ItemStack(TOTEM_OF_UNDYING));
        EntityEquipment eq = r.zombie.getEquipment();
        cmds("target Bob Alex");
        tick(1);
        // On the first fight tick the totem leaves slot 7 for the off hand.
        assertEquals(TOTEM_OF_UNDYING, eq.getItemInOffHand().getType());
        assertNull(r.gui.getItem(7));
        tick(10);
        eq.setItemInOffHand(null);
        // A resurrection at tick 11 uses up the totem.
        call(new EntityResurrectEvent(r.zombie));
        tick(14); // the fight loop ran at tick 21, inside the 15-tick delay
        assertEquals(AIR, eq.getItemInOffHand().getType());
        tick(1);
        // At tick 26, 15 ticks after the resurrection, the shield from slot 6 goes into the off
        // hand.
        assertEquals(SHIELD, eq.getItemInOffHand().getType());
    }

    @Test
    void lowBotRetreatsEatsAndDyingMidMealDropsStorageAndWeapon() throws Exception {
        cmds("spawn Bob");
        Player alex = join("Alex", 2, 0, 0);
        BotRecord r = rec("Bob");
        Zombie z = r.zombie;
        EntityEquipment eq = z.getEquipment();
        eq.setItemInMainHand(new ItemStack(DIAMOND_SWORD));
        r.gui.setItem(6, new ItemStack(BREAD, 2));
        r.gui.setItem(7, new ItemStack(GOLDEN_APPLE));
        r.gui.setItem(8, new ItemStack(ARROW, 5));
        z.setHealth(4);
        cmds("target Bob Alex");
        tick(21); // retreat at tick 1, eat the best food at tick 21
        // The golden apple is chosen over bread.
        assertEquals(GOLDEN_APPLE, eq.getItemInMainHand().getType());
        assertTrue(watcher(z).isMainHandRaised());
        // Retreating drops the target and moves the bot at x -0.4, away from Alex, who joined on
        // the +x side.
        assertNull(z.getTarget());
        assertEquals(-0.4, z.getVelocity().getX(), 1e-9);
        // The meal lasts 32 ticks: the apple is still held at tick 52 and the sword returns at
        // tick 53.
        tick(31);
        assertEquals(GOLDEN_APPLE, eq.getItemInMainHand().getType());
        tick(1);
        assertEquals(DIAMOND_SWORD, eq.getItemInMainHand().getType());
        assertFalse(watcher(z).isMainHandRaised());
        // After the meal health reads 12, with absorption and regeneration added.
        assertEquals(12, z.getHealth());
        assertTrue(z.hasPotionEffect(PotionEffectType.ABSORPTION));
        assertTrue(z.hasPotionEffect(PotionEffectType.REGENERATION));
        tick(8); // still below full health: the next run eats bread
        assertEquals(BREAD, eq.getItemInMainHand().getType());

        z.damage(100, alex);
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(ROTTEN_FLESH), new ItemStack(ZOMBIE_HEAD),
                new ItemStack(BREAD)));
        EntityDeathEvent death = call(new EntityDeathEvent(z, drops, 5));
        // Of the given drops, rotten flesh and the zombie head are removed and bread stays; no
        // experience is dropped.
        assertEquals(List.of(BREAD), drops.stream().map(ItemStack::getType).toList());
        assertEquals(0, death.getDroppedExp());
        // The sword, the bread and the arrows are dropped into the world as separate items.
        assertEquals(List.of("DIAMOND_SWORD x 1", "BREAD x 1", "ARROW x 5"), world.getEntities().stream()
                .filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack())
                .map(i -> i.getType() + " x " + i.getAmount()).toList());
        for (Player p : List.of(steve, alex))
            assertEquals("Bob was killed by Alex", last(p));
        tick(9);
        // Nine ticks later no new message has come.
        assertEquals("Bob was killed by Alex", last(alex));
        tick(1);
        // Ten ticks after the death both players see the bot leave, and it is gone from the bot
        // list.
        for (Player p : List.of(steve, alex))
            assertEquals("Bob left the game", last(p));
        assertEquals("[FightBot] No bots.", reply("fightbot list"));
    }

    @Test
    void shieldBlocksAxeDisablesItAndProjectileMakesBotSidestep() throws Exception {
        zeroRng();
        cmds("spawn Bob");
        Zombie z = bot("Bob");
        z.getEquipment().setItemInOffHand(new ItemStack(SHIELD));
        Player alex = join("Alex", 2, 0, 0);
        tick(40); // in step with the 10-tick cooldown task
        // With every roll at 0 the shield blocks the hit and is raised.
        assertTrue(hit(alex, z).isCancelled());
        assertTrue(watcher(z).isOffhandRaised());
        alex.getEquipment().setItemInMainHand(new ItemStack(DIAMOND_AXE));
        // An axe hit is still blocked but lowers the shield.
        assertTrue(hit(alex, z).isCancelled());
        assertFalse(watcher(z).isOffhandRaised());
        // The next hit goes through while the shield is disabled.
        assertFalse(hit(alex, z).isCancelled());
        Projectile arrow = new Projectile(alex.getLocation(), alex);
        arrow.setVelocity(new Vector(1, 0, 0));
        call(new EntityDamageByEntityEvent(arrow, z, DamageCause.PROJECTILE, 4));
        // A projectile hit pushes the bot sideways at speed 0.6.
        assertEquals(0.6, z.getVelocity().length(), 1e-9);
        // The shield stays disabled 99 ticks after the axe hit and blocks again at 100.
        tick(99);
        assertFalse(hit(alex, z).isCancelled());
        tick(1);
        assertTrue(hit(alex, z).isCancelled());
    }

    @Test
    void hitOnRoamingBotTurnsItAndRoamingMatesOfItsFirstGroup() throws Exception {
        cmds("spawn Bob", "spawn Cid", "spawn Dee", "spawn Eve", "group create a", "group create b",
                "group add a Bob", "group add a Cid", "group add a Eve", "group add b Bob", "group add b Dee",
                "roam all", "stop Eve");
        Player alex = join("Alex", 2, 0, 0);
        // Bob is in both a and b, but only its first group, a, is turned.
        hit(alex, bot("Bob"));
        // Bob and its roaming mate Cid stop roaming and target Alex.
        for (String n : List.of("Bob", "Cid")) {
            assertEquals(List.of(alex.getUniqueId()), rec(n).targets);
            assertSame(alex, bot(n).getTarget());
            assertFalse(rec(n).roaming);
        }
        // Dee shares only group b with Bob, so it keeps roaming.
        assertTrue(rec("Dee").roaming);
        assertEquals(List.of(), rec("Dee").targets);
        // Eve is in a but was stopped, so it was not roaming and gets no target.
        assertEquals(List.of(), rec("Eve").targets);
    }

    @Test
    void critFromConfigMultipliesBotHitsOnPlayers() throws Exception {
        server.disablePlugins();
        // A crit chance of 1 makes every roll a crit.
        Files.writeString(plugins.resolve("FightBot/config.yml"), "crit-chance: 1\n");
        enable();
        cmds("spawn Bob");
        Player alex = join("Alex", 1, 0, 0);
        // A bot's 6 becomes 9, while a plain zombie's 6 is left unchanged.
        assertEquals(9, hit(bot("Bob"), alex).getDamage());
        assertEquals(6, hit(world.spawn(steve.getLocation(), Zombie.class, null), alex).getDamage());
    }

    @Test
    void botIgnoresFireCombustionZombieDropsAndWeakerEffects() throws Exception {
        cmds("spawn Bob");
        Zombie z = bot("Bob");
        // On a bot, only fire, lava and hot-floor damage is cancelled.
        for (DamageCause c : DamageCause.values())
            assertEquals(c.name().matches("FIRE.*|LAVA|HOT_FLOOR"), call(new EntityDamageEvent(z, c, 2)).isCancelled());
        Zombie plain = world.spawn(steve.getLocation(), Zombie.class, null);
        // A plain zombie still takes fire damage.
        assertFalse(call(new EntityDamageEvent(plain, DamageCause.FIRE, 2)).isCancelled());
        assertTrue(call(new EntityCombustEvent(z, 5)).isCancelled());
        // Rotten flesh and zombie heads are cancelled as drops; other items, such as an iron
        // sword, are not.
        for (Material m : List.of(ROTTEN_FLESH, ZOMBIE_HEAD, IRON_SWORD))
            assertEquals(m != IRON_SWORD,
                    call(new EntityDropItemEvent(z, new Item(z.getLocation(), new ItemStack(m)))).isCancelled());
        PotionEffect weak = new PotionEffect(PotionEffectType.SPEED, 100, 0),
                strong = new PotionEffect(PotionEffectType.SPEED, 100, 1);
        // Replacing a stronger effect with a weaker one is cancelled; a stronger, equal or newly
        // added effect is allowed.
        assertTrue(call(new EntityPotionEffectEvent(z, strong, weak, Action.CHANGED)).isCancelled());
        assertFalse(call(new EntityPotionEffectEvent(z, weak, strong, Action.CHANGED)).isCancelled());
        assertFalse(call(new EntityPotionEffectEvent(z, weak, weak, Action.CHANGED)).isCancelled());
        assertFalse(call(new EntityPotionEffectEvent(z, null, weak, Action.ADDED)).isCancelled());
    }

    @Test
    void invisibleBotHidesItsNameThroughTeamAndDisguise() throws Exception {
        cmds("spawn Bob");
        Zombie z = bot("Bob");
        String id = z.getUniqueId().toString();
        FlagWatcher w = DisguiseAPI.getDisguise(z).getWatcher();
        PotionEffect invis = new PotionEffect(PotionEffectType.INVISIBILITY, 600, 0);
        z.addPotionEffect(invis);
        // After 4 ticks the effect has been noticed.
        tick(4);
        Team t = server.getScoreboardManager().getMainScoreboard().getTeam("fightbot_invis");
        // The fightbot_invis team hides name tags, and both the entity's UUID and its name are
        // entries.
        assertEquals(Team.OptionStatus.NEVER, t.getOption(Team.Option.NAME_TAG_VISIBILITY));
        assertTrue(t.hasEntry(id) && t.hasEntry("Bob") && w.isInvisible());
        assertFalse(z.isCustomNameVisible());
        z.removePotionEffect(PotionEffectType.INVISIBILITY);
        tick(4);
        // Once the bot is visible again, every entry is removed and the white custom name shows
        // again.
        assertFalse(t.hasEntry(id) || t.hasEntry("Bob") || w.isInvisible());
        assertEquals(ChatColor.WHITE + "Bob", z.getCustomName());
        assertTrue(z.isCustomNameVisible());
        // Removing an invisible bot takes its entries out too.
        z.addPotionEffect(invis);
        tick(4);
        cmds("remove Bob");
        assertFalse(t.hasEntry(id) || t.hasEntry("Bob"));
    }

    @Test
    void stuckBotMoreThanTwoBelowItsTargetPillars() throws Exception {
        cmds("spawn Bob");
        Player alex = join("Alex", 0, 2, 0);
        cmds("target Bob Alex");
        Block feet = world.getBlockAt(0, 64, 0);
        tick(35); // pillar runs at 20 and 35: only 2 above
        // With Alex 2 above, no block is placed.
        assertEquals(AIR, feet.getType());
        alex.teleport(alex.getLocation().add(0, 1, 0));
        tick(29); // run 50 notes the place, run 65 finds it unchanged
        assertEquals(AIR, feet.getType());
        // At tick 65, with Alex 3 above and the bot unmoved, cobblestone fills the bot's block and
        // the one below, and the bot jumps at 0.55.
        tick(1);
        assertEquals(COBBLESTONE, feet.getType());
        assertEquals(COBBLESTONE, world.getBlockAt(0, 63, 0).getType());
        assertEquals(0.55, bot("Bob").getVelocity().getY());
    }

    @Test
    void wornAndHeldItemsAreRepairedEvery100Ticks() throws Exception {
        cmds("spawn Bob");
        Zombie z = bot("Bob");
        Inventory gui = openGui(z);
        for (int i = 0; i < 6; i++) {
            ItemStack it = new ItemStack(GEAR.get(i));
            Damageable m = (Damageable) it.getItemMeta();
            m.setDamage(5);
            it.setItemMeta(m);
            gui.setItem(i, it);
        }
        call(new InventoryCloseEvent(steve.getOpenInventory()));
        tick(99);
        // Damage 5 remains at tick 99 and is reset to 0 at tick 100.
        assertEquals(List.of(5, 5, 5, 5, 5, 5), damage(z));
        tick(1);
        assertEquals(List.of(0, 0, 0, 0, 0, 0), damage(z));
    }

    static List<Integer> damage(Zombie z) {
        return gear(z).stream().map(i -> ((Damageable) i.getItemMeta()).getDamage()).toList();
    }

    @Test
    void quittingPlayerIsDroppedAndBotsLeftWithoutTargetsIdle() throws Exception {
        cmds("spawn Bob", "spawn Cid", "spawn Eve", "patrol add Eve", "patrol start Eve", "spawn Ann",
                "spawn Ben", "group create a", "group create b", "group add a Ann", "group add b Ben");
        Player alex = join("Alex", 2, 0, 0), dan = join("Dan", -2, 0, 0);
        cmds("target Bob Alex", "target Cid Alex Dan", "group fight a b");
        call(new PlayerQuitEvent(alex, "Alex left the game"));
        alex.setOnline(false);
        // Bob's only target has quit: its list is emptied, its retarget task is null and its AI is
        // off.
        assertEquals(List.of(), rec("Bob").targets);
        assertNull(rec("Bob").retargetTask);
        assertFalse(bot("Bob").hasAI());
        assertNull(bot("Bob").getTarget());
        // Cid keeps Dan and aims at him one tick later.
        assertEquals(List.of(dan.getUniqueId()), rec("Cid").targets);
        tick(1);
        assertSame(dan, bot("Cid").getTarget());
        // A patrolling bot is left as it was by the quit.
        assertTrue(bot("Eve").hasAI() && rec("Eve").patrolling);
        // Bots fighting bots had no player targets: the quit leaves them fighting.
        assertSame(bot("Ben"), bot("Ann").getTarget());
        tick(20);
        assertSame(bot("Ben"), bot("Ann").getTarget());
    }

    @Test
    void removedOrDeadBotsPatrolDoesNotStopItsSuccessors() throws Exception {
        // The three ways a bot ends: removal by command, a death event, and the entity vanishing
        // with no event.
        for (String end : List.of("remove", "death", "gone")) {
            cmds("spawn Bob", "patrol add Bob", "patrol start Bob");
            if (end.equals("death")) {
                Zombie z = bot("Bob");
                z.damage(100);
                call(new EntityDeathEvent(z, new ArrayList<>(), 0));
            } else if (end.equals("gone")) {
                // Gone without a death event: roam finds it and cleans up.
                bot("Bob").remove();
                assertEquals("[FightBot] Bot 'Bob' is gone.", reply("fightbot roam Bob"));
            } else {
                cmds("remove Bob");
            }
            cmds("spawn Bob", "patrol add Bob", "patrol start Bob");
            tick(20);
            // A new bot with the same name is still patrolling 20 ticks on, so nothing left from
            // the old one stops it.
            assertTrue(rec("Bob").patrolling, "after " + end);
            assertNotNull(rec("Bob").patrolTask);
            // Removed so that the next round can spawn Bob again.
            cmds("remove Bob");
        }
    }
}
