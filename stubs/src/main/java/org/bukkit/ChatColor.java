/*
 * Stand-in for Bukkit's ChatColor: only the code translation and stripping.
 */
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private ChatColor() {}

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9A-Fa-fK-Ok-oRr])", "\u00a7");
    }

    public static String stripColor(String text) {
        // Strips § and whatever follows it; Bukkit strips only valid codes and returns null for
        // null.
        return text.replaceAll("\u00a7.", "");
    }
}
