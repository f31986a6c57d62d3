/*
 * Builds a 54-slot, paged list of one player's stored backups. The constructor creates the
 * inventory and starts an async fetch that first counts the player's backups and then reads one
 * page of rows, newest first. Each row becomes an item set on the main thread through the
 * scheduler in slots 0–44, while its id is appended to backupIds at the same index. A last
 * main-thread task fills the bottom row and adds previous and next buttons depending on the page
 * position. Clicks translate a slot back to a backup id through getBackupId.
 */
package com.galtatec.vitainvent.gui;

import com.galtatec.vitainvent.VitaInvent;
import com.galtatec.vitainvent.utils.ItemBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class BackupListGUI implements InventoryHolder {
    /**
     * Five rows of nine, so slots 45–53 stay free for filler and navigation.
     */
    private static final int ITEMS_PER_PAGE = 45;
    private final VitaInvent plugin;
    private final Inventory inventory;
    private final UUID targetUuid;
    private final String targetName;
    /**
     * Zero-based; the title shows page + 1, so page 0 appears as page 1.
     */
    private final int page;
    // Filled on the fetch's worker thread and read by clicks on the main thread.
    private final List<Integer> backupIds = Collections.synchronizedList(new ArrayList<>());

    public BackupListGUI(VitaInvent plugin, UUID targetUuid, String targetName, int page) {
        this.plugin = plugin;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.page = page;
        String title = plugin.getMessageManager().color(plugin.getConfig().getString("gui.titles.backup_list")
            .replace("%player%", targetName)
            .replace("%page%", String.valueOf(page + 1)));
        // Using this object as holder lets click handling recognise the inventory and reach its
        // data through getHolder.
        this.inventory = Bukkit.createInventory(this, 54, title);
        // Returns at once; the items arrive later, so the inventory may be opened while still
        // empty.
        fetchBackups();
    }

    private void fetchBackups() {
        CompletableFuture.runAsync(() -> {
            // Both queries share one connection, and try-with-resources closes it whether the
            // fetch finishes or throws.
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                 PreparedStatement countPs = conn.prepareStatement("SELECT COUNT(*) FROM " + plugin.getDatabaseManager().getPrefix() + "backups WHERE uuid = ?")) {
                countPs.setString(1, targetUuid.toString());
                int totalBackups;
                try (ResultSet countRs = countPs.executeQuery()) {
                    // COUNT(*) always yields exactly one row, so next() is not checked.
                    countRs.next();
                    totalBackups = countRs.getInt(1);
                }
                try (PreparedStatement ps = conn.prepareStatement("SELECT id, type, created_at, xp_level FROM " + plugin.getDatabaseManager().getPrefix() + "backups WHERE uuid = ? ORDER BY created_at DESC LIMIT ? OFFSET ?")) {
                    ps.setString(1, targetUuid.toString());
                    ps.setInt(2, ITEMS_PER_PAGE);
                    // Example: page 2 skips 90 rows and shows rows 91–135 of the newest-first
                    // order.
                    ps.setInt(3, page * ITEMS_PER_PAGE);
                    // Example: 46 backups give ceil(46 / 45) = 2 pages, and 0 backups still give 1
                    // page, so no next button appears.
                    int totalPages = Math.max(1, (int) Math.ceil((double) totalBackups / ITEMS_PER_PAGE));
                    String backupItemMat = plugin.getConfig().getString("gui.items.backup_item.material", "PAPER");
                    try (ResultSet rs = ps.executeQuery()) {
                        int slot = 0;
                        while (rs.next()) {
                            int id = rs.getInt("id");
                            String type = rs.getString("type");
                            Timestamp timestamp = rs.getTimestamp("created_at");
                            int xpLevel = rs.getInt("xp_level");
                            // Date formatting and placeholder replacement run on the worker
                            // thread; only the inventory write is handed to the main thread.
                            String date = plugin.getMessageManager().formatDate(new Date(timestamp.getTime()));
                            backupIds.add(id);
                            String name = plugin.getConfig().getString("gui.items.backup_item.name").replace("%id%", String.valueOf(id)).replace("%type%", type);
                            List<String> lore = plugin.getConfig().getStringList("gui.items.backup_item.lore").stream().map(s -> s.replace("%id%", String.valueOf(id)).replace("%type%", type).replace("%date%", date).replace("%xp%", String.valueOf(xpLevel))).collect(Collectors.toList());
                            // A per-row final copy for the lambda; with LIMIT 45 it stays within
                            // 0–44.
                            int finalSlot = slot++;
                            // The configured material must be an exact Material constant name.
                            Bukkit.getScheduler().runTask(plugin, () -> inventory.setItem(finalSlot, new ItemBuilder(Material.valueOf(backupItemMat)).name(plugin.getMessageManager().color(name)).lore(plugin.getMessageManager().colorList(lore)).build()));
                        }
                    }
                    // Bottom row: filler with page navigation buttons
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        Material filler = Material.valueOf(plugin.getConfig().getString("gui.filler_material", "GRAY_STAINED_GLASS_PANE"));
                        for (int i = ITEMS_PER_PAGE; i < 54; i++) {
                            inventory.setItem(i, new ItemBuilder(filler).name(" ").build());
                        }
                        // The previous button in slot 45 appears only after the first page;
                        // otherwise the filler pane stays.
                        if (page > 0) {
                            String prevName = plugin.getConfig().getString("gui.items.prev_page.name");
                            Material prevMat = Material.valueOf(plugin.getConfig().getString("gui.items.prev_page.material", "ARROW"));
                            List<String> prevLore = plugin.getConfig().getStringList("gui.items.prev_page.lore");
                            inventory.setItem(45, new ItemBuilder(prevMat).name(plugin.getMessageManager().color(prevName)).lore(plugin.getMessageManager().colorList(prevLore)).build());
                        }
                        // Example: with 2 pages, page 0 gets a next button in slot 53 and page 1
                        // does not.
                        if (page < totalPages - 1) {
                            String nextName = plugin.getConfig().getString("gui.items.next_page.name");
                            Material nextMat = Material.valueOf(plugin.getConfig().getString("gui.items.next_page.material", "ARROW"));
                            List<String> nextLore = plugin.getConfig().getStringList("gui.items.next_page.lore");
                            inventory.setItem(53, new ItemBuilder(nextMat).name(plugin.getMessageManager().color(nextName)).lore(plugin.getMessageManager().colorList(nextLore)).build());
                        }
                    });
                }
            } catch (SQLException e) {
                // A failure before the bottom-row task is scheduled leaves the GUI without filler
                // and buttons, and the error is only logged.
                plugin.getLogger().log(Level.SEVERE, "Error fetching backups for " + targetName, e);
            }
        });
    }

    public int getBackupId(int slot) {
        // Slots 45–53, slots after the last row, and any slot clicked before its id has been added
        // all give -1.
        if (slot >= 0 && slot < backupIds.size()) return backupIds.get(slot);
        return -1;
    }

    public UUID getTargetUuid() { return targetUuid; }
    public String getTargetName() { return targetName; }
    public int getPage() { return page; }
    @Override public Inventory getInventory() { return inventory; }
}
