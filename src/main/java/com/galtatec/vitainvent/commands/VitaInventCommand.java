/*
 * Handles the admin command and its tab completion. With no arguments it opens the player list for
 * a player; with backup or restore it looks up an online target and hands off to the inventory
 * manager. Every path first checks vitainvent.admin, and every outcome is reported through
 * MessageManager keys.
 */
package com.galtatec.vitainvent.commands;

import com.galtatec.vitainvent.VitaInvent;
import com.galtatec.vitainvent.gui.PlayerListGUI;
import com.galtatec.vitainvent.managers.MessageManager;
import com.galtatec.vitainvent.models.BackupType;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /vitainvent opens the backup browser; /vitainvent backup|restore act on an online player.
 */
public class VitaInventCommand implements CommandExecutor, TabCompleter {
    private final VitaInvent plugin;

    public VitaInventCommand(VitaInvent plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        MessageManager messages = plugin.getMessageManager();
        if (!sender.hasPermission("vitainvent.admin")) {
            messages.sendMessage(sender, "no_permission");
        } else if (args.length == 0) {
            if (sender instanceof Player player) player.openInventory(new PlayerListGUI(plugin).getInventory());
            else messages.sendMessage(sender, "players_only");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("backup") || args.length == 3 && args[0].equalsIgnoreCase("restore")) {
            // Only online players are found, so an offline name such as Bob in backup Bob gets
            // player_not_found.
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                messages.sendMessage(sender, "player_not_found", "%player%", args[1]);
            } else if (args.length == 2) {
                plugin.getInventoryManager().createBackup(target, BackupType.MANUAL);
                messages.sendMessage(sender, "backup_created", "%player%", target.getName());
            } else {
                try {
                    // From the console the admin is null, restoreBackup's "Console/System" path.
                    plugin.getInventoryManager().restoreBackup(sender instanceof Player player ? player : null, target, Integer.parseInt(args[2]));
                } catch (NumberFormatException e) {
                    messages.sendMessage(sender, "invalid_id", "%id%", args[2]);
                }
            }
        } else {
            messages.sendMessage(sender, "usage");
        }
        // Always true, so Bukkit never adds the command's own usage text; wrong input is answered
        // by the usage message above.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("vitainvent.admin")) return List.of();
        // The first argument completes to the two subcommands and the second to online names; a
        // third argument, the restore id, gets no suggestions.
        List<String> options = args.length == 1 ? List.of("backup", "restore")
                : args.length == 2 ? Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList())
                : List.of();
        // Matching is a case-insensitive prefix test on the word being typed: vitainvent backup A
        // gives Alex but not Steve.
        String typed = args[args.length - 1].toLowerCase();
        return options.stream().filter(option -> option.toLowerCase().startsWith(typed)).collect(Collectors.toList());
    }
}
