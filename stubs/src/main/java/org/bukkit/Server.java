/*
 * Stand-in for the Minecraft server's state: the players who have joined, the online ones, the
 * plug-in manager and the scheduler.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    protected final Map<String, Player> known = new LinkedHashMap<>();
    protected final List<Player> online = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public List<Player> getOnlinePlayers() { return List.copyOf(online); }

    public Player getPlayerExact(String name) {
        Player player = known.get(name.toLowerCase());
        return online.contains(player) ? player : null;
    }

    public Player getPlayer(UUID uuid) {
        OfflinePlayer player = getOfflinePlayer(uuid);
        return online.contains(player) ? (Player) player : null;
    }

    /**
     * Gives null for a UUID that never joined, whereas Bukkit always returns an OfflinePlayer
     * object, even for unknown players.
     */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return known.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }
}
