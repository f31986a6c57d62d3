/*
 * Stand-in for Bukkit's console sender: has every permission and prints what it is sent.
 */
package org.bukkit.command;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    @Override public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(String message) {
        System.out.println("[console] " + ChatColor.stripColor(message));
    }
}
