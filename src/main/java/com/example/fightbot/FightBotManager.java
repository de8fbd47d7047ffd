/*
 * Runs combat bots, which are zombies shown to players as player disguises, and keeps each one in
 * a BotRecord stored under its lowercased name, with entityToBotKey mapping the zombie's UUID back
 * to that key. The constructor starts four repeating tasks that serve every bot: invisibility
 * sync, pillaring, durability reset, and cooldown decay with item pickup. Per-bot tasks started by
 * setTarget, startBotVsBotFight and startPatrol steer single bots, and each command cancels the
 * previous task before starting its own. Event handlers find bots through entityToBotKey to cancel
 * fire damage, apply shield blocks and crits, handle totems, and turn death drops into the bot's
 * stored items. Each bot's 45-slot inventory mirrors its worn equipment in slots 0-5 and keeps
 * storage in slots 6-44, which supply food, totems and shields and receive picked-up items.
 */
package com.example.fightbot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.Disguise;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;
import me.libraryaddict.disguise.disguisetypes.watchers.LivingWatcher;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FightBotManager implements Listener {

    /**
     * Package-visible, so other classes in the package can use it; in this class it only prefixes
     * the equipment-saved message sent when a GUI closes.
     */
    static final String PREFIX = ChatColor.GRAY + "[" + ChatColor.RED + "FightBot" + ChatColor.GRAY + "] " + ChatColor.RESET;
    /**
     * Period of every per-bot fight task. The same value is subtracted from sprintCooldown,
     * wtapCooldown and switchCooldown on each run, so those cooldowns are counted in ticks but
     * only change in steps of 20.
     */
    private static final long RETARGET_TICKS = 20L;
    /**
     * Base max health set at spawn, and the fallback in getMaxHp when the zombie has no MAX_HEALTH
     * attribute.
     */
    private static final double MAX_HEALTH = 40;

    /**
     * Health restored per food type. findBestFoodSlot uses it to rank storage items and
     * startEating uses it to heal. Materials missing from this map are never eaten. Map.ofEntries
     * builds an immutable map.
     */
    private static final Map<Material, Double> FOODS = Map.ofEntries(
            Map.entry(Material.COOKED_BEEF, 6.0),
            Map.entry(Material.COOKED_CHICKEN, 5.0),
            Map.entry(Material.COOKED_PORKCHOP, 6.0),
            Map.entry(Material.COOKED_MUTTON, 5.0),
            Map.entry(Material.COOKED_RABBIT, 5.0),
            Map.entry(Material.COOKED_COD, 4.0),
            Map.entry(Material.COOKED_SALMON, 5.0),
            Map.entry(Material.GOLDEN_APPLE, 8.0),
            Map.entry(Material.ENCHANTED_GOLDEN_APPLE, 16.0),
            Map.entry(Material.BREAD, 4.0),
            Map.entry(Material.PUMPKIN_PIE, 5.0),
            Map.entry(Material.COOKIE, 2.0),
            Map.entry(Material.BAKED_POTATO, 4.0),
            Map.entry(Material.CARROT, 3.0),
            Map.entry(Material.BEETROOT, 2.0),
            Map.entry(Material.MELON_SLICE, 2.0));

    /**
     * Fallback name pool that randomName uses when plugin.botNames is null or empty.
     */
    static final List<String> DEFAULT_NAMES = new ArrayList<>(Arrays.asList(
            "BlockBuddy22", "CraftyAlex99", "MineRunnerX7", "PixelSteve55", "DirtBuilderHD",
            "StoneCrafter21", "LavaWalker88", "CreeperKidYT", "OakPlanks12", "DiamondDude77",
            "RedstoneGuy24", "BuildMasterX9", "CaveMiner44", "IronHunter360", "FastPickaxeX",
            "GrassBlocker5", "TNTPlayer99", "ZombieDodger7", "SnowySteve11", "FarmBuilderHD",
            "BirchWood88", "NetherKid22", "TorchPlacerX", "GoldMiner101", "VillageHero77",
            "EnderWalker5", "CubeCrafter64", "MiningTimeYT", "BedrockBoy22", "RiverCrafter9"));

    /**
     * Owner for every scheduled task, and the source of the tunables read here: moveSpeed,
     * attackDamage, retreatHealth, critChance, autoTotemDelay and botNames.
     */
    private final FightBotPlugin plugin;

    /**
     * Keyed by lowercased name so names are unique regardless of case; the record keeps the name
     * as typed for display. Every public lookup lowercases its argument before reading this map.
     */
    private final Map<String, BotRecord> bots = new ConcurrentHashMap<>();
    /**
     * Reverse index used by the event handlers to tell bot zombies from ordinary ones. It must
     * change together with bots, as spawnBot, renameBot, removeBot, cleanup and onDeath do.
     */
    private final Map<UUID, String> entityToBotKey = new ConcurrentHashMap<>();
    /**
     * Player UUID to the key of the bot whose equipment inventory that player opened, so
     * onInventoryClose knows which bot to write back to.
     */
    private final Map<UUID, String> openGuis = new HashMap<>();

    /**
     * Group name (lowercased) to a list of bot keys. Insertion order matters because findBotGroup
     * returns the first group that contains a bot. The lists can keep keys of bots that no longer
     * exist, so readers check bots.get for null.
     */
    private final Map<String, List<String>> groups = new LinkedHashMap<>();

    private final Random rng = new Random();

    /**
     * Each of the four timers loops over bots.values(); since that map is concurrent, bots added
     * or removed between runs are simply picked up or skipped.
     */
    public FightBotManager(FightBotPlugin plugin) {
        this.plugin = plugin;

        // Keep disguise, name tag and team membership in sync with the invisibility effect
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (BotRecord rec : bots.values()) {
                if (!rec.zombie.isValid())
                    continue;
                // If the effect query throws, the bot is treated as visible.
                boolean inv = false;
                try {
                    inv = rec.zombie.hasPotionEffect(PotionEffectType.INVISIBILITY);
                } catch (Throwable ignored) {
                }
                // lastInvis is null for a new bot and again after renameBot, which forces one full
                // sync. Otherwise the disguise, team and name work below only runs when the
                // invisibility state flips.
                if (rec.lastInvis != null && rec.lastInvis == inv)
                    continue;
                rec.lastInvis = inv;
                try {
                    // The player disguise is hidden along with the zombie; without this the
                    // disguise would still render while the effect is active.
                    Disguise d = DisguiseAPI.getDisguise(rec.zombie);
                    if (d instanceof PlayerDisguise pd) {
                        try {
                            pd.getWatcher().setInvisible(inv);
                        } catch (Throwable ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                }
                try {
                    // The team is created on first use with name tags set to NEVER. Both the UUID
                    // string and the display name are added as entries, and both are taken out
                    // again when the bot becomes visible.
                    org.bukkit.scoreboard.Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
                    org.bukkit.scoreboard.Team t = sb.getTeam("fightbot_invis");
                    if (t == null) {
                        t = sb.registerNewTeam("fightbot_invis");
                        t.setOption(org.bukkit.scoreboard.Team.Option.NAME_TAG_VISIBILITY,
                                org.bukkit.scoreboard.Team.OptionStatus.NEVER);
                    }
                    String uuid = rec.zombie.getUniqueId().toString();
                    if (inv) {
                        t.addEntry(uuid);
                        t.addEntry(rec.name);
                    } else {
                        t.removeEntry(uuid);
                        t.removeEntry(rec.name);
                    }
                } catch (Throwable ignored) {
                }
                // While invisible, the custom name is blanked to a single space and hidden. When
                // visible, it is rewritten only if it differs from the white-coloured name.
                if (inv) {
                    rec.zombie.setCustomName(" ");
                    rec.zombie.setCustomNameVisible(false);
                } else {
                    String expected = ChatColor.WHITE + rec.name;
                    if (!expected.equals(rec.zombie.getCustomName())) {
                        rec.zombie.setCustomName(expected);
                        rec.zombie.setCustomNameVisible(true);
                    }
                }
            }
        }, 4L, 4L);

        // Pillar up with cobblestone when the target is above and the bot is not moving
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (BotRecord rec : bots.values()) {
                if (!rec.zombie.isValid() || rec.zombie.isDead())
                    continue;
                // Bots that are eating to heal, and bots without player targets (idle, roaming,
                // patrolling or fighting other bots), never pillar.
                if (rec.healing || rec.targets.isEmpty())
                    continue;

                // The first target in list order that is online and alive, not the nearest one;
                // its world is not compared with the bot's.
                Player pillarTarget = null;
                for (UUID u : rec.targets) {
                    Player pl = Bukkit.getPlayer(u);
                    if (pl != null && pl.isOnline() && !pl.isDead()) {
                        pillarTarget = pl;
                        break;
                    }
                }
                if (pillarTarget == null)
                    continue;

                Location bl = rec.zombie.getLocation();
                Location tl = pillarTarget.getLocation();

                // Pillaring only starts when the target stands more than 2 blocks above the bot's
                // feet. Otherwise the stuck count resets and lastLocation is left as it was.
                if (tl.getY() <= bl.getY() + 2) {
                    rec.stuckTicks = 0;
                    continue;
                }

                // Moving means the squared horizontal distance since the previous run, 15 ticks
                // ago, is over 0.05, about 0.22 blocks. With no previous location, or a change of
                // world, the bot counts as stationary.
                boolean moving = false;
                if (rec.lastLocation != null && bl.getWorld() != null &&
                        bl.getWorld().equals(rec.lastLocation.getWorld())) {
                    double dx = bl.getX() - rec.lastLocation.getX();
                    double dz = bl.getZ() - rec.lastLocation.getZ();
                    moving = (dx * dx + dz * dz) > 0.05;
                }
                rec.lastLocation = bl.clone();

                if (moving) {
                    rec.stuckTicks = 0;
                    continue;
                }
                // stuckTicks counts stationary runs, not ticks. Two in a row, roughly 30 ticks,
                // trigger a pillar step.
                rec.stuckTicks++;

                if (rec.stuckTicks >= 2) {
                    // Cobblestone goes into the air at the bot's own block and the block under it.
                    // The bot is then launched 0.55 up and 0.3 toward the target, but only if it
                    // is not already rising faster than 0.15.
                    Block wall = bl.getBlock();
                    if (wall != null && (wall.getType() == Material.AIR || wall.getType() == Material.CAVE_AIR)) {
                        wall.setType(Material.COBBLESTONE);
                    }
                    Block feet = bl.clone().add(0, -1, 0).getBlock();
                    if (feet != null && (feet.getType() == Material.AIR || feet.getType() == Material.CAVE_AIR)) {
                        feet.setType(Material.COBBLESTONE);
                    }

                    org.bukkit.util.Vector vel = rec.zombie.getVelocity();
                    if (vel.getY() < 0.15) {
                        org.bukkit.util.Vector dir = tl.toVector().subtract(bl.toVector()).normalize();
                        rec.zombie.setVelocity(new org.bukkit.util.Vector(dir.getX() * 0.3, 0.55, dir.getZ() * 0.3));
                    }
                    // With lastLocation cleared, the next run sees the bot as stationary again, so
                    // it keeps pillaring every 15 ticks until the target is no longer more than 2
                    // blocks above.
                    rec.lastLocation = null;
                    continue;
                }
            }
        }, 20L, 15L);

        // Every 100 ticks, all six equipment slots of each valid bot have their durability damage
        // cleared, so worn gear never breaks.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (BotRecord rec : bots.values()) {
                if (!rec.zombie.isValid())
                    continue;
                EntityEquipment eq = rec.zombie.getEquipment();
                if (eq == null)
                    continue;
                // repaired changes and returns the item it was given; setting it back makes the
                // equipment carry the updated meta.
                eq.setHelmet(repaired(eq.getHelmet()));
                eq.setChestplate(repaired(eq.getChestplate()));
                eq.setLeggings(repaired(eq.getLeggings()));
                eq.setBoots(repaired(eq.getBoots()));
                eq.setItemInOffHand(repaired(eq.getItemInOffHand()));
                eq.setItemInMainHand(repaired(eq.getItemInMainHand()));
            }
        }, 100L, 100L);

        // Every 10 ticks, the four tick-based cooldowns lose 10, floored at 0. Items with no
        // pickup delay left inside a 1.3 by 1.0 by 1.3 box around the bot are pulled into storage.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (BotRecord rec : bots.values()) {
                if (!rec.zombie.isValid() || rec.zombie.isDead())
                    continue;
                rec.shieldCooldown = Math.max(0, rec.shieldCooldown - 10);
                rec.shieldDisabled = Math.max(0, rec.shieldDisabled - 10);
                rec.eatCooldown = Math.max(0, rec.eatCooldown - 10);
                rec.dodgeCooldown = Math.max(0, rec.dodgeCooldown - 10);

                for (org.bukkit.entity.Entity near : rec.zombie.getNearbyEntities(1.3, 1.0, 1.3)) {
                    if (!(near instanceof org.bukkit.entity.Item dropped))
                        continue;
                    if (dropped.getPickupDelay() > 0)
                        continue;

                    // The sound only plays when at least one item moved. Its pitch is random
                    // between 1.5 and 2.0.
                    if (pickupIntoStorage(rec, dropped)) {
                        rec.zombie.getWorld().playSound(rec.zombie.getLocation(),
                                Sound.ENTITY_ITEM_PICKUP, 0.3f, 1.5f + rng.nextFloat() * 0.5f);
                    }
                }
            }
        }, 40L, 10L);
    }

    /**
     * Merges a dropped item into storage slots 6-44. Similar stacks below the max size are topped
     * up first, then any remainder goes into the first empty slot. Example: 10 arrows with 60
     * arrows in slot 8 puts 4 in slot 8 and 6 in the first empty slot, and the entity is removed.
     * Returns false when nothing fit.
     */
    private boolean pickupIntoStorage(BotRecord rec, org.bukkit.entity.Item dropped) {
        ItemStack stack = dropped.getItemStack();
        if (stack == null || stack.getType() == Material.AIR)
            return false;
        int remaining = stack.getAmount();

        // isSimilar needs the same type and meta, so items that differ only in enchantments or
        // names never merge.
        for (int i = 6; i < 45 && remaining > 0; i++) {
            ItemStack existing = rec.gui.getItem(i);
            int maxStack = stack.getMaxStackSize();
            if (existing == null || !existing.isSimilar(stack) || existing.getAmount() >= maxStack)
                continue;
            int add = Math.min(maxStack - existing.getAmount(), remaining);
            existing.setAmount(existing.getAmount() + add);
            remaining -= add;
        }

        // The remainder goes into a single empty slot as a clone, so the dropped entity's stack is
        // not shared with the inventory.
        if (remaining > 0) {
            for (int i = 6; i < 45; i++) {
                if (rec.gui.getItem(i) == null) {
                    ItemStack put = stack.clone();
                    put.setAmount(remaining);
                    rec.gui.setItem(i, put);
                    remaining = 0;
                    break;
                }
            }
        }

        // stack has not been modified yet, so its amount is still the original count; equality
        // means nothing was taken.
        if (remaining == stack.getAmount())
            return false;
        if (remaining == 0) {
            dropped.remove();
        } else {
            stack.setAmount(remaining);
            dropped.setItemStack(stack);
        }
        return true;
    }

    /**
     * Sets the damage on Damageable meta back to 0. Meta is written back with setItemMeta because
     * getItemMeta hands out a copy. Null, air and items without damage are returned unchanged, and
     * errors are swallowed.
     */
    private ItemStack repaired(ItemStack item) {
        if (item == null || item.getType() == Material.AIR)
            return item;
        try {
            if (item.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable dmg && dmg.hasDamage()) {
                dmg.setDamage(0);
                item.setItemMeta(dmg);
            }
        } catch (Throwable ignored) {
        }
        return item;
    }

    /**
     * Spawns exactly at loc, because offset index 0 skips the spiral.
     */
    public String spawnBot(String name, Location loc) {
        return spawnBot(name, loc, 0);
    }

    /**
     * Returns null on success or a message to show the user, the same convention as the other
     * String-returning commands. The bot starts idle with AI off.
     */
    public String spawnBot(String name, Location loc, int offsetIndex) {
        String key = name.toLowerCase();
        if (bots.containsKey(key))
            return "A bot named '" + name + "' already exists.";

        Location spawnLoc = loc.clone();
        // Spread multiple spawns on a golden-angle spiral around the location
        if (offsetIndex > 0) {
            // Worked values: index 1 gives ceil(0.207) = 1, so radius 1.5; index 8 gives ceil(1.0)
            // = 1; index 9 gives ceil(1.081) = 2, so radius 3.0. The angle advances 2.399963
            // radians per index, so nearby indices land far apart around the circle.
            int ring = (int) Math.ceil((Math.sqrt(offsetIndex + 1) - 1) / 2);
            if (ring < 1)
                ring = 1;
            double angle = offsetIndex * 2.399963;
            double r = ring * 1.5;
            spawnLoc.add(Math.cos(angle) * r, 0, Math.sin(angle) * r);
        }

        // Bukkit runs this consumer before the entity enters the world, so health, attributes and
        // equipment are in place from its first tick.
        Zombie zombie = spawnLoc.getWorld().spawn(spawnLoc, Zombie.class, z -> {

            z.setCustomName(ChatColor.WHITE + name);
            z.setCustomNameVisible(true);
            z.setBaby(false);
            z.setPersistent(true);
            z.setRemoveWhenFarAway(false);
            z.setShouldBurnInDay(false);
            z.setSilent(true);
            z.setCanPickupItems(false);

            AttributeInstance maxHealth = z.getAttribute(Attribute.MAX_HEALTH);
            AttributeInstance speed = z.getAttribute(Attribute.MOVEMENT_SPEED);
            AttributeInstance dmg = z.getAttribute(Attribute.ATTACK_DAMAGE);
            if (maxHealth != null)
                maxHealth.setBaseValue(MAX_HEALTH);
            if (speed != null)
                speed.setBaseValue(plugin.moveSpeed);
            if (dmg != null)
                dmg.setBaseValue(plugin.attackDamage);
            z.setHealth(MAX_HEALTH);

            // AI stays off until setTarget, roamBot, startPatrol or a bot-versus-bot fight turns
            // it on.
            z.setAI(false);
            z.setGravity(true);

            EntityEquipment eq = z.getEquipment();
            if (eq != null) {
                eq.clear();

                // A drop chance of 1 makes every worn item drop on death; onDeath adds the storage
                // items to those drops.
                eq.setHelmetDropChance(1f);
                eq.setChestplateDropChance(1f);
                eq.setLeggingsDropChance(1f);
                eq.setBootsDropChance(1f);
                eq.setItemInMainHandDropChance(1f);
                eq.setItemInOffHandDropChance(1f);
            }
        });

        zombie.setShouldBurnInDay(false);

        // Each disguise option has its own try, so one that fails does not stop the rest. If the
        // disguise itself fails, the bot stays a plainly visible zombie with a custom name.
        try {
            PlayerDisguise disguise = new PlayerDisguise(name);
            try {
                disguise.setNameVisible(true);
            } catch (Throwable ignored) {
            }
            try {
                disguise.setDisplayedInTab(true);
            } catch (Throwable ignored) {
            }
            try {
                disguise.setReplaceSounds(true);
            } catch (Throwable ignored) {
            }
            DisguiseAPI.disguiseToAll(zombie, disguise);
        } catch (Throwable ignored) {
        }

        // Holder-less 45-slot inventory. Slots 0-5 are filled from equipment by openGui and read
        // back by applyGui; slots 6-44 are storage.
        Inventory gui = Bukkit.createInventory(null, 45,
                ChatColor.WHITE + name + ChatColor.GRAY + " Equipment");
        BotRecord rec = new BotRecord(name, zombie, gui);
        // Both maps are written together; events for this zombie are ignored until entityToBotKey
        // has its UUID.
        bots.put(key, rec);
        entityToBotKey.put(zombie.getUniqueId(), key);
        return null;
    }

    /**
     * Copies current equipment into slots 0-5 before showing, so the player edits what the bot
     * actually wears. nvl turns air into an empty slot. The inventory object is shared, so every
     * viewer of one bot sees the same slots.
     */
    private void openGui(Player player, BotRecord rec) {
        EntityEquipment eq = rec.zombie.getEquipment();
        if (eq != null) {
            rec.gui.setItem(0, nvl(eq.getHelmet()));
            rec.gui.setItem(1, nvl(eq.getChestplate()));
            rec.gui.setItem(2, nvl(eq.getLeggings()));
            rec.gui.setItem(3, nvl(eq.getBoots()));
            rec.gui.setItem(4, nvl(eq.getItemInOffHand()));
            rec.gui.setItem(5, nvl(eq.getItemInMainHand()));
        }
        player.openInventory(rec.gui);
        openGuis.put(player.getUniqueId(), rec.name.toLowerCase());
    }

    /**
     * Reverse of openGui for slots 0-5. Storage needs no copying because it already lives in the
     * inventory.
     */
    private void applyGui(BotRecord rec) {
        EntityEquipment eq = rec.zombie.getEquipment();
        if (eq == null)
            return;
        eq.setHelmet(nvl(rec.gui.getItem(0)));
        eq.setChestplate(nvl(rec.gui.getItem(1)));
        eq.setLeggings(nvl(rec.gui.getItem(2)));
        eq.setBoots(nvl(rec.gui.getItem(3)));
        eq.setItemInOffHand(nvl(rec.gui.getItem(4)));
        eq.setItemInMainHand(nvl(rec.gui.getItem(5)));
    }

    /**
     * Fights a list of players: resets fight state, then runs a task every 20 ticks that handles
     * healing, picks a target and applies movement tricks. A dead or invalid bot is cleaned up and
     * reported. An empty list is rejected before any state changes.
     */
    public String setTarget(String name, List<Player> targets) {
        BotRecord rec = bots.get(name.toLowerCase());
        if (rec == null)
            return "No bot named '" + name + "'.";
        if (!rec.zombie.isValid() || rec.zombie.isDead()) {
            // cleanup stops the patrol and removes the maps entries. Group lists keep the key.
            cleanup(name.toLowerCase());
            return "Bot '" + name + "' is no longer alive.";
        }
        if (targets.isEmpty())
            return "No valid targets.";

        // Any earlier fight task and patrol are stopped first, so only one task steers the bot.
        cancelRetarget(rec);
        stopPatrol(rec.name);
        rec.targets.clear();
        targets.forEach(p -> rec.targets.add(p.getUniqueId()));
        rec.currentTargetIndex = 0;
        rec.healing = false;
        rec.roaming = false;
        // The first sprint waits 40 to 79 ticks, which at 20 ticks per run means 2 to 4 runs.
        rec.sprintCooldown = 40 + rng.nextInt(40);
        rec.dodgeCooldown = 0;
        rec.comboCount = 0;
        rec.wtapCooldown = 0;
        rec.wtapPhase = false;
        rec.switchCooldown = 0;
        rec.eatCooldown = 0;
        rec.zombie.setAI(true);
        rec.zombie.setTarget(targets.get(0));
        // Slots on the circle are recomputed for every bot that now has the first target in its
        // list, this bot included.
        reassignSurroundAngles(targets.get(0));

        rec.retargetTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!rec.zombie.isValid() || rec.zombie.isDead()) {
                cancelRetarget(rec);
                return;
            }

            double maxHp = getMaxHp(rec);
            rec.sprintCooldown -= RETARGET_TICKS;
            rec.wtapCooldown -= RETARGET_TICKS;
            rec.switchCooldown -= RETARGET_TICKS;
            // Runs every time, so an offhand emptied by a used totem or a lost item is refilled
            // from storage, unless totemDelay holds it off.
            ensureOffhand(rec);

            // While healing and eating, the bot moves 0.4 per run directly away from the nearest
            // target with a small hop, and its target is cleared so vanilla AI does not chase.
            // When a meal ends below max health, startEating begins the next one. Healing ends at
            // full health, or as soon as no food can be started.
            if (rec.healing) {
                if (rec.eating || startEating(rec)) {
                    Player near = nearestTarget(rec);
                    if (near != null) {
                        Location bl = rec.zombie.getLocation();
                        Location tl = near.getLocation();
                        double dx = bl.getX() - tl.getX();
                        double dz = bl.getZ() - tl.getZ();
                        double len = Math.sqrt(dx * dx + dz * dz);
                        // Skips the push when the bot stands almost on the target, where dividing
                        // by len would blow up.
                        if (len > 0.01) {
                            rec.zombie.setAI(true);
                            rec.zombie.setTarget(null);
                            rec.zombie.setVelocity(
                                    new org.bukkit.util.Vector(dx / len * 0.4, 0.05, dz / len * 0.4));
                        }
                    }
                    if (rec.zombie.getHealth() >= maxHp) {
                        rec.healing = false;
                        rec.zombie.setAI(true);
                    }
                    return;
                }
                rec.healing = false;
                rec.zombie.setAI(true);
            }

            // At or below retreatHealth with food in storage, the bot switches to healing. The run
            // ends here, so eating begins on the next run.
            if (rec.zombie.getHealth() <= plugin.retreatHealth && findBestFoodSlot(rec) >= 0) {
                rec.healing = true;
                rec.zombie.setTarget(null);
                return;
            }

            // Opportunistic eating below 60% of max: with max 40 that is under 24 health.
            // eatCooldown 80 loses 10 every 10 ticks, so about 80 ticks pass before the next
            // snack.
            if (!rec.eating && rec.eatCooldown <= 0 && rec.zombie.getHealth() < maxHp * 0.6) {
                if (startEating(rec))
                    rec.eatCooldown = 80;
            }

            Player chosen = null;
            // While switchCooldown is positive, the bot stays on its current target and walks
            // round-robin past offline or dead ones. When it runs out, the nearest live target is
            // picked and held. Setting it to 40 and decrementing 20 per run means the nearest
            // target is re-evaluated every other run. Targets in another world are passed over,
            // because Location.distance throws across worlds.
            if (rec.switchCooldown > 0) {

                for (int i = 0; i < rec.targets.size(); i++) {
                    int idx = (rec.currentTargetIndex + i) % rec.targets.size();
                    Player tryP = Bukkit.getPlayer(rec.targets.get(idx));
                    if (tryP != null && tryP.isOnline() && !tryP.isDead()
                            && tryP.getWorld().equals(rec.zombie.getWorld())) {
                        chosen = tryP;
                        rec.currentTargetIndex = idx;
                        break;
                    }
                }
            } else {

                double best = Double.MAX_VALUE;
                for (UUID u : rec.targets) {
                    Player cand = Bukkit.getPlayer(u);
                    if (cand == null || !cand.isOnline() || cand.isDead()
                            || !cand.getWorld().equals(rec.zombie.getWorld()))
                        continue;
                    double d = rec.zombie.getLocation().distanceSquared(cand.getLocation());
                    if (d < best) {
                        best = d;
                        chosen = cand;
                    }
                }
                rec.switchCooldown = 40;
            }

            if (chosen == null) {
                rec.zombie.setTarget(null);
                return;
            }
            rec.zombie.setTarget(chosen);
            // Re-aligns the round-robin index to the chosen target so the next cooldown phase
            // starts from it.
            rec.currentTargetIndex = rec.targets.indexOf(chosen.getUniqueId());
            if (rec.currentTargetIndex < 0)
                rec.currentTargetIndex = 0;
            Location bl = rec.zombie.getLocation();
            Location tl = chosen.getLocation();
            org.bukkit.util.Vector toT = tl.toVector().subtract(bl.toVector()).normalize();
            // dist drives every range check below: shield 4.5, w-tap 4.0, sprint 10, landing
            // prediction 8, combo 3.5.
            double dist = bl.distance(tl);

            {
                EntityEquipment botEq = rec.zombie.getEquipment();
                ItemStack off = botEq != null ? botEq.getItemInOffHand() : null;
                boolean hasShield = !rec.eating && off != null && off.getType() == Material.SHIELD;

                // A shield raised here is always lowered on the next run, about 20 ticks later,
                // with a 40 to 79 tick cooldown. Otherwise it goes up with 50% chance when a
                // shield is in the offhand, no axe has disabled it, the cooldown is over and the
                // target is within 4.5 blocks.
                if (rec.shieldRaised) {
                    rec.shieldRaised = false;
                    setOffhandRaised(rec, false);
                    rec.shieldCooldown = 40 + rng.nextInt(40);
                } else if (hasShield && rec.shieldDisabled <= 0
                        && rec.shieldCooldown <= 0 && dist < 4.5 && rng.nextDouble() < 0.5) {
                    rec.shieldRaised = true;
                    setOffhandRaised(rec, true);
                }
            }

            // Probes 2 blocks ahead toward the target. Danger is lava at body level, water with
            // air beneath it, or air beneath when the probe is below y = 1.
            Location aheadLoc = bl.clone().add(toT.getX() * 2.0, 0, toT.getZ() * 2.0);
            Block ahead = aheadLoc.getBlock();
            Block aheadFeet = aheadLoc.clone().add(0, -1, 0).getBlock();
            boolean danger = false;
            if (ahead != null && aheadFeet != null) {
                if (ahead.getType() == Material.LAVA)
                    danger = true;
                else if (ahead.getType() == Material.WATER && aheadFeet.getType() == Material.AIR)
                    danger = true;
                else if (aheadFeet.getType() == Material.AIR && aheadLoc.getY() < 1)
                    danger = true;
            }

            // Open doors and gates in the way and close them again after a few seconds
            Location infront = bl.clone().add(toT.getX(), 0, toT.getZ());
            // Checks the block one step ahead at feet and head height. Only materials whose names
            // end in door, fence gate or trapdoor, and whose data is Openable and closed, are
            // opened. Each one closes 60 ticks later if still open, and a later run can open it
            // again.
            for (int yy = 0; yy <= 1; yy++) {
                Block b = infront.clone().add(0, yy, 0).getBlock();
                if (b == null || !isOpenable(b.getType()))
                    continue;
                BlockData dstate = b.getBlockData();
                if (dstate instanceof org.bukkit.block.data.Openable op && !op.isOpen()) {
                    op.setOpen(true);
                    b.setBlockData(dstate);
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        BlockData d2 = b.getBlockData();
                        if (d2 instanceof org.bukkit.block.data.Openable op2 && op2.isOpen()) {
                            op2.setOpen(false);
                            b.setBlockData(d2);
                        }
                    }, 60L);
                }
            }
            // (-z, 0, x) is the target direction turned 90 degrees in the horizontal plane. Adding
            // it to the current velocity steers the bot sideways around the hazard without
            // cancelling its motion.
            if (danger) {
                org.bukkit.util.Vector sv = new org.bukkit.util.Vector(-toT.getZ(), 0, toT.getX()).multiply(0.5);
                rec.zombie.setVelocity(rec.zombie.getVelocity().add(sv));
            }

            // Two-phase w-tap within 4 blocks. Phase one steps back 0.45 and sets cooldown 5,
            // which the next 20-tick decrement clears, so the next run lunges forward 0.75 and
            // sets cooldown 20 to 39. Both phases keep vertical velocity.
            if (rec.wtapCooldown <= 0 && dist < 4.0) {
                if (!rec.wtapPhase) {
                    org.bukkit.util.Vector moved = toT.clone().multiply(-0.45);
                    rec.zombie.setVelocity(new org.bukkit.util.Vector(
                            moved.getX(), rec.zombie.getVelocity().getY(), moved.getZ()));
                    rec.wtapPhase = true;
                    rec.wtapCooldown = 5;
                } else {
                    org.bukkit.util.Vector moved = toT.clone().multiply(0.75);
                    rec.zombie.setVelocity(new org.bukkit.util.Vector(
                            moved.getX(), rec.zombie.getVelocity().getY(), moved.getZ()));
                    rec.wtapPhase = false;
                    rec.wtapCooldown = 20 + rng.nextInt(20);
                }
            }

            // Within 10 blocks, a sprint lunge sets velocity 0.7 toward the target with a 0.1 lift
            // and a 50 to 79 tick cooldown. It also arms a combo of 1 or 2 bonus hits for the
            // block further down.
            if (rec.sprintCooldown <= 0 && dist < 10 && !rec.shieldRaised && !rec.eating) {
                org.bukkit.util.Vector sprint = toT.clone().multiply(0.7);
                sprint.setY(0.1);
                rec.zombie.setVelocity(sprint);
                rec.sprintCooldown = 50 + rng.nextInt(30);
                rec.comboCount = 1 + rng.nextInt(2);
            }

            // Target is falling: head for where it is likely to land
            if (chosen.getVelocity().getY() < -0.1 && dist < 8) {
                org.bukkit.util.Vector pv = chosen.getVelocity();
                // The predicted landing spot is 8 times the target's current horizontal velocity
                // ahead of it; the bot heads there at 0.4 and keeps its own vertical speed.
                Location pred = tl.clone().add(pv.getX() * 8, 0, pv.getZ() * 8);
                org.bukkit.util.Vector toPred = pred.toVector().subtract(bl.toVector()).normalize();
                org.bukkit.util.Vector sprint = toPred.multiply(0.4);
                rec.zombie.setVelocity(new org.bukkit.util.Vector(
                        sprint.getX(), rec.zombie.getVelocity().getY(), sprint.getZ()));
            }

            {
                // Drift toward this bot's slot on a circle around the target
                double ang = Math.toRadians(rec.surroundAngle);
                // The slot lies 2.5 blocks from the target at surroundAngle degrees. At 90
                // degrees, cos is about 0 and sin is 1, so the slot is at the target's x and z +
                // 2.5.
                double ox = tl.getX() + 2.5 * Math.cos(ang);
                double oz = tl.getZ() + 2.5 * Math.sin(ang);

                double dxS = ox - bl.getX(), dzS = oz - bl.getZ();
                double lenS = Math.sqrt(dxS * dxS + dzS * dzS);
                // Only nudges when more than 1 block from the slot. The 0.12 push is added to the
                // current velocity instead of replacing it.
                if (lenS > 1.0) {
                    org.bukkit.util.Vector sv = new org.bukkit.util.Vector(dxS / lenS * 0.12, 0,
                            dzS / lenS * 0.12);
                    rec.zombie.setVelocity(rec.zombie.getVelocity().add(sv));
                }
            }

            // Each run with combo charges left and the target within 3.5 blocks deals 60% of
            // attackDamage directly, with the zombie as the source; attackDamage 6 gives 3.6 per
            // hit. Out of range, the rest of the combo is dropped.
            if (rec.comboCount > 0 && !rec.shieldRaised && !rec.eating) {
                if (dist <= 3.5) {
                    chosen.damage(plugin.attackDamage * 0.6, rec.zombie);
                    rec.comboCount--;
                } else {
                    rec.comboCount = 0;
                }
            }
        }, 0L, RETARGET_TICKS);

        return null;
    }

    /**
     * Fills an empty offhand with one item from storage, preferring a totem over a shield and
     * taking from the first matching slot. Nothing happens while totemDelay is positive, so a used
     * totem is not replaced before the delay set in onResurrect.
     */
    private void ensureOffhand(BotRecord rec) {
        if (rec.totemDelay > 0)
            return;
        EntityEquipment eq = rec.zombie.getEquipment();
        if (eq == null)
            return;
        ItemStack off = eq.getItemInOffHand();
        if (off != null && off.getType() != Material.AIR)
            return;

        int slot = findInStorage(rec, Material.TOTEM_OF_UNDYING);
        if (slot < 0)
            slot = findInStorage(rec, Material.SHIELD);
        if (slot < 0)
            return;

        ItemStack src = rec.gui.getItem(slot);
        ItemStack one = src.clone();
        one.setAmount(1);
        eq.setItemInOffHand(one);
        if (src.getAmount() > 1)
            src.setAmount(src.getAmount() - 1);
        else
            rec.gui.setItem(slot, null);
        rec.zombie.getWorld().playSound(rec.zombie.getLocation(),
                Sound.ENTITY_ITEM_PICKUP, 0.6f, 1.0f);
    }

    /**
     * Searches storage slots only (6-44) and returns the first slot holding mat, or -1.
     */
    private int findInStorage(BotRecord rec, Material mat) {
        for (int i = 6; i < 45; i++) {
            ItemStack it = rec.gui.getItem(i);
            if (it != null && it.getType() == mat)
                return i;
        }
        return -1;
    }

    /**
     * Returns the disguise's living watcher, or null when there is no disguise, the watcher is not
     * living, or the library throws. The pose setters below then do nothing.
     */
    private LivingWatcher livingWatcher(BotRecord rec) {
        try {
            Disguise d = DisguiseAPI.getDisguise(rec.zombie);
            if (d == null || !(d.getWatcher() instanceof LivingWatcher lw))
                return null;
            return lw;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Raising the offhand is only visible through the disguise; it does not change how damage is
     * handled.
     */
    private void setOffhandRaised(BotRecord rec, boolean raised) {
        LivingWatcher lw = livingWatcher(rec);
        if (lw != null) {
            try {
                lw.setOffhandRaised(raised);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Used while eating, so the disguise shows the eating pose.
     */
    private void setMainHandRaised(BotRecord rec, boolean raised) {
        LivingWatcher lw = livingWatcher(rec);
        if (lw != null) {
            try {
                lw.setMainHandRaised(raised);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Picks the storage slot with the highest FOODS value. Ties keep the lowest slot because the
     * check is strictly greater. Example: bread in slot 6, steak in slot 10 and a golden apple in
     * slot 12 give slot 12.
     */
    private int findBestFoodSlot(BotRecord rec) {
        int best = -1;
        double bestHeal = -1;
        for (int i = 6; i < 45; i++) {
            ItemStack it = rec.gui.getItem(i);
            if (it == null)
                continue;
            Double heal = FOODS.get(it.getType());
            if (heal != null && heal > bestHeal) {
                bestHeal = heal;
                best = i;
            }
        }
        return best;
    }

    /**
     * Returns true while a meal is already running. Otherwise it takes one food item out of
     * storage at once, holds it in the main hand, and 32 ticks later restores the weapon and
     * heals. Returns false without changes when there is no food or no equipment.
     */
    private boolean startEating(BotRecord rec) {
        if (rec.eating)
            return true;
        int slot = findBestFoodSlot(rec);
        if (slot < 0)
            return false;
        EntityEquipment eq = rec.zombie.getEquipment();
        if (eq == null)
            return false;

        ItemStack foodStack = rec.gui.getItem(slot);
        Material type = foodStack.getType();
        // findBestFoodSlot only returns slots whose type is in FOODS, so this finds the value that
        // slot was ranked by.
        double heal = FOODS.getOrDefault(type, 4.0);

        if (foodStack.getAmount() > 1)
            foodStack.setAmount(foodStack.getAmount() - 1);
        else
            rec.gui.setItem(slot, null);

        rec.eating = true;

        // savedMainHand keeps the weapon while the food is in hand; if the bot dies mid-meal,
        // onDeath drops it because the equipment then holds the food.
        rec.shieldRaised = false;
        rec.savedMainHand = cloneItem(eq.getItemInMainHand());
        eq.setItemInMainHand(new ItemStack(type, 1));
        setMainHandRaised(rec, true);
        rec.zombie.getWorld().playSound(rec.zombie.getLocation(), Sound.ENTITY_GENERIC_EAT, 0.8f, 1.0f);

        // eating is cleared before the validity check, so a bot that died never stays flagged as
        // eating. Heal example: health 10 after a steak becomes 16, capped at getMaxHp. Golden
        // apples also give 2400 ticks of absorption and 100 ticks of regeneration, level II for
        // the enchanted one.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            rec.eating = false;
            if (!rec.zombie.isValid() || rec.zombie.isDead())
                return;
            setMainHandRaised(rec, false);

            EntityEquipment e2 = rec.zombie.getEquipment();
            if (e2 != null)
                e2.setItemInMainHand(rec.savedMainHand);
            rec.savedMainHand = null;
            rec.zombie.setHealth(Math.min(rec.zombie.getHealth() + heal, getMaxHp(rec)));
            rec.zombie.getWorld().playSound(rec.zombie.getLocation(), Sound.ENTITY_PLAYER_BURP, 0.7f, 1.0f);

            if (type == Material.GOLDEN_APPLE || type == Material.ENCHANTED_GOLDEN_APPLE) {
                try {
                    rec.zombie.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 2400, 0, false, true));
                    rec.zombie.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100,
                            (type == Material.ENCHANTED_GOLDEN_APPLE) ? 1 : 0, false, true));
                } catch (Throwable ignored) {
                }
            }
        }, 32L);
        return true;
    }

    /**
     * Nearest target by squared distance among online ones in the bot's world. Used only to choose
     * which way to flee while healing.
     */
    private Player nearestTarget(BotRecord rec) {
        Player best = null;
        double bd = Double.MAX_VALUE;
        for (UUID u : rec.targets) {
            Player p = Bukkit.getPlayer(u);
            if (p == null || !p.isOnline() || !p.getWorld().equals(rec.zombie.getWorld()))
                continue;
            double d = rec.zombie.getLocation().distanceSquared(p.getLocation());
            if (d < bd) {
                bd = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Spreads the bots that share this target evenly around it, sorted by display name so the
     * order does not depend on map iteration. 360 / n is integer division: 3 bots get 0, 120 and
     * 240, while 7 bots step by 51 up to 306.
     */
    private void reassignSurroundAngles(Player target) {
        List<BotRecord> mine = bots.values().stream()
                .filter(b -> b.targets.contains(target.getUniqueId()))
                .sorted(Comparator.comparing(b -> b.name))
                .toList();
        int n = Math.max(mine.size(), 1);
        for (int i = 0; i < mine.size(); i++)
            mine.get(i).surroundAngle = (360 / n) * i;
    }

    /**
     * Matches by material name suffix, so every wood and metal variant of doors, fence gates and
     * trapdoors counts.
     */
    private boolean isOpenable(Material m) {
        if (m == null)
            return false;
        String n = m.name();
        return n.endsWith("_DOOR") || n.endsWith("_FENCE_GATE") || n.endsWith("_TRAPDOOR");
    }

    /**
     * The key set is copied because setTarget can call cleanup and remove entries while looping.
     * Returns how many bots accepted the targets.
     */
    public int setTargetAll(List<Player> targets) {
        int c = 0;
        for (String key : new ArrayList<>(bots.keySet()))
            if (setTarget(bots.get(key).name, targets) == null)
                c++;
        return c;
    }

    /**
     * Unknown group names are skipped. A bot listed in several of the named groups is retargeted
     * and counted once per group.
     */
    public int setTargetGroups(List<String> groupNames, List<Player> targets) {
        int c = 0;
        for (String g : groupNames) {
            List<String> members = groups.get(g.toLowerCase());
            if (members == null)
                continue;
            for (String key : new ArrayList<>(members)) {
                BotRecord rec = bots.get(key);
                if (rec != null && setTarget(rec.name, targets) == null)
                    c++;
            }
        }
        return c;
    }

    /**
     * Every live bot of A fights the B list and every live bot of B fights the A list. Returns the
     * number of bots started, or 0 if either group is missing. The key lists are copied, so later
     * group edits do not change the opponents.
     */
    public int setGroupVsGroup(String groupAName, String groupBName) {
        List<String> aKeys = groups.get(groupAName.toLowerCase());
        List<String> bKeys = groups.get(groupBName.toLowerCase());
        if (aKeys == null || bKeys == null)
            return 0;

        int pairs = 0;
        for (String ak : new ArrayList<>(aKeys)) {
            BotRecord a = bots.get(ak);
            if (a == null)
                continue;
            pairs += startBotVsBotFight(a, new ArrayList<>(bKeys));
        }
        for (String bk : new ArrayList<>(bKeys)) {
            BotRecord b = bots.get(bk);
            if (b == null)
                continue;
            pairs += startBotVsBotFight(b, new ArrayList<>(aKeys));
        }
        return pairs;
    }

    /**
     * Clears player targets, so the pillaring task, setTarget's logic and onQuit leave this bot
     * alone. Each 20-tick run handles healing, then targets the first live opponent in list order.
     * When none is left, AI is turned off and the task cancels itself. Returns 1 when the task
     * starts and 0 for a dead bot.
     */
    private int startBotVsBotFight(BotRecord rec, List<String> opponentKeys) {
        if (!rec.zombie.isValid() || rec.zombie.isDead())
            return 0;
        cancelRetarget(rec);
        stopPatrol(rec.name);
        rec.targets.clear();
        rec.healing = false;
        rec.roaming = false;
        rec.zombie.setAI(true);

        rec.retargetTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!rec.zombie.isValid() || rec.zombie.isDead()) {
                cancelRetarget(rec);
                return;
            }
            double maxHp = getMaxHp(rec);
            ensureOffhand(rec);

            // Unlike setTarget, healing here does not flee; the bot only drops its target until it
            // is full or out of food.
            if (!rec.healing && rec.zombie.getHealth() <= plugin.retreatHealth && findBestFoodSlot(rec) >= 0) {
                rec.healing = true;
                rec.zombie.setTarget(null);
            }
            if (rec.healing) {
                if (rec.eating || startEating(rec)) {
                    if (rec.zombie.getHealth() >= maxHp)
                        rec.healing = false;
                    return;
                }
                rec.healing = false;
            }

            LivingEntity chosen = null;
            for (String opponentKey : opponentKeys) {
                BotRecord opp = bots.get(opponentKey);
                if (opp == null || !opp.zombie.isValid() || opp.zombie.isDead())
                    continue;
                chosen = opp.zombie;
                break;
            }
            if (chosen != null) {
                rec.zombie.setTarget(chosen);
            } else {
                rec.zombie.setTarget(null);
                rec.zombie.setAI(false);
                cancelRetarget(rec);
            }
        }, 0L, RETARGET_TICKS);
        return 1;
    }

    /**
     * Returns false only when no such bot exists. AI is left off, so the bot stands still until
     * the next command.
     */
    public boolean stopFighting(String name) {
        BotRecord rec = bots.get(name.toLowerCase());
        if (rec == null)
            return false;
        cancelRetarget(rec);
        stopPatrol(name);
        rec.targets.clear();
        rec.healing = false;
        rec.roaming = false;
        if (rec.zombie.isValid()) {
            rec.zombie.setTarget(null);
            rec.zombie.setAI(false);
        }
        return true;
    }

    public boolean removeBot(String name) {
        // stopPatrol finds the bot in bots, so it runs before the bot is taken out.
        stopPatrol(name);
        BotRecord rec = bots.remove(name.toLowerCase());
        if (rec == null)
            return false;
        cancelRetarget(rec);
        entityToBotKey.remove(rec.zombie.getUniqueId());
        // Drops an open-GUI entry that points at this key, so closing that inventory later does
        // not look up a removed bot.
        openGuis.values().remove(name.toLowerCase());
        try {
            org.bukkit.scoreboard.Team t = Bukkit.getScoreboardManager().getMainScoreboard()
                    .getTeam("fightbot_invis");
            if (t != null) {
                t.removeEntry(rec.zombie.getUniqueId().toString());
                t.removeEntry(rec.name);
            }
        } catch (Throwable ignored) {
        }
        try {
            // The disguise is removed before the entity so viewers stop seeing the player shape.
            DisguiseAPI.undisguiseToAll(rec.zombie);
        } catch (Throwable ignored) {
        }
        if (rec.zombie.isValid())
            rec.zombie.remove();
        return true;
    }

    /**
     * Iterates over a copy because removeBot changes the map.
     */
    public void removeAll() {
        new ArrayList<>(bots.keySet()).forEach(this::removeBot);
    }

    /**
     * Sorted display names, not the lowercased keys.
     */
    public List<String> getBotNames() {
        return bots.values().stream().map(b -> b.name).sorted().toList();
    }

    public boolean botExists(String name) {
        return bots.containsKey(name.toLowerCase());
    }

    /**
     * Tries the configured or default names in random order and returns the first unused one.
     * After that it tries Bot2 to Bot9998, and last of all "Bot" plus the first four characters of
     * a random UUID.
     */
    public String randomName() {
        List<String> source = (plugin.botNames != null && !plugin.botNames.isEmpty())
                ? plugin.botNames
                : DEFAULT_NAMES;
        List<String> pool = new ArrayList<>(source);
        Collections.shuffle(pool);
        for (String n : pool) {
            if (!bots.containsKey(n.toLowerCase()))
                return n;
        }
        for (int i = 2; i < 9999; i++) {
            String candidate = "Bot" + i;
            if (!bots.containsKey(candidate.toLowerCase()))
                return candidate;
        }
        return "Bot" + UUID.randomUUID().toString().substring(0, 4);
    }

    /**
     * Spawns the copy 1.5 blocks along +x from the source. Storage and worn items are cloned, so
     * the two bots never share item objects. If the source has player targets, the ones online are
     * passed to setTarget for the copy.
     */
    public String cloneBot(String sourceName, String newName) {
        BotRecord src = bots.get(sourceName.toLowerCase());
        if (src == null)
            return "No bot named '" + sourceName + "'.";
        if (bots.containsKey(newName.toLowerCase()))
            return "A bot named '" + newName + "' already exists.";

        String err = spawnBot(newName, src.zombie.getLocation().clone().add(1.5, 0, 0), 0);
        if (err != null)
            return err;
        BotRecord dst = bots.get(newName.toLowerCase());
        if (dst == null)
            return "Failed to create cloned bot.";

        // Only storage is copied here; slots 0-5 are refilled from equipment the next time the GUI
        // opens.
        for (int i = 6; i < 45; i++) {
            ItemStack it = src.gui.getItem(i);
            dst.gui.setItem(i, it != null ? it.clone() : null);
        }

        EntityEquipment srcEq = src.zombie.getEquipment();
        EntityEquipment dstEq = dst.zombie.getEquipment();
        if (srcEq != null && dstEq != null) {
            dstEq.setHelmet(cloneItem(srcEq.getHelmet()));
            dstEq.setChestplate(cloneItem(srcEq.getChestplate()));
            dstEq.setLeggings(cloneItem(srcEq.getLeggings()));
            dstEq.setBoots(cloneItem(srcEq.getBoots()));
            dstEq.setItemInOffHand(cloneItem(srcEq.getItemInOffHand()));
            dstEq.setItemInMainHand(cloneItem(srcEq.getItemInMainHand()));
        }

        if (!src.targets.isEmpty()) {
            List<Player> liveTargets = new ArrayList<>();
            for (UUID u : src.targets) {
                Player p = Bukkit.getPlayer(u);
                if (p != null && p.isOnline())
                    liveTargets.add(p);
            }
            if (!liveTargets.isEmpty())
                setTarget(newName, liveTargets);
        }
        return null;
    }

    /**
     * Moves the record to the new key in bots and entityToBotKey, renames the entity, rebuilds the
     * GUI, updates group lists and re-disguises. The old name is taken off the invisibility team,
     * and lastInvis is reset so the sync task adds the new name on its next pass.
     */
    public String renameBot(String oldName, String newName) {
        String oldKey = oldName.toLowerCase();
        BotRecord rec = bots.get(oldKey);
        if (rec == null)
            return "No bot named '" + oldName + "'.";
        if (bots.containsKey(newName.toLowerCase()))
            return "A bot named '" + newName + "' already exists.";

        bots.remove(oldKey);
        try {
            org.bukkit.scoreboard.Team t = Bukkit.getScoreboardManager().getMainScoreboard()
                    .getTeam("fightbot_invis");
            if (t != null)
                t.removeEntry(rec.name);
        } catch (Throwable ignored) {
        }
        rec.name = newName;
        bots.put(newName.toLowerCase(), rec);
        entityToBotKey.put(rec.zombie.getUniqueId(), newName.toLowerCase());

        if (rec.zombie.isValid())
            rec.zombie.setCustomName(ChatColor.WHITE + newName);
        rec.lastInvis = null;

        {
            // A new inventory is built because an inventory's title cannot change. Items move over
            // by reference, not as copies.
            Inventory newGui = Bukkit.createInventory(null, 45,
                    ChatColor.WHITE + newName + ChatColor.GRAY + " Equipment");
            for (int i = 0; i < 45; i++)
                newGui.setItem(i, rec.gui.getItem(i));
            rec.gui = newGui;
        }

        // An open-GUI entry under the old key is dropped, so closing that old inventory writes
        // nothing back.
        openGuis.values().remove(oldKey);

        for (List<String> keys : groups.values()) {
            // The new key is appended, so the bot moves to the end of each group list it was in.
            if (keys.remove(oldKey))
                keys.add(newName.toLowerCase());
        }

        // Re-disguising can reset the visible equipment, so keep copies to restore afterwards
        EntityEquipment eq = rec.zombie.getEquipment();
        ItemStack hd = null, cp = null, lg = null, bt = null, off = null, main = null;
        if (eq != null) {
            hd = cloneItem(eq.getHelmet());
            cp = cloneItem(eq.getChestplate());
            lg = cloneItem(eq.getLeggings());
            bt = cloneItem(eq.getBoots());
            off = cloneItem(eq.getItemInOffHand());
            main = cloneItem(eq.getItemInMainHand());
        }

        try {
            DisguiseAPI.undisguiseToAll(rec.zombie);
            PlayerDisguise disguise = new PlayerDisguise(newName);
            try {
                disguise.setNameVisible(true);
            } catch (Throwable ignored) {
            }
            try {
                disguise.setDisplayedInTab(true);
            } catch (Throwable ignored) {
            }
            try {
                disguise.setReplaceSounds(true);
            } catch (Throwable ignored) {
            }
            DisguiseAPI.disguiseToAll(rec.zombie, disguise);
        } catch (Throwable ignored) {
        }

        if (eq != null) {
            eq.setHelmet(hd);
            eq.setChestplate(cp);
            eq.setLeggings(lg);
            eq.setBoots(bt);
            eq.setItemInOffHand(off);
            eq.setItemInMainHand(main);
        }
        return null;
    }

    /**
     * Returns null on success or an error if the lowercased name is taken. New groups start empty.
     */
    public String createGroup(String name) {
        String key = name.toLowerCase();
        if (groups.containsKey(key))
            return "Group '" + name + "' already exists.";
        groups.put(key, new ArrayList<>());
        return null;
    }

    /**
     * Stores the lowercased bot key and ignores duplicates within one group; the same bot can
     * belong to several groups.
     */
    public String addToGroup(String botName, String groupName) {
        if (!bots.containsKey(botName.toLowerCase()))
            return "No bot '" + botName + "'.";
        String key = groupName.toLowerCase();
        if (!groups.containsKey(key))
            return "No group '" + groupName + "'.";
        if (!groups.get(key).contains(botName.toLowerCase()))
            groups.get(key).add(botName.toLowerCase());
        return null;
    }

    /**
     * Removing a bot that is not a member still succeeds; only an unknown group is an error.
     */
    public String removeFromGroup(String botName, String groupName) {
        String key = groupName.toLowerCase();
        if (!groups.containsKey(key))
            return "No group '" + groupName + "'.";
        groups.get(key).remove(botName.toLowerCase());
        return null;
    }

    /**
     * The member list object moves to the new key. In the LinkedHashMap the renamed group goes to
     * the end, which changes findBotGroup's search order.
     */
    public String renameGroup(String oldName, String newName) {
        String oldKey = oldName.toLowerCase();
        if (!groups.containsKey(oldKey))
            return "No group '" + oldName + "'.";
        if (groups.containsKey(newName.toLowerCase()))
            return "Group '" + newName + "' already exists.";
        groups.put(newName.toLowerCase(), groups.remove(oldKey));
        return null;
    }

    /**
     * Only the group entry is removed; its bots keep running.
     */
    public boolean deleteGroup(String name) {
        return groups.remove(name.toLowerCase()) != null;
    }

    /**
     * Returns the live map, so callers can change groups directly.
     */
    public Map<String, List<String>> getGroups() {
        return groups;
    }

    public boolean groupExists(String name) {
        return groups.containsKey(name.toLowerCase());
    }

    /**
     * Translates keys to display names and leaves out keys whose bot no longer exists. Returns an
     * empty immutable list for an unknown group.
     */
    public List<String> getGroupMembers(String name) {
        List<String> keys = groups.get(name.toLowerCase());
        if (keys == null)
            return List.of();
        List<String> result = new ArrayList<>();
        for (String k : keys) {
            BotRecord r = bots.get(k);
            if (r != null)
                result.add(r.name);
        }
        return result;
    }

    /**
     * First group in insertion order whose list contains the key, or null.
     */
    private String findBotGroup(String botKey) {
        for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
            if (entry.getValue().contains(botKey))
                return entry.getKey();
        }
        return null;
    }

    /**
     * AI on with no target lets vanilla wandering take over. The roaming flag makes onBotDamaged
     * turn a hit from a player into a fight.
     */
    public String roamBot(String name) {
        BotRecord rec = bots.get(name.toLowerCase());
        if (rec == null)
            return "No bot named '" + name + "'.";
        if (!rec.zombie.isValid() || rec.zombie.isDead()) {
            cleanup(name.toLowerCase());
            return "Bot '" + name + "' is gone.";
        }
        cancelRetarget(rec);
        stopPatrol(name);
        rec.targets.clear();
        rec.healing = false;
        rec.roaming = true;

        rec.zombie.setAI(true);
        rec.zombie.setTarget(null);
        return null;
    }

    /**
     * Copies the keys because roamBot can remove dead bots.
     */
    public int roamAll() {
        int c = 0;
        for (String key : new ArrayList<>(bots.keySet()))
            if (roamBot(bots.get(key).name) == null)
                c++;
        return c;
    }

    /**
     * Returns -1 for an unknown group so callers can tell it apart from a group with no live bots
     * (0).
     */
    public int roamGroup(String groupName) {
        List<String> keys = groups.get(groupName.toLowerCase());
        if (keys == null)
            return -1;
        int c = 0;
        for (String key : new ArrayList<>(keys)) {
            BotRecord rec = bots.get(key);
            if (rec != null && roamBot(rec.name) == null)
                c++;
        }
        return c;
    }

    /**
     * Called from onBotDamaged. setTarget restarts the fight task with the attacker as the only
     * target.
     */
    public void onRoamingBotHit(BotRecord rec, Player attacker) {

        rec.roaming = false;
        setTarget(rec.name, List.of(attacker));

        // Roaming members of the same group join the fight
        String g = findBotGroup(rec.name.toLowerCase());
        if (g != null) {
            List<String> groupKeys = groups.get(g);
            if (groupKeys != null) {
                for (String key : new ArrayList<>(groupKeys)) {
                    if (key.equals(rec.name.toLowerCase()))
                        continue;
                    BotRecord other = bots.get(key);
                    if (other != null && other.roaming) {
                        other.roaming = false;
                        setTarget(other.name, List.of(attacker));
                    }
                }
            }
        }
    }

    /**
     * The location is cloned so later changes to the caller's object do not move the point. Points
     * added during a patrol join the cycle, since the index wraps by the list size.
     */
    public String addPatrolPoint(String name, Location loc) {
        BotRecord rec = bots.get(name.toLowerCase());
        if (rec == null)
            return "No bot named '" + name + "'.";
        rec.patrolPoints.add(loc.clone());
        return null;
    }

    public String clearPatrolPoints(String name) {
        BotRecord rec = bots.get(name.toLowerCase());
        if (rec == null)
            return "No bot named '" + name + "'.";
        stopPatrol(name);
        rec.patrolPoints.clear();
        return null;
    }

    /**
     * Every 10 ticks the bot moves 0.3 toward the current point, keeping its vertical speed, and
     * faces it. Within 1.5 blocks it moves on to the next point, wrapping to the first. Points in
     * another world stall the patrol without advancing.
     */
    public String startPatrol(String name) {
        BotRecord rec = bots.get(name.toLowerCase());
        if (rec == null)
            return "No bot named '" + name + "'.";
        if (rec.patrolPoints.isEmpty())
            return "No patrol points set for '" + name + "'. Use /fightbot patrol add <bot> first.";

        if (rec.patrolling)
            stopPatrol(name);
        rec.patrolling = true;
        rec.patrolIndex = 0;

        cancelRetarget(rec);
        rec.targets.clear();
        rec.roaming = false;
        rec.zombie.setAI(true);
        rec.zombie.setTarget(null);

        rec.patrolTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The task stops itself once the bot is gone or patrolling has been cleared.
            if (!rec.zombie.isValid() || rec.zombie.isDead() || !rec.patrolling) {
                stopPatrol(name);
                return;
            }
            if (rec.patrolPoints.isEmpty())
                return;
            Location target = rec.patrolPoints.get(rec.patrolIndex);
            Location botLoc = rec.zombie.getLocation();

            if (target.getWorld() == null || !target.getWorld().equals(botLoc.getWorld()))
                return;
            if (botLoc.distance(target) <= 1.5) {
                rec.patrolIndex = (rec.patrolIndex + 1) % rec.patrolPoints.size();
            } else {
                org.bukkit.util.Vector dir = target.toVector()
                        .subtract(botLoc.toVector()).normalize().multiply(0.3);
                rec.zombie.setVelocity(new org.bukkit.util.Vector(
                        dir.getX(), rec.zombie.getVelocity().getY(), dir.getZ()));
                try {
                    rec.zombie.lookAt(target);
                } catch (Throwable ignored) {
                }
            }
        }, 0L, 10L);
        return null;
    }

    /**
     * Returns true if a patrol flag or task was active. Safe to call repeatedly, because the task
     * reference is cleared after cancelling.
     */
    public boolean stopPatrol(String name) {
        BotRecord rec = bots.get(name.toLowerCase());
        if (rec == null)
            return false;
        boolean was = rec.patrolling || rec.patrolTask != null;
        rec.patrolling = false;
        if (rec.patrolTask != null) {
            rec.patrolTask.cancel();
            rec.patrolTask = null;
        }
        return was;
    }

    /**
     * Returns the live list, or an empty immutable list for an unknown bot.
     */
    public List<Location> getPatrolPoints(String name) {
        BotRecord rec = bots.get(name.toLowerCase());
        return rec != null ? rec.patrolPoints : List.of();
    }

    /**
     * Returns null on success or an error message; the fight, roam or patrol state is left as it
     * was.
     */
    public String teleportBot(String name, Location loc) {
        BotRecord rec = bots.get(name.toLowerCase());
        if (rec == null)
            return "No bot named '" + name + "'.";
        if (!rec.zombie.isValid() || rec.zombie.isDead())
            return "Bot '" + name + "' is gone.";
        rec.zombie.teleport(loc);
        return null;
    }

    /**
     * Counts only bots that are valid and alive.
     */
    public int teleportAllBots(Location loc) {
        int c = 0;
        for (BotRecord rec : bots.values()) {
            if (!rec.zombie.isValid() || rec.zombie.isDead())
                continue;
            rec.zombie.teleport(loc);
            c++;
        }
        return c;
    }

    /**
     * -1 means the group does not exist; dead or missing members are skipped and not counted.
     */
    public int teleportGroupBots(String groupName, Location loc) {
        List<String> keys = groups.get(groupName.toLowerCase());
        if (keys == null)
            return -1;
        int c = 0;
        for (String key : new ArrayList<>(keys)) {
            BotRecord rec = bots.get(key);
            if (rec == null || !rec.zombie.isValid() || rec.zombie.isDead())
                continue;
            rec.zombie.teleport(loc);
            c++;
        }
        return c;
    }

    /**
     * At HIGHEST priority this runs after lower-priority handlers, so bots never catch fire,
     * including from daylight.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCombust(EntityCombustEvent e) {
        if (entityToBotKey.containsKey(e.getEntity().getUniqueId()))
            e.setCancelled(true);
    }

    /**
     * Only fire, fire tick, lava and hot floor damage are cancelled for bots; every other cause
     * reaches the bot.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamage(EntityDamageEvent e) {
        if (!entityToBotKey.containsKey(e.getEntity().getUniqueId()))
            return;
        EntityDamageEvent.DamageCause c = e.getCause();
        if (c == EntityDamageEvent.DamageCause.FIRE
                || c == EntityDamageEvent.DamageCause.FIRE_TICK
                || c == EntityDamageEvent.DamageCause.LAVA
                || c == EntityDamageEvent.DamageCause.HOT_FLOOR) {
            e.setCancelled(true);
        }
    }

    /**
     * Every right-click on a bot is cancelled so no vanilla interaction happens, but only players
     * in creative mode get the equipment GUI.
     */
    @EventHandler
    public void onInteract(PlayerInteractEntityEvent e) {
        String key = entityToBotKey.get(e.getRightClicked().getUniqueId());
        if (key == null)
            return;
        e.setCancelled(true);
        if (e.getPlayer().getGameMode() != GameMode.CREATIVE)
            return;
        BotRecord rec = bots.get(key);
        if (rec != null)
            openGui(e.getPlayer(), rec);
    }

    /**
     * The entry is removed before applying, so each close writes back at most once. Only slots 0-5
     * are applied to equipment.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p))
            return;
        String key = openGuis.remove(p.getUniqueId());
        if (key == null)
            return;
        BotRecord rec = bots.get(key);
        if (rec == null || !rec.zombie.isValid())
            return;
        applyGui(rec);
        p.sendMessage(PREFIX + ChatColor.GREEN + rec.name + "'s equipment saved!");
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBotPotionEffect(EntityPotionEffectEvent e) {
        if (!(e.getEntity() instanceof Zombie z)) {
            return;
        }
        if (!entityToBotKey.containsKey(z.getUniqueId())) {
            return;
        }
        if (e.getAction() != EntityPotionEffectEvent.Action.ADDED
                && e.getAction() != EntityPotionEffectEvent.Action.CHANGED) {
            return;
        }
        PotionEffect newEff = e.getNewEffect();
        PotionEffect oldEff = e.getOldEffect();
        if (newEff == null || oldEff == null) {
            return;
        }

        // Never let a weaker effect replace a stronger one
        if (oldEff.getAmplifier() > newEff.getAmplifier()) {
            e.setCancelled(true);
        }
    }

    /**
     * MONITOR priority plus the cancelled check means this only acts when the totem really fires.
     * totemDelay, at least 1 tick, stops ensureOffhand from putting in another totem until the
     * delayed task clears it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onResurrect(org.bukkit.event.entity.EntityResurrectEvent e) {
        if (e.isCancelled()) {
            return;
        }
        if (!(e.getEntity() instanceof Zombie z)) {
            return;
        }
        String key = entityToBotKey.get(z.getUniqueId());
        if (key == null) {
            return;
        }
        BotRecord rec = bots.get(key);
        if (rec == null) {
            return;
        }

        z.getWorld().playSound(z.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);

        int delay = Math.max(1, plugin.autoTotemDelay);
        rec.totemDelay = delay;
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            rec.totemDelay = 0;
            if (!rec.zombie.isValid()) {
                return;
            }
            ensureOffhand(rec);
        }, delay);
    }

    /**
     * At HIGHEST priority the crit multiplies the damage after lower-priority handlers. A
     * critChance of 0.2 gives about 20% of hits, and 6 damage becomes 9.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBotHitPlayer(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Zombie z)) {
            return;
        }
        if (!entityToBotKey.containsKey(z.getUniqueId())) {
            return;
        }
        if (!(e.getEntity() instanceof Player p)) {
            return;
        }
        if (rng.nextDouble() < plugin.critChance) {

            e.setDamage(e.getDamage() * 1.5);

            p.getWorld().spawnParticle(Particle.CRIT, p.getLocation().add(0, 1, 0), 8, 0.3, 0.3, 0.3, 0.1);
            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.0f);
        }
    }

    /**
     * Finds the player behind the hit, either directly or as the shooter of a projectile; it stays
     * null for other damagers. Roaming bots turn into fighters, then a shield in the offhand may
     * block the hit, then projectiles trigger a sidestep.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBotDamaged(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Zombie z))
            return;
        String key = entityToBotKey.get(z.getUniqueId());
        if (key == null)
            return;
        BotRecord rec = bots.get(key);
        if (rec == null)
            return;

        Player attacker = null;
        if (e.getDamager() instanceof Player pl)
            attacker = pl;
        else if (e.getDamager() instanceof org.bukkit.entity.Projectile proj
                && proj.getShooter() instanceof Player shooter)
            attacker = shooter;

        if (rec.roaming && attacker != null) {
            onRoamingBotHit(rec, attacker);
        }

        EntityEquipment eq = z.getEquipment();
        ItemStack off = eq != null ? eq.getItemInOffHand() : null;
        boolean shield = (!rec.eating && off != null && off.getType() == Material.SHIELD);

        if (shield && rec.shieldDisabled <= 0) {
            boolean bigHit = false, isAxe = false;
            if (attacker != null && attacker.getEquipment() != null) {
                ItemStack weapon = attacker.getEquipment().getItemInMainHand();
                if (weapon != null && weapon.getType() != null) {
                    Material wm = weapon.getType();
                    // MACE is looked up by name; a null result only means no mace bonus applies.
                    Material maceMat = Material.getMaterial("MACE");
                    bigHit = (maceMat != null && wm == maceMat && attacker.getFallDistance() > 1f);
                    isAxe = wm.name().endsWith("_AXE");
                }
            }

            // Block chance is 35%, 70% for a mace hit after the attacker fell more than 1 block,
            // and certain when the shield is already raised.
            boolean block = rec.shieldRaised || (rng.nextDouble() < (bigHit ? 0.7 : 0.35));
            if (block) {
                if (!rec.shieldRaised) {
                    rec.shieldRaised = true;
                    setOffhandRaised(rec, true);

                    // A shield raised in reaction to a hit comes down after 15 ticks, with a
                    // cooldown of at least 30 ticks.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (rec.shieldRaised) {
                            rec.shieldRaised = false;
                            setOffhandRaised(rec, false);
                            rec.shieldCooldown = Math.max(rec.shieldCooldown, 30);
                        }
                    }, 15L);
                }
                // A blocked hit is cancelled entirely. The bot is pushed 0.15 directly away from
                // the attacker and keeps its vertical speed.
                e.setCancelled(true);
                z.getWorld().playSound(z.getLocation(), Sound.ITEM_SHIELD_BLOCK, 1.0f, 1.0f);

                org.bukkit.util.Vector vel = z.getVelocity();
                if (attacker != null) {
                    Location pl = attacker.getLocation(), zl = z.getLocation();
                    double bx = zl.getX() - pl.getX(), bz = zl.getZ() - pl.getZ();
                    double len = Math.max(Math.sqrt(bx * bx + bz * bz), 0.01);
                    z.setVelocity(new org.bukkit.util.Vector(bx / len * 0.15, vel.getY(), bz / len * 0.15));
                }
                if (isAxe) {

                    // An axe disables the shield for 100 ticks, which the 10-tick timer counts
                    // down.
                    rec.shieldDisabled = 100;
                    rec.shieldRaised = false;
                    setOffhandRaised(rec, false);
                    z.getWorld().playSound(z.getLocation(), Sound.ITEM_SHIELD_BREAK, 0.8f, 1.0f);
                }
                return;
            }
        }

        // Sidestep incoming projectiles
        if (e.getDamager() instanceof org.bukkit.entity.Projectile && rec.dodgeCooldown <= 0) {
            org.bukkit.util.Vector vel = e.getDamager().getVelocity();
            // The dodge is perpendicular to the projectile's horizontal path with a 0.2 lift,
            // scaled to length 0.6. Which side is picked at random, and the bot cannot dodge again
            // for 40 ticks.
            org.bukkit.util.Vector perp = new org.bukkit.util.Vector(-vel.getZ(), 0.2, vel.getX())
                    .normalize().multiply(0.6);
            if (rng.nextBoolean())
                perp = perp.multiply(-1);
            z.setVelocity(perp);
            rec.dodgeCooldown = 40;
        }

        // Plays only for hits that were not blocked, since a block returns earlier.
        z.getWorld().playSound(z.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 1.0f);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(EntityDeathEvent e) {
        if (!(e.getEntity() instanceof Zombie z))
            return;
        String key = entityToBotKey.get(z.getUniqueId());
        if (key == null)
            return;
        // The patrol is stopped while the bot is still in bots. Then it is removed from both maps,
        // so later events for this entity are ignored.
        stopPatrol(key);
        BotRecord rec = bots.remove(key);
        entityToBotKey.remove(z.getUniqueId());
        if (rec == null)
            return;
        cancelRetarget(rec);
        try {
            org.bukkit.scoreboard.Team t = Bukkit.getScoreboardManager().getMainScoreboard()
                    .getTeam("fightbot_invis");
            if (t != null) {
                t.removeEntry(z.getUniqueId().toString());
                t.removeEntry(rec.name);
            }
        } catch (Throwable ignored) {
        }

        e.getDrops().removeIf(it -> it.getType() == Material.ROTTEN_FLESH
                || it.getType() == Material.ZOMBIE_HEAD);
        e.setDroppedExp(0);

        if (rec.savedMainHand != null && rec.savedMainHand.getType() != Material.AIR)
            z.getLocation().getWorld().dropItemNaturally(z.getLocation(), rec.savedMainHand);
        // Each storage stack is dropped separately; the record is discarded, so the inventory
        // itself is not cleared.
        for (int i = 6; i < 45; i++) {
            ItemStack it = rec.gui.getItem(i);
            if (it != null && it.getType() != Material.AIR)
                z.getLocation().getWorld().dropItemNaturally(z.getLocation(), it);
        }

        z.getWorld().playSound(z.getLocation(), Sound.ENTITY_PLAYER_DEATH, 1.0f, 1.0f);

        Player killer = z.getKiller();
        String killerName = killer != null ? killer.getName() : "the environment";
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(ChatColor.WHITE + rec.name + " was killed by " + killerName);
            Bukkit.getScheduler().runTaskLater(plugin,
                    () -> p.sendMessage(ChatColor.YELLOW + rec.name + " left the game"), 10L);
        }

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers())
                p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 1.0f);
        }, 12L);
    }

    /**
     * Blocks rotten flesh and zombie heads dropped outside of death; other items a bot drops go
     * through.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrop(EntityDropItemEvent e) {
        if (!(e.getEntity() instanceof Zombie z))
            return;
        if (!entityToBotKey.containsKey(z.getUniqueId()))
            return;
        Material m = e.getItemDrop().getItemStack().getType();
        if (m == Material.ROTTEN_FLESH || m == Material.ZOMBIE_HEAD)
            e.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        bots.values().forEach(rec -> {
            // A bot fighting other players keeps going. One that this quit leaves with no targets
            // and that is not roaming or patrolling is stopped and goes idle. A bot fighting
            // other bots has no player targets, so it keeps going.
            if (rec.targets.remove(uuid) && rec.targets.isEmpty() && !rec.roaming && !rec.patrolling
                    && rec.zombie.isValid()) {
                cancelRetarget(rec);
                rec.zombie.setTarget(null);
                rec.zombie.setAI(false);
                rec.healing = false;
            }
        });
    }

    /**
     * getValue includes attribute modifiers, so buffs to max health move the healing thresholds.
     */
    private double getMaxHp(BotRecord rec) {
        AttributeInstance attr = rec.zombie.getAttribute(Attribute.MAX_HEALTH);
        return attr != null ? attr.getValue() : MAX_HEALTH;
    }

    /**
     * Safe to call when no task is running.
     */
    private void cancelRetarget(BotRecord rec) {
        if (rec.retargetTask != null) {
            rec.retargetTask.cancel();
            rec.retargetTask = null;
        }
    }

    /**
     * Drops the record and the reverse mapping and stops its tasks, but does not touch the entity,
     * disguise, team entries or open GUIs; it is used when the zombie is already gone.
     */
    private void cleanup(String key) {
        stopPatrol(key);
        BotRecord rec = bots.remove(key);
        if (rec != null) {
            cancelRetarget(rec);
            entityToBotKey.remove(rec.zombie.getUniqueId());
        }
    }

    /**
     * Air becomes null so the inventory or equipment slot is empty.
     */
    private ItemStack nvl(ItemStack item) {
        return (item == null || item.getType() == Material.AIR) ? null : item;
    }

    /**
     * Returns an independent copy, with air turned into null.
     */
    private ItemStack cloneItem(ItemStack item) {
        return (item == null || item.getType() == Material.AIR) ? null : item.clone();
    }
}
