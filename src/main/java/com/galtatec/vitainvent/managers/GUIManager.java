/*
 * Routes clicks in the plugin's chest menus along a fixed path. A head in the player list opens
 * that player's backups at page 0, and a backup opens its preview. The preview's confirm slot
 * opens the confirmation after a database read, and confirming restores onto the online target.
 * Each step opens a new GUI object built from the ids carried by the old one, so this class keeps
 * no click state.
 */
package com.galtatec.vitainvent.managers;

import com.galtatec.vitainvent.VitaInvent;
import com.galtatec.vitainvent.gui.BackupListGUI;
import com.galtatec.vitainvent.gui.ConfirmGUI;
import com.galtatec.vitainvent.gui.PlayerListGUI;
import com.galtatec.vitainvent.gui.PreviewGUI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Handles clicks in the four GUIs: players, their backups, a backup's preview and the restore
 * confirmation.
 */
public class GUIManager implements Listener {
    private final VitaInvent plugin;

    public GUIManager(VitaInvent plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // Clicks in any other inventory are left alone and not cancelled.
        if (!(holder instanceof PlayerListGUI || holder instanceof BackupListGUI || holder instanceof PreviewGUI || holder instanceof ConfirmGUI)) return;
        // The GUIs are views: no item may be taken out of them.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        // Raw slots count the top inventory first, so the slot numbers below are positions in the
        // GUI itself.
        int slot = event.getRawSlot();

        if (holder instanceof PlayerListGUI) {
            // Only heads with an owner lead on; filler or an empty slot does nothing.
            if (item != null && item.getItemMeta() instanceof SkullMeta skull && skull.getOwningPlayer() != null) {
                OfflinePlayer owner = skull.getOwningPlayer();
                player.openInventory(new BackupListGUI(plugin, owner.getUniqueId(), owner.getName(), 0).getInventory());
            }
        } else if (holder instanceof BackupListGUI gui) {
            // -1 means the slot holds no backup.
            int backupId = gui.getBackupId(slot);
            if (backupId != -1) {
                player.openInventory(new PreviewGUI(plugin, gui.getTargetUuid(), gui.getTargetName(), backupId).getInventory());
            } else if ((slot == 45 || slot == 53) && isButton(item)) {
                int page = gui.getPage() + (slot == 45 ? -1 : 1);
                player.openInventory(new BackupListGUI(plugin, gui.getTargetUuid(), gui.getTargetName(), page).getInventory());
            }
        } else if (holder instanceof PreviewGUI gui) {
            if (slot == 45) {
                // Going back always lands on page 0, not on the page the backup was picked from.
                player.openInventory(new BackupListGUI(plugin, gui.getTargetUuid(), gui.getTargetName(), 0).getInventory());
            } else if (slot == 49) {
                openConfirm(player, gui);
            }
        } else if (holder instanceof ConfirmGUI gui) {
            // Slots 10 to 12 confirm, and 14 to 16 cancel back to the preview of the same backup.
            if (slot >= 10 && slot <= 12) {
                player.closeInventory();
                // The target is looked up by UUID at click time, since they may have left while
                // the menu was open.
                Player target = Bukkit.getPlayer(gui.getTargetUuid());
                if (target != null) plugin.getInventoryManager().restoreBackup(player, target, gui.getBackupId());
                else plugin.getMessageManager().sendMessage(player, "player_not_found", "%player%", gui.getTargetName());
            } else if (slot >= 14 && slot <= 16) {
                player.openInventory(new PreviewGUI(plugin, gui.getTargetUuid(), gui.getTargetName(), gui.getBackupId()).getInventory());
            }
        }
    }

    /**
     * The page buttons sit where filler would be, so anything but filler in those slots is one.
     */
    private boolean isButton(ItemStack item) {
        return item != null && item.getType() != Material.valueOf(plugin.getConfig().getString("gui.filler_material", "GRAY_STAINED_GLASS_PANE"));
    }

    private void openConfirm(Player player, PreviewGUI gui) {
        // The backup's date is read off the main thread; the GUI is opened back on it.
        CompletableFuture.runAsync(() -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                 PreparedStatement ps = conn.prepareStatement("SELECT created_at FROM " + plugin.getDatabaseManager().getPrefix() + "backups WHERE id = ?")) {
                ps.setInt(1, gui.getBackupId());
                try (ResultSet rs = ps.executeQuery()) {
                    // A backup id with no row opens nothing and sends no message.
                    if (rs.next()) {
                        String date = plugin.getMessageManager().formatDate(rs.getTimestamp("created_at"));
                        // The date is formatted here, off the main thread, and passed in ready for
                        // display.
                        Bukkit.getScheduler().runTask(plugin, () -> player.openInventory(new ConfirmGUI(plugin, gui.getTargetUuid(), gui.getTargetName(), gui.getBackupId(), date).getInventory()));
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error loading backup " + gui.getBackupId(), e);
            }
        });
    }
}
