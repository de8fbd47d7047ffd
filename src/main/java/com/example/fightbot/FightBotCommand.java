/*
 * Turns /fightbot input into calls on a FightBotManager and reports each outcome to the sender,
 * green for success and red for errors, both after FightBotManager.PREFIX. onCommand lowercases
 * the first word and dispatches to one handler per sub-command. Each handler checks the word count
 * with need, then reads the manager's answer through reply (an error String or null), through
 * count (a negative number for a missing group), or as a plain boolean or count. USAGE is the one
 * table behind the help list, the usage errors and the first-word completions, so a new form needs
 * a line there as well as a case in onCommand. Forms that act at the sender's place first get a
 * Player through player.
 */
package com.example.fightbot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /fightbot and its tab completion. A manager method that returns a String gives an error message,
 * or null on success.
 */
public class FightBotCommand implements CommandExecutor, TabCompleter {

    /**
     * One line per form. The first word is the sub-command, so a form's usage is found by it.
     */
    private static final List<String> USAGE = List.of(
            "spawn [name|count]",
            "list",
            "remove <bot|all>",
            "target <bot|all> <player>...",
            "target group <group>[,<group>...] <player>...",
            "group create|delete <group>",
            "group add|remove <group> <bot>",
            "group rename <group> <newName>",
            "group list [group]",
            "group fight <groupA> <groupB>",
            "stop <bot>",
            "clone <bot> <newName>",
            "rename <bot> <newName>",
            "roam <bot|all>",
            "roam group <group>",
            "patrol add|start|stop|clear|list <bot>",
            "tp <bot|all>",
            "tp group <group>");
    /**
     * First word of each usage line, with duplicates dropped in first-seen order: the 18 lines
     * give 11 sub-commands, and target, group, roam and tp each appear once.
     */
    private static final List<String> SUBCOMMANDS = USAGE.stream().map(u -> u.split(" ")[0]).distinct().toList();
    /**
     * Offered as the second word after group; kept in step with the actions handled in group() and
     * with the group lines of USAGE.
     */
    private static final List<String> GROUP_ACTIONS = List.of("create", "delete", "add", "remove", "rename", "list",
            "fight");
    /**
     * Offered as the second word after patrol; the patrol switch handles these five and sends
     * anything else to the usage line.
     */
    private static final List<String> PATROL_ACTIONS = List.of("add", "start", "stop", "clear", "list");

    /**
     * All bot, group and patrol state lives in the manager; this class only asks it and formats
     * the answer.
     */
    private final FightBotManager manager;

    public FightBotCommand(FightBotManager manager) {
        this.manager = manager;
    }

    /**
     * Always returns true, so Bukkit never adds its own usage text; every error, including a wrong
     * word count, is reported here as a sent message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments sub is empty and, like any unknown word, falls through to the full
        // help list.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        switch (sub) {
            case "spawn" -> spawn(sender, args);
            case "list" -> list(sender);
            case "remove" -> remove(sender, args);
            case "target" -> target(sender, args);
            case "group" -> group(sender, args);
            case "stop" -> stop(sender, args);
            case "clone" -> {
                // Clone and rename both need the source bot and a new name; the manager returns
                // null on success.
                if (need(sender, args, 3))
                    reply(sender, manager.cloneBot(args[1], args[2]), "Cloned " + args[1] + " as " + args[2] + ".");
            }
            case "rename" -> {
                if (need(sender, args, 3))
                    reply(sender, manager.renameBot(args[1], args[2]), "Renamed " + args[1] + " to " + args[2] + ".");
            }
            case "roam" -> roam(sender, args);
            case "patrol" -> patrol(sender, args);
            case "tp" -> teleport(sender, args);
            // A header plus one line per USAGE entry, 19 messages in all.
            default -> {
                sender.sendMessage(FightBotManager.PREFIX + ChatColor.YELLOW + "Commands:");
                for (String u : USAGE)
                    sender.sendMessage(ChatColor.GRAY + "/fightbot " + u);
            }
        }
        return true;
    }

    /**
     * With no word a random name is used. A word that parses as an int is a count and anything
     * else is a name, so a word such as 12 always means twelve bots, never a bot named 12.
     */
    private void spawn(CommandSender sender, String[] args) {
        // The player check comes first, so the console gets the player-only error for every spawn
        // form, whatever the argument.
        Player p = player(sender);
        if (p == null)
            return;
        if (args.length < 2) {
            String name = manager.randomName();
            reply(sender, manager.spawnBot(name, p.getLocation()), "Spawned " + name + ".");
            return;
        }
        int count;
        try {
            count = Integer.parseInt(args[1]);
        } catch (NumberFormatException notCount) {
            reply(sender, manager.spawnBot(args[1], p.getLocation()), "Spawned " + args[1] + ".");
            return;
        }
        // A number is a count: each bot gets a random name and the next place on the spiral.
        int spawned = 0;
        // Index i picks the spiral place. A zero or negative count skips the loop and reports 0
        // bots. A spawn that returns an error is not shown and only lowers the count: three tries
        // with one failure report 2.
        for (int i = 0; i < count; i++)
            if (manager.spawnBot(manager.randomName(), p.getLocation(), i) == null)
                spawned++;
        ok(sender, "Spawned " + spawned + " bots.");
    }

    private void list(CommandSender sender) {
        // Names are shown in the order the manager returns them; nothing is sorted here.
        List<String> names = manager.getBotNames();
        if (names.isEmpty())
            ok(sender, "No bots.");
        else
            ok(sender, "Bots (" + names.size() + "): " + String.join(", ", names));
    }

    private void remove(CommandSender sender, String[] args) {
        if (!need(sender, args, 2))
            return;
        // all, in any case, is checked before any bot name is looked up.
        if (args[1].equalsIgnoreCase("all")) {
            // Counted before removeAll, after which there are no bots left to count.
            int n = manager.getBotNames().size();
            manager.removeAll();
            ok(sender, "Removed " + n + " bots.");
        } else if (manager.removeBot(args[1])) {
            ok(sender, "Removed " + args[1] + ".");
        } else {
            error(sender, "No bot named '" + args[1] + "'.");
        }
    }

    /**
     * The group form, target group <groups> <player>..., needs 4 words; the bot and all forms need
     * 3. At least one player word must be typed, but it may match nobody.
     */
    private void target(CommandSender sender, String[] args) {
        boolean group = args.length > 1 && args[1].equalsIgnoreCase("group");
        if (!need(sender, args, group ? 4 : 3))
            return;
        // Names that match no online player are left out.
        List<Player> targets = new ArrayList<>();
        // Player words start after the bot or all word, or after the group list: target Bob Alex
        // Nobody gives Alex and Nobody.
        for (String n : Arrays.copyOfRange(args, group ? 3 : 2, args.length)) {
            Player p = Bukkit.getPlayerExact(n);
            if (p != null)
                targets.add(p);
        }
        // Built from the matched players, so names appear as the server has them and unmatched
        // words are absent; with no match the string is empty.
        String names = String.join(", ", targets.stream().map(Player::getName).toList());
        // The comma list is split as typed, so red,nope gives red and nope. The count the manager
        // returns is shown as it is, even when the player list is empty.
        if (group)
            ok(sender, manager.setTargetGroups(Arrays.asList(args[2].split(",")), targets) + " bots now fight "
                    + names + ".");
        else if (args[1].equalsIgnoreCase("all"))
            ok(sender, manager.setTargetAll(targets) + " bots now fight " + names + ".");
        else
            reply(sender, manager.setTarget(args[1], targets), args[1] + " now fights " + names + ".");
    }

    /**
     * Each action's required word count is looked up first. An unknown or missing action gets
     * Integer.MAX_VALUE, so need fails and prints all five group usage lines.
     */
    private void group(CommandSender sender, String[] args) {
        String action = args.length > 1 ? args[1].toLowerCase() : "";
        int needed = switch (action) {
            case "list" -> 2;
            case "create", "delete" -> 3;
            case "add", "remove", "rename", "fight" -> 4;
            default -> Integer.MAX_VALUE;
        };
        if (!need(sender, args, needed))
            return;
        // Only known actions get this far, so the default branch below serves list alone.
        switch (action) {
            // Any error the manager returns, such as a clash with an existing group, is shown as
            // it comes.
            case "create" -> reply(sender, manager.createGroup(args[2]), "Group " + args[2] + " created.");
            case "delete" -> {
                if (manager.deleteGroup(args[2]))
                    ok(sender, "Group " + args[2] + " deleted.");
                else
                    error(sender, "No group '" + args[2] + "'.");
            }
            // The manager takes the bot (args[3]) before the group (args[2]), the reverse of the
            // typed order.
            case "add" -> reply(sender, manager.addToGroup(args[3], args[2]),
                    "Added " + args[3] + " to group " + args[2] + ".");
            case "remove" -> reply(sender, manager.removeFromGroup(args[3], args[2]),
                    "Removed " + args[3] + " from group " + args[2] + ".");
            // Old name, then new name, in the typed order.
            case "rename" -> reply(sender, manager.renameGroup(args[2], args[3]),
                    "Group " + args[2] + " renamed to " + args[3] + ".");
            case "fight" -> {
                // Both groups are checked in typed order before anything changes; the first
                // missing one is reported and setGroupVsGroup is not called.
                for (String g : List.of(args[2], args[3])) {
                    if (!manager.groupExists(g)) {
                        error(sender, "No group '" + g + "'.");
                        return;
                    }
                }
                // The returned number of bots is only shown: one bot in each group gives 2.
                int bots = manager.setGroupVsGroup(args[2], args[3]);
                ok(sender, "Group " + args[2] + " and group " + args[3] + " now fight (" + bots + " bots).");
            }
            default -> {
                // A named group lists its members joined by commas; an empty group prints its name
                // and a colon with nothing after.
                if (args.length > 2) {
                    if (manager.groupExists(args[2]))
                        ok(sender, "Group " + args[2] + ": " + String.join(", ", manager.getGroupMembers(args[2])));
                    else
                        error(sender, "No group '" + args[2] + "'.");
                } else if (manager.getGroups().isEmpty()) {
                    ok(sender, "No groups.");
                } else {
                    // Each entry is the group name with its member count, such as blue (1).
                    List<String> lines = new ArrayList<>();
                    for (String g : manager.getGroups().keySet())
                        lines.add(g + " (" + manager.getGroupMembers(g).size() + ")");
                    ok(sender, "Groups: " + String.join(", ", lines));
                }
            }
        }
    }

    /**
     * stopFighting's false means no bot by that name.
     */
    private void stop(CommandSender sender, String[] args) {
        if (!need(sender, args, 2))
            return;
        if (manager.stopFighting(args[1]))
            ok(sender, args[1] + " stopped.");
        else
            error(sender, "No bot named '" + args[1] + "'.");
    }

    /**
     * roam group <group> needs 3 words and roam <bot|all> needs 2; all, in any case, is checked
     * before bot names.
     */
    private void roam(CommandSender sender, String[] args) {
        boolean group = args.length > 1 && args[1].equalsIgnoreCase("group");
        if (!need(sender, args, group ? 3 : 2))
            return;
        // roamGroup returns -1 for a missing group, which count turns into an error; an existing
        // empty group reports 0 bots roaming.
        if (group)
            count(sender, manager.roamGroup(args[2]), args[2], " bots roaming.");
        else if (args[1].equalsIgnoreCase("all"))
            ok(sender, manager.roamAll() + " bots roaming.");
        else
            reply(sender, manager.roamBot(args[1]), args[1] + " is roaming.");
    }

    /**
     * Every action needs the action word and a bot, 3 words in all; the bot is always args[2].
     */
    private void patrol(CommandSender sender, String[] args) {
        if (!need(sender, args, 3))
            return;
        String bot = args[2];
        switch (args[1].toLowerCase()) {
            case "add" -> {
                // Only add uses a place, the sender's position, so only add requires a player.
                Player p = player(sender);
                // The success text is built after addPatrolPoint has run, because Java evaluates
                // arguments left to right, so the first point reads Patrol point 1.
                if (p != null)
                    reply(sender, manager.addPatrolPoint(bot, p.getLocation()),
                            "Patrol point " + manager.getPatrolPoints(bot).size() + " added for " + bot + ".");
            }
            case "start" -> reply(sender, manager.startPatrol(bot), bot + " is patrolling.");
            case "clear" -> reply(sender, manager.clearPatrolPoints(bot), "Patrol points of " + bot + " cleared.");
            // A false from stopPatrol is read as not patrolling, so a missing bot has to be ruled
            // out first.
            case "stop" -> {
                if (!manager.botExists(bot))
                    error(sender, "No bot named '" + bot + "'.");
                else if (manager.stopPatrol(bot))
                    ok(sender, bot + " stopped patrolling.");
                else
                    ok(sender, bot + " was not patrolling.");
            }
            case "list" -> {
                if (!manager.botExists(bot)) {
                    error(sender, "No bot named '" + bot + "'.");
                    return;
                }
                List<Location> points = manager.getPatrolPoints(bot);
                ok(sender, bot + " has " + points.size() + " patrol points.");
                // Points are numbered from 1 with coordinates to one decimal, such as 1: 10.5,
                // 64.0, 0.5.
                for (int i = 0; i < points.size(); i++) {
                    Location l = points.get(i);
                    sender.sendMessage(ChatColor.GRAY + String.format("%d: %.1f, %.1f, %.1f", i + 1, l.getX(),
                            l.getY(), l.getZ()));
                }
            }
            // An unknown action with enough words: need with Integer.MAX_VALUE always fails and
            // prints the patrol usage line.
            default -> need(sender, args, Integer.MAX_VALUE);
        }
    }

    /**
     * The word count is checked before the player check, so the console sees the usage line when
     * words are missing and the player-only error otherwise.
     */
    private void teleport(CommandSender sender, String[] args) {
        boolean group = args.length > 1 && args[1].equalsIgnoreCase("group");
        if (!need(sender, args, group ? 3 : 2))
            return;
        Player p = player(sender);
        if (p == null)
            return;
        // The group and all forms report counts; teleportGroupBots returns -1 for a missing group.
        if (group)
            count(sender, manager.teleportGroupBots(args[2], p.getLocation()), args[2], " bots teleported.");
        else if (args[1].equalsIgnoreCase("all"))
            ok(sender, manager.teleportAllBots(p.getLocation()) + " bots teleported.");
        else
            reply(sender, manager.teleportBot(args[1], p.getLocation()), "Teleported " + args[1] + ".");
    }

    /**
     * The last argument is the word being typed, empty just after a space. Options that have it as
     * a case-insensitive prefix are kept, so s keeps spawn and stop.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String typed = args[args.length - 1].toLowerCase();
        return options(args).stream().filter(o -> o.toLowerCase().startsWith(typed)).toList();
    }

    /**
     * What the argument being typed can be, by position: the sub-command, then bot, group and
     * online player names where the form takes them.
     */
    private List<String> options(String[] args) {
        // pos counts the words including the one being typed, so pos 2 completes the word after
        // the sub-command.
        int pos = args.length;
        if (pos == 1)
            return SUBCOMMANDS;
        String sub = args[0].toLowerCase();
        // args[1] exists because pos is at least 2 here; it selects the form, such as group or
        // all.
        String first = args[1].toLowerCase();
        List<String> bots = manager.getBotNames();
        List<String> groups = new ArrayList<>(manager.getGroups().keySet());
        switch (sub) {
            case "group":
                if (pos == 2)
                    return GROUP_ACTIONS;
                if (pos == 3)
                    return first.equals("create") ? List.of() : groups;
                if (pos == 4 && (first.equals("add") || first.equals("remove")))
                    return bots;
                // Only fight has a fourth word drawn from existing groups; rename's new name and
                // any later words get nothing.
                return pos == 4 && first.equals("fight") ? groups : List.of();
            case "patrol":
                // patrol takes the action, then the bot.
                return pos == 2 ? PATROL_ACTIONS : pos == 3 ? bots : List.of();
            case "stop", "clone", "rename":
                return pos == 2 ? bots : List.of();
            // At the second word the options are the bots plus all, and also group for every form
            // but remove, which has no group form: with one bot Bob, target gives Bob, all, group.
            case "remove", "roam", "tp", "target":
                if (pos == 2) {
                    List<String> all = new ArrayList<>(bots);
                    all.add("all");
                    if (!sub.equals("remove"))
                        all.add("group");
                    return all;
                }
                if (pos == 3 && first.equals("group") && !sub.equals("remove"))
                    return groups;
                // Only target goes on to players, offering every online player name at each later
                // position, for both the bot and the group forms.
                if (!sub.equals("target"))
                    return List.of();
                return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
            default:
                return List.of();
        }
    }

    /**
     * Shows the usage of the sub-command when fewer than n words were typed.
     */
    private boolean need(CommandSender sender, String[] args, int n) {
        // Usage lines are matched on the sub-command plus a space, so every form of it is printed:
        // remove with one word prints remove <bot|all>, and group with a bad action prints five
        // lines. args[0] is read, which holds because need is only called once a sub-command has
        // matched.
        if (args.length >= n)
            return true;
        for (String u : USAGE)
            if (u.startsWith(args[0].toLowerCase() + " "))
                error(sender, "Usage: /fightbot " + u);
        return false;
    }

    /**
     * The position forms work at the sender's place, so only a player can use them.
     */
    private Player player(CommandSender sender) {
        // The pattern both tests and casts; any other sender gets the error and null, which
        // callers take as a reason to stop.
        if (sender instanceof Player p)
            return p;
        error(sender, "Only a player can use this form.");
        return null;
    }

    /**
     * For the group forms, where -1 means the group does not exist.
     */
    private void count(CommandSender sender, int n, String group, String success) {
        // An n of 0 or more is a count put before the suffix: 2 and " bots roaming." give 2 bots
        // roaming.
        if (n < 0)
            error(sender, "No group '" + group + "'.");
        else
            ok(sender, n + success);
    }

    private void reply(CommandSender sender, String error, String success) {
        // The manager's convention: null means success, and any other String is the error text to
        // show.
        if (error == null)
            ok(sender, success);
        else
            error(sender, error);
    }

    private void ok(CommandSender sender, String message) {
        // The colour code is added after the prefix, so it applies to the message text.
        sender.sendMessage(FightBotManager.PREFIX + ChatColor.GREEN + message);
    }

    private void error(CommandSender sender, String message) {
        sender.sendMessage(FightBotManager.PREFIX + ChatColor.RED + message);
    }
}
