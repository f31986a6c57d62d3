/*
 * Bootstraps the plugin and tears it down. On enable it stores the static instance and writes the
 * default config, then connects the database. If that connection fails, it disables the plugin and
 * stops. Only after a successful connection does it create the inventory, message and GUI
 * managers, register the listeners and the command, and schedule backup cleanup. On disable it
 * saves the current inventories of online admins when separate gamemode inventories are enabled,
 * then closes the database.
 */
package com.galtatec.vitainvent;

import com.galtatec.vitainvent.commands.VitaInventCommand;
import com.galtatec.vitainvent.listeners.InventoryListener;
import com.galtatec.vitainvent.managers.DatabaseManager;
import com.galtatec.vitainvent.managers.GUIManager;
import com.galtatec.vitainvent.managers.InventoryManager;
import com.galtatec.vitainvent.managers.MessageManager;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class VitaInvent extends JavaPlugin {
    /**
     * Assigned first in onEnable, so anything constructed during startup can already reach the
     * plugin through getInstance.
     */
    private static VitaInvent instance;
    private DatabaseManager databaseManager;
    private InventoryManager inventoryManager;
    private MessageManager messageManager;

    @Override
    public void onEnable() {
        instance = this;
        // Bukkit writes the bundled config.yml only when none exists yet, so the GUI and backup
        // keys read later are present on first start.
        saveDefaultConfig();
        this.databaseManager = new DatabaseManager(this);
        // Returning here leaves inventoryManager and messageManager null, which is why onDisable
        // null-checks before using them.
        if (!this.databaseManager.connect()) {
            this.getLogger().log(Level.SEVERE, "Could not connect to database! Disabling plugin...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        this.inventoryManager = new InventoryManager(this);
        this.messageManager = new MessageManager(this);
        GUIManager guiManager = new GUIManager(this);
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);
        getServer().getPluginManager().registerEvents(guiManager, this);
        
        VitaInventCommand cmd = new VitaInventCommand(this);
        getCommand("vitainvent").setExecutor(cmd);
        getCommand("vitainvent").setTabCompleter(cmd);
        
        startTasks();
        getLogger().info("VitaInvent enabled successfully!");
    }

    private void startTasks() {
        if (getConfig().getBoolean("backups.auto_cleanup")) {
            // One cleanup runs immediately on the main thread at startup, and later ones run on
            // the async timer below.
            inventoryManager.cleanOldBackups();
            // Interval is configured in hours, converted to server ticks (20 per second)
            long cleanupTicks = 20L * 60L * 60L * getConfig().getInt("backups.cleanup_interval_hours", 24);
            // The same tick count serves as both the first delay and the period; for example, the
            // default 24 hours gives 20 × 60 × 60 × 24 = 1,728,000 ticks.
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, inventoryManager::cleanOldBackups, cleanupTicks, cleanupTicks);
        }
    }

    @Override
    public void onDisable() {
        Bukkit.getOnlinePlayers().forEach(player -> {
            // A save happens only for players with vitainvent.admin and only when separate
            // gamemode inventories are on, and it is stored under the game mode they are in right
            // now.
            if (inventoryManager != null && player.hasPermission("vitainvent.admin") && getConfig().getBoolean("settings.separate_gamemode_inventories")) {
                // join blocks until this save finishes, so the data is written before the database
                // is closed just below.
                inventoryManager.saveCurrentInventory(player, player.getGameMode()).join();
            }
        });
        if (databaseManager != null) {
            databaseManager.close();
        }
        getLogger().info("VitaInvent disabled successfully!");
    }

    public static VitaInvent getInstance() { return instance; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public InventoryManager getInventoryManager() { return inventoryManager; }
    public MessageManager getMessageManager() { return messageManager; }
}
