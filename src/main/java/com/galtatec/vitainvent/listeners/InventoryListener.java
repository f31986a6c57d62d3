/*
 * Reacts to two player events. Every death stores a DEATH backup. For admins with
 * separate_gamemode_inventories on, a game mode change stores the old mode's inventory under uuid
 * and mode, backs it up and swaps in the stored inventory of the new mode. Players it skips keep
 * one inventory across modes.
 */
package com.galtatec.vitainvent.listeners;

import com.galtatec.vitainvent.VitaInvent;
import com.galtatec.vitainvent.managers.InventoryManager;
import com.galtatec.vitainvent.models.BackupType;
import com.galtatec.vitainvent.models.InventorySnapshot;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;

/**
 * Backs up on death and keeps a separate inventory per game mode for admins.
 */
public class InventoryListener implements Listener {
    private final VitaInvent plugin;

    public InventoryListener(VitaInvent plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        Player player = event.getPlayer();
        // The same condition under which onDisable saves.
        if (!plugin.getConfig().getBoolean("settings.separate_gamemode_inventories") || !player.hasPermission("vitainvent.admin")) return;
        InventoryManager manager = plugin.getInventoryManager();
        // The event comes before the change, so getGameMode is still the old mode. One snapshot
        // serves both its stored inventory and the backup.
        InventorySnapshot snapshot = manager.captureSnapshot(player);
        manager.saveSnapshotToInventoryTable(player.getUniqueId(), player.getGameMode(), snapshot);
        manager.createBackupFromSnapshot(player.getUniqueId(), player.getName(), BackupType.GAMEMODE_CHANGE, snapshot);
        // A mode never used before starts empty.
        player.getInventory().clear();
        // Must follow clear, so a stored inventory is applied onto an empty one and no item of the
        // old mode carries over.
        manager.loadAndApplyInventory(player, event.getNewGameMode());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Fired while the items are still held.
        plugin.getInventoryManager().createBackup(event.getEntity(), BackupType.DEATH);
    }
}
