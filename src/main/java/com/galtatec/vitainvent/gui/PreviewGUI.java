/*
 * Shows the contents of one stored backup in a 54-slot view. The constructor creates an empty
 * inventory, and loadPreview then reads the backup's serialized inventory and XP level
 * asynchronously by id and deserializes it on the worker thread. It schedules one main-thread task
 * that places up to 41 items, fills slots 41–53, puts an XP item at 47 and calls setupControls for
 * the back button at 45 and the restore-all button at 49. If no row matches the id, nothing is
 * scheduled and the view stays empty.
 */
package com.galtatec.vitainvent.gui;

import com.galtatec.vitainvent.VitaInvent;
import com.galtatec.vitainvent.utils.InventorySerializer;
import com.galtatec.vitainvent.utils.ItemBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class PreviewGUI implements InventoryHolder {
    private final VitaInvent plugin;
    private final Inventory inventory;
    private final UUID targetUuid;
    private final String targetName;
    /**
     * The query looks the backup up by this id alone; targetUuid and targetName serve the title
     * and the getters.
     */
    private final int backupId;

    public PreviewGUI(VitaInvent plugin, UUID targetUuid, String targetName, int backupId) {
        this.plugin = plugin;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.backupId = backupId;
        String title = plugin.getMessageManager().color(plugin.getConfig().getString("gui.titles.preview").replace("%player%", targetName).replace("%id%", String.valueOf(backupId)));
        // Using this object as holder lets click handling recognise the preview and read its
        // target and backup id.
        this.inventory = Bukkit.createInventory(this, 54, title);
        loadPreview();
    }

    private void loadPreview() {
        CompletableFuture.runAsync(() -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                 PreparedStatement ps = conn.prepareStatement("SELECT inventory_data, xp_level FROM " + plugin.getDatabaseManager().getPrefix() + "backups WHERE id = ?")) {
                ps.setInt(1, backupId);
                try (ResultSet rs = ps.executeQuery()) {
                    // With no matching row nothing is scheduled, so the inventory stays empty and
                    // has no back or restore buttons.
                    if (rs.next()) {
                        String data = rs.getString("inventory_data");
                        int xpLevel = rs.getInt("xp_level");
                        // Deserialising happens off the main thread, and the resulting array is
                        // captured by the task below.
                        ItemStack[] items = InventorySerializer.deserialize(data);
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // Backup items fill the first 41 slots, the rest hold filler and controls
                            for (int i = 0; i < Math.min(items.length, 41); i++) {
                                inventory.setItem(i, items[i]);
                            }
                            Material filler = Material.valueOf(plugin.getConfig().getString("gui.filler_material", "GRAY_STAINED_GLASS_PANE"));
                            // These panes also cover 45, 47 and 49, so the XP item and controls
                            // must be placed after this loop to replace them.
                            for (int i = 41; i < 54; i++) {
                                inventory.setItem(i, new ItemBuilder(filler).name(" ").build());
                            }
                            Material xpMat = Material.valueOf(plugin.getConfig().getString("gui.items.preview_xp.material", "EXPERIENCE_BOTTLE"));
                            // The built-in name applies only when the key is missing, and %xp% is
                            // substituted before coloring.
                            String xpName = plugin.getConfig().getString("gui.items.preview_xp.name", "&aXP Level: &f%xp%").replace("%xp%", String.valueOf(xpLevel));
                            List<String> xpLore = plugin.getConfig().getStringList("gui.items.preview_xp.lore");
                            inventory.setItem(47, new ItemBuilder(xpMat).name(plugin.getMessageManager().color(xpName)).lore(plugin.getMessageManager().colorList(xpLore)).build());
                            // Runs inside the same main-thread task, after the filler, so the
                            // buttons overwrite the panes at 45 and 49.
                            setupControls();
                        });
                    }
                }
            } catch (SQLException e) {
                // A database error is only logged, and the preview stays empty with no controls.
                plugin.getLogger().log(Level.SEVERE, "Error loading preview for backup " + backupId, e);
            }
        });
    }

    private void setupControls() {
        // Called only from the main-thread task in loadPreview, after a backup row was found.
        Material restoreMat = Material.valueOf(plugin.getConfig().getString("gui.items.preview_restore_all.material", "LIME_STAINED_GLASS_PANE"));
        String restoreName = plugin.getConfig().getString("gui.items.preview_restore_all.name");
        List<String> restoreLore = plugin.getConfig().getStringList("gui.items.preview_restore_all.lore");
        inventory.setItem(49, new ItemBuilder(restoreMat).name(plugin.getMessageManager().color(restoreName)).lore(plugin.getMessageManager().colorList(restoreLore)).build());
        Material backMat = Material.valueOf(plugin.getConfig().getString("gui.items.preview_back.material", "BARRIER"));
        String backName = plugin.getConfig().getString("gui.items.preview_back.name");
        List<String> backLore = plugin.getConfig().getStringList("gui.items.preview_back.lore");
        inventory.setItem(45, new ItemBuilder(backMat).name(plugin.getMessageManager().color(backName)).lore(plugin.getMessageManager().colorList(backLore)).build());
    }

    public UUID getTargetUuid() { return targetUuid; }
    public String getTargetName() { return targetName; }
    public int getBackupId() { return backupId; }
    @Override public Inventory getInventory() { return inventory; }
}
