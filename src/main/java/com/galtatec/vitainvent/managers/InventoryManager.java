/*
 * Captures players' inventories, ender chests and experience into snapshots and stores them in SQL
 * tables named with a configurable prefix: one row per player and game mode for the live
 * inventory, and a growing backups table for point-in-time copies. Snapshots are taken on the
 * calling thread, while serialization and every database call run in CompletableFuture async
 * tasks. Work that changes a player is handed back to the server thread through the Bukkit
 * scheduler. Restoring a backup first records a protection backup of the target, then applies the
 * stored contents, writes an audit row and, when configured, posts a webhook message. SQL failures
 * are logged and swallowed, so the returned futures complete normally even when nothing was
 * written.
 */
package com.galtatec.vitainvent.managers;

import com.galtatec.vitainvent.VitaInvent;
import com.galtatec.vitainvent.models.BackupType;
import com.galtatec.vitainvent.models.InventorySnapshot;
import com.galtatec.vitainvent.utils.InventorySerializer;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Core manager for handling Minecraft inventories, backups, and restoration logic.
 */
public class InventoryManager {

    /**
     * Shared handle used for configuration flags, the database manager and its table prefix, the
     * logger, the message manager, and as the owner of scheduled server-thread tasks.
     */
    private final VitaInvent plugin;

    /**
     * Initializes the inventory manager.
     *
     * @param plugin The main plugin instance.
     */
    public InventoryManager(VitaInvent plugin) {
        this.plugin = plugin;
    }

    /**
     * Captures a snapshot of a player's inventory.
     *
     * @param player The player to snapshot.
     * @return An InventorySnapshot object.
     */
    public InventorySnapshot captureSnapshot(Player player) {
        // Cloning the returned array and then each non-null stack below means later changes to the
        // player's inventory cannot alter the snapshot; empty slots stay null.
        ItemStack[] inv = player.getInventory().getContents().clone();
        // Clone each item so the snapshot does not share references with the live inventory
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] != null) inv[i] = inv[i].clone();
        }

        // Stays null when ender chest backups are disabled. The save paths then store no ender
        // chest data, and the load paths leave the player's ender chest untouched.
        ItemStack[] ec = null;
        if (plugin.getConfig().getBoolean("settings.backup_enderchest")) {
            ec = player.getEnderChest().getContents().clone();
            for (int i = 0; i < ec.length; i++) {
                if (ec[i] != null) ec[i] = ec[i].clone();
            }
        }

        // With save_xp off, both values are stored as 0. The load paths also skip applying XP in
        // that case, so a disabled setting never resets a player's level.
        int xpLevel = plugin.getConfig().getBoolean("settings.save_xp") ? player.getLevel() : 0;
        float xpExp = plugin.getConfig().getBoolean("settings.save_xp") ? player.getExp() : 0;

        return new InventorySnapshot(inv, ec, xpLevel, xpExp);
    }

    /**
     * Saves the current player's inventory to the database.
     *
     * @param player   The player.
     * @param gameMode The GameMode to associate with the save.
     * @return CompletableFuture that completes when the save is done.
     */
    public CompletableFuture<Void> saveCurrentInventory(Player player, GameMode gameMode) {
        // The snapshot is taken here on the caller's thread, so the saved state is the inventory
        // at call time even though the write happens later.
        InventorySnapshot snapshot = captureSnapshot(player);
        return saveSnapshotToInventoryTable(player.getUniqueId(), gameMode, snapshot);
    }

    // Inserts or updates the stored inventory for the given UUID and GameMode
    public CompletableFuture<Void> saveSnapshotToInventoryTable(UUID uuid, GameMode gameMode, InventorySnapshot snapshot) {
        // Serialization and the write both run on the common async pool. The returned future
        // completes after the statement runs or after a SQLException has been logged.
        return CompletableFuture.runAsync(() -> {
            String invData = InventorySerializer.serialize(snapshot.getInventoryContents());
            String ecData = snapshot.getEnderChestContents() != null ? InventorySerializer.serialize(snapshot.getEnderChestContents()) : null;

            // Each call obtains its own connection, which try-with-resources closes on success or
            // failure.
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                // One statement inserts the row or, when the insert collides with an existing key,
                // overwrites the four data columns and refreshes updated_at. The data values are
                // therefore bound twice: at positions 3 to 6 and again at 7 to 10.
                String sql = "INSERT INTO " + plugin.getDatabaseManager().getPrefix() + "inventories " +
                        "(uuid, gamemode, inventory_data, enderchest_data, xp_level, xp_exp) " +
                        "VALUES (?, ?, ?, ?, ?, ?) " +
                        "ON DUPLICATE KEY UPDATE inventory_data = ?, enderchest_data = ?, xp_level = ?, xp_exp = ?, updated_at = CURRENT_TIMESTAMP";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, uuid.toString());
                    ps.setString(2, gameMode.name());
                    ps.setString(3, invData);
                    ps.setString(4, ecData);
                    ps.setInt(5, snapshot.getXpLevel());
                    ps.setFloat(6, snapshot.getXpExp());
                    ps.setString(7, invData);
                    ps.setString(8, ecData);
                    ps.setInt(9, snapshot.getXpLevel());
                    ps.setFloat(10, snapshot.getXpExp());
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error saving current inventory for " + uuid, e);
            }
        });
    }

    /**
     * Loads and applies a player's inventory from the database.
     *
     * @param player   The player.
     * @param gameMode The GameMode to load.
     * @return CompletableFuture with a boolean indicating if data was found.
     */
    public CompletableFuture<Boolean> loadAndApplyInventory(Player player, GameMode gameMode) {
        // The future yields true as soon as a row is found and the apply task is scheduled, not
        // once the items are actually in the inventory. It yields false when no row matches or the
        // query fails.
        return CompletableFuture.supplyAsync(() -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                String sql = "SELECT inventory_data, enderchest_data, xp_level, xp_exp FROM " + plugin.getDatabaseManager().getPrefix() + "inventories WHERE uuid = ? AND gamemode = ?";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, player.getUniqueId().toString());
                    ps.setString(2, gameMode.name());
                    try (ResultSet rs = ps.executeQuery()) {
                        // Only the first matching row is read.
                        if (rs.next()) {
                            String invData = rs.getString("inventory_data");
                            String ecData = rs.getString("enderchest_data");
                            int xpLevel = rs.getInt("xp_level");
                            float xpExp = rs.getFloat("xp_exp");

                            // Deserialization also happens on the async thread, so only the
                            // setContents calls run on the server thread.
                            ItemStack[] inv = InventorySerializer.deserialize(invData);
                            ItemStack[] ec = ecData != null ? InventorySerializer.deserialize(ecData) : null;

                            // Player inventories must be changed on the server thread, so the
                            // deserialized arrays are applied in a task scheduled for the next
                            // tick.
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.getInventory().setContents(inv);
                                if (ec != null) {
                                    player.getEnderChest().setContents(ec);
                                }
                                // The current save_xp setting decides whether stored XP is
                                // applied, regardless of the setting when the row was written.
                                if (plugin.getConfig().getBoolean("settings.save_xp")) {
                                    player.setLevel(xpLevel);
                                    player.setExp(xpExp);
                                }
                            });
                            return true;
                        }
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error loading inventory for " + player.getName(), e);
            }
            return false;
        });
    }

    /**
     * Creates a new backup record in the database.
     *
     * @param player The player.
     * @param type   The backup type.
     * @return CompletableFuture with the status.
     */
    public CompletableFuture<Void> createBackup(Player player, BackupType type) {
        // The snapshot is taken synchronously and then appended as a new backup row.
        InventorySnapshot snapshot = captureSnapshot(player);
        return saveBackupAsync(player.getUniqueId(), player.getName(), type, snapshot);
    }

    /**
     * Stores a snapshot the caller already holds, so no live Player is needed and the name is
     * recorded exactly as given.
     */
    public CompletableFuture<Void> createBackupFromSnapshot(UUID uuid, String name, BackupType type, InventorySnapshot snapshot) {
        return saveBackupAsync(uuid, name, type, snapshot);
    }

    /**
     * Each call appends a new row and nothing is deduplicated. The insert sets neither id nor
     * created_at, so both come from the table, and cleanOldBackups filters on created_at.
     */
    private CompletableFuture<Void> saveBackupAsync(UUID uuid, String name, BackupType type, InventorySnapshot snapshot) {
        return CompletableFuture.runAsync(() -> {
            String invData = InventorySerializer.serialize(snapshot.getInventoryContents());
            String ecData = snapshot.getEnderChestContents() != null ? InventorySerializer.serialize(snapshot.getEnderChestContents()) : null;

            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                String sql = "INSERT INTO " + plugin.getDatabaseManager().getPrefix() + "backups (uuid, player_name, type, inventory_data, enderchest_data, xp_level, xp_exp) VALUES (?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, uuid.toString());
                    ps.setString(2, name);
                    ps.setString(3, type.name());
                    ps.setString(4, invData);
                    ps.setString(5, ecData);
                    ps.setInt(6, snapshot.getXpLevel());
                    ps.setFloat(7, snapshot.getXpExp());
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error creating backup for " + name, e);
            }
        });
    }

    public void cleanOldBackups() {
        // The retention period is read on the calling thread before the task starts and defaults
        // to 7 days. With 7, a row created 8 days before the database's NOW() is deleted, while
        // one created 6 days before is kept.
        int days = plugin.getConfig().getInt("backups.retention_days", 7);
        CompletableFuture.runAsync(() -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                // DATE_SUB and INTERVAL are MySQL syntax, matching the ON DUPLICATE KEY UPDATE
                // used for the inventories table.
                String sql = "DELETE FROM " + plugin.getDatabaseManager().getPrefix() + "backups WHERE created_at < DATE_SUB(NOW(), INTERVAL ? DAY)";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setInt(1, days);
                    int deleted = ps.executeUpdate();
                    // Only a non-zero deletion count is logged, so runs that remove nothing stay
                    // silent.
                    if (deleted > 0) {
                        plugin.getLogger().info("Cleaned up " + deleted + " old inventory backups.");
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error cleaning old backups", e);
            }
        });
    }

    /**
     * Restores a player's inventory from a specific backup ID.
     */
    public void restoreBackup(Player admin, Player target, int backupId) {
        // Automatic protection snapshot before restoration
        createBackup(target, BackupType.PROTECTION);
        // createBackup captures the target's contents immediately on this thread, before the
        // restore task below is even scheduled. The protection copy therefore holds the
        // pre-restore inventory, whichever database write finishes first. admin may be null, in
        // which case no messages are sent.
        if (admin != null) plugin.getMessageManager().sendMessage(admin, "auto_snapshot_before_restore");

        // The backup row is looked up by id alone. When no row matches, nothing is applied, logged
        // or audited, and the admin gets no further message.
        CompletableFuture.runAsync(() -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                String sql = "SELECT inventory_data, enderchest_data, xp_level, xp_exp FROM " + plugin.getDatabaseManager().getPrefix() + "backups WHERE id = ?";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setInt(1, backupId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            String invData = rs.getString("inventory_data");
                            String ecData = rs.getString("enderchest_data");
                            int xpLevel = rs.getInt("xp_level");
                            float xpExp = rs.getFloat("xp_exp");

                            ItemStack[] inv = InventorySerializer.deserialize(invData);
                            ItemStack[] ec = ecData != null ? InventorySerializer.deserialize(ecData) : null;

                            // On the server thread, the inventory is applied first, then the admin
                            // is messaged, then the audit and webhook are started. The audit
                            // insert and the webhook each run on their own async task afterwards.
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                target.getInventory().setContents(inv);
                                if (ec != null) target.getEnderChest().setContents(ec);
                                if (plugin.getConfig().getBoolean("settings.save_xp")) {
                                    target.setLevel(xpLevel);
                                    target.setExp(xpExp);
                                }
                                
                                // Feedback
                                if (admin != null) plugin.getMessageManager().sendMessage(admin, "restored", "%player%", target.getName());
                                
                                // Audit & Webhook
                                logAudit(admin != null ? admin.getUniqueId() : UUID.fromString("00000000-0000-0000-0000-000000000000"), target.getUniqueId(), "RESTORE", backupId, "Full restoration");
                                // The webhook receives display names rather than UUIDs, with a
                                // fixed label used when no player started the restore.
                                sendWebhook(admin != null ? admin.getName() : "Console/System", target.getName(), backupId);
                            });
                        }
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error restoring backup " + backupId, e);
            }
        });
    }

    /**
     * Overwrites offline inventory backups directly in the 'backups' table.
     */
    public CompletableFuture<Void> saveOfflineInventory(UUID uuid, int backupId, ItemStack[] items, ItemStack[] enderChest, int xpLevel, float xpExp) {
        // Rewrites the data columns of an existing backup row chosen by backupId. A missing id
        // updates zero rows without an error, and no new row is ever inserted.
        return CompletableFuture.runAsync(() -> {
            String invData = InventorySerializer.serialize(items);
            String ecData = enderChest != null ? InventorySerializer.serialize(enderChest) : null;

            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                String sql = "UPDATE " + plugin.getDatabaseManager().getPrefix() + "backups SET inventory_data = ?, enderchest_data = ?, xp_level = ?, xp_exp = ? WHERE id = ?";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, invData);
                    ps.setString(2, ecData);
                    ps.setInt(3, xpLevel);
                    ps.setFloat(4, xpExp);
                    ps.setInt(5, backupId);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error saving offline inventory", e);
            }
        });
    }

    /**
     * Fire-and-forget insert into audit_logs: callers get no future, and a failure is only logged.
     */
    private void logAudit(UUID admin, UUID target, String action, Integer backupId, String details) {
        CompletableFuture.runAsync(() -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                String sql = "INSERT INTO " + plugin.getDatabaseManager().getPrefix() + "audit_logs (admin_uuid, target_uuid, action, backup_id, details) VALUES (?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, admin.toString());
                    ps.setString(2, target.toString());
                    ps.setString(3, action);
                    // A null backupId is written as SQL NULL through setNull, which is why the
                    // parameter is a boxed Integer.
                    if (backupId != null) ps.setInt(4, backupId);
                    else ps.setNull(4, java.sql.Types.INTEGER);
                    ps.setString(5, details);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error logging audit", e);
            }
        });
    }

    /**
     * Called from the restore task on the server thread.
     */
    private void sendWebhook(String admin, String target, int backupId) {
        // Both checks run on the calling thread, so a disabled setting or an absent or empty URL
        // returns before any task is created.
        if (!plugin.getConfig().getBoolean("settings.discord.enabled")) return;
        String urlString = plugin.getConfig().getString("settings.discord.url");
        if (urlString == null || urlString.isEmpty()) return;

        CompletableFuture.runAsync(() -> {
            try {
                URL url = new URL(urlString);
                // The cast requires an https URL. Any exception from here on, including a
                // ClassCastException or a malformed URL, is caught below and logged as a warning.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.addRequestProperty("Content-Type", "application/json");
                connection.addRequestProperty("User-Agent", "VitaInvent");
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                // The JSON body is built by concatenating configuration texts with the two names.
                // The embed color is the configured hex string with '#' removed and parsed in base
                // 16, so '#FF0000' becomes 16711680. A non-hex value throws NumberFormatException,
                // which the catch below logs.
                String json = "{\"username\": \"" + plugin.getConfig().getString("settings.discord.username", "VitaInvent Logs") + "\"," +
                              "\"avatar_url\": \"" + plugin.getConfig().getString("settings.discord.avatar_url", "") + "\"," +
                              "\"embeds\": [{" +
                              "\"title\": \"" + plugin.getConfig().getString("settings.discord.embed_title", "\ud83d\udee1\ufe0f Restauraci\u00f3n de Inventario") + "\"," +
                              "\"color\": " + Integer.parseInt(plugin.getConfig().getString("settings.discord.embed_color", "#00FBFF").replace("#", ""), 16) + "," +
                              "\"fields\": [" +
                              "{\"name\": \"" + plugin.getConfig().getString("settings.discord.field_staff", "Staff") + "\", \"value\": \"" + admin + "\", \"inline\": true}," +
                              "{\"name\": \"" + plugin.getConfig().getString("settings.discord.field_player", "Jugador") + "\", \"value\": \"" + target + "\", \"inline\": true}," +
                              "{\"name\": \"" + plugin.getConfig().getString("settings.discord.field_backup_id", "Backup ID") + "\", \"value\": \"" + backupId + "\", \"inline\": true}]," +
                              "\"footer\": {\"text\": \"" + plugin.getConfig().getString("settings.discord.embed_footer", "VitaInvent System") + " \u2022 " + plugin.getMessageManager().formatDate(new Date()) + "\"}" +
                              "}]}";

                // The body is sent as UTF-8 bytes, and the stream is closed before the response is
                // read.
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = json.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
                // Opening the input stream waits for the server's response, so the POST completes
                // before disconnect. An HTTP error status surfaces here as an IOException, which
                // is logged by the catch.
                connection.getInputStream().close();
                connection.disconnect();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to send Discord webhook", e);
            }
        });
    }
}
