/*
 * Builds a Hikari pool for a MariaDB server from the config's database section and makes sure the
 * three tables exist. connect must succeed before getConnection or getPrefix are used, since both
 * read fields it sets. Every table name is the configured prefix plus a fixed suffix, so the
 * plugin's SQL builds its table names from getPrefix.
 */
package com.galtatec.vitainvent.managers;

import com.galtatec.vitainvent.VitaInvent;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Connection pool to MariaDB/MySQL and the tables the plugin keeps there.
 */
public class DatabaseManager {
    private final VitaInvent plugin;
    /**
     * Null until connect builds it, and stays null when building it throws.
     */
    private HikariDataSource dataSource;
    /**
     * Defaults to vi_, which gives the tests their vi_backups and related table names.
     */
    private String prefix;

    public DatabaseManager(VitaInvent plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the pool and creates the missing tables. Returns false, after logging why, when the
     * database cannot be reached.
     */
    public boolean connect() {
        FileConfiguration config = plugin.getConfig();
        prefix = config.getString("database.table_prefix", "vi_");
        HikariConfig hikari = new HikariConfig();
        // Named explicitly: the driver sits in the plugin's jar, where DriverManager may not see it.
        hikari.setDriverClassName("org.mariadb.jdbc.Driver");
        hikari.setJdbcUrl("jdbc:mariadb://" + config.getString("database.host", "localhost") + ":" + config.getInt("database.port", 3306) + "/" + config.getString("database.name", "vitainvent"));
        // User and password have no default and are passed on as read, null when absent.
        hikari.setUsername(config.getString("database.user"));
        hikari.setPassword(config.getString("database.password"));
        hikari.setMaximumPoolSize(config.getInt("database.pool_size", 10));
        try {
            dataSource = new HikariDataSource(hikari);
            // IF NOT EXISTS leaves tables that already exist as they are, so startup keeps earlier
            // data.
            try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
                // The unique key on uuid + gamemode is what ON DUPLICATE KEY in saveSnapshotToInventoryTable updates.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "inventories (uuid VARCHAR(36) NOT NULL, gamemode VARCHAR(16) NOT NULL, " +
                        "inventory_data MEDIUMTEXT NOT NULL, enderchest_data MEDIUMTEXT NULL, xp_level INT NOT NULL, xp_exp FLOAT NOT NULL, " +
                        "updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (uuid, gamemode))");
                // The index on uuid and created_at suits lookups of one player's backups in date
                // order.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "backups (id INT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(36) NOT NULL, " +
                        "player_name VARCHAR(16) NOT NULL, type VARCHAR(32) NOT NULL, inventory_data MEDIUMTEXT NOT NULL, enderchest_data MEDIUMTEXT NULL, " +
                        "xp_level INT NOT NULL, xp_exp FLOAT NOT NULL, created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, INDEX (uuid, created_at))");
                // backup_id is nullable, so an audit row need not point at a backup.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + prefix + "audit_logs (id INT AUTO_INCREMENT PRIMARY KEY, admin_uuid VARCHAR(36) NOT NULL, " +
                        "target_uuid VARCHAR(36) NOT NULL, action VARCHAR(32) NOT NULL, backup_id INT NULL, details TEXT, " +
                        "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
            }
            return true;
        } catch (Exception e) {
            // Only the message is logged, not the stack trace; the caller learns of the failure
            // from the false result.
            plugin.getLogger().log(Level.SEVERE, "Database connection failed: " + e.getMessage());
            return false;
        }
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    public String getPrefix() {
        return prefix;
    }

    public void close() {
        // The null check covers a connect that failed or never ran.
        if (dataSource != null) dataSource.close();
    }
}
