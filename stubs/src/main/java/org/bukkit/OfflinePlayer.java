/*
 * Stand-in for Bukkit's OfflinePlayer: a player who has joined, online or not.
 */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
}
