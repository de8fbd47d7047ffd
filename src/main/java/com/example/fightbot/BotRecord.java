/*
 * Holds the mutable state of one bot: the Zombie it drives, its GUI inventory, target and patrol
 * lists, scheduled tasks, and counters and flags grouped by combat behaviour. Every field is
 * public and the constructor sets only name, zombie and gui, so any code holding the record reads
 * and changes the rest directly.
 */
package com.example.fightbot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class BotRecord {
    public String name;
    /**
     * Final, so the record stays bound to one entity while name and gui can be replaced.
     */
    public final Zombie zombie;
    public Inventory gui;

    // Combat targets
    public final List<UUID> targets = new ArrayList<>();
    /**
     * Index into targets, starting at its first entry.
     */
    public int currentTargetIndex = 0;
    public BukkitTask retargetTask;

    public boolean healing = false;
    public boolean roaming = false;

    // Base combat
    public int sprintCooldown = 0;
    public int dodgeCooldown = 0;
    public int surroundAngle = 0;

    // Combo
    public int comboCount = 0;

    // ── W-Tap ──
    public int wtapCooldown = 0;
    public boolean wtapPhase = false;

    // ── Weapon switch / strafing ──
    public int switchCooldown = 0;
    public int strafeDir = 1;

    // ── Shield ──
    public int shieldCooldown = 0;
    public int shieldDisabled = 0;

    // ── Eating ──
    public int eatCooldown = 0;
    public boolean eating = false;
    public ItemStack savedMainHand = null;

    // ── Totem delay ──
    public int totemDelay = 0;

    public boolean shieldRaised = false;

    /**
     * Boxed so it can stay null until a value is first stored, a third state the primitive flags
     * here cannot hold.
     */
    public Boolean lastInvis = null;

    // ── Anti-stuck ──
    public Location lastLocation = null;
    public int stuckTicks = 0;

    // ── Patrol ──
    public final List<Location> patrolPoints = new ArrayList<>();
    /**
     * Index into patrolPoints, starting at the first point.
     */
    public int patrolIndex = 0;
    public boolean patrolling = false;
    public BukkitTask patrolTask = null;

    public BotRecord(String name, Zombie zombie, Inventory gui) {
        this.name = name;
        this.zombie = zombie;
        this.gui = gui;
    }
}
