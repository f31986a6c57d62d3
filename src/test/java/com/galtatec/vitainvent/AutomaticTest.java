/*
 * Checks the plug-in's automatic behaviour on a running server: per-mode inventories for admins,
 * death backups, the save on stop, the age-based cleanup at startup and saveOfflineInventory.
 * Steve joins as an operator holding 5 diamonds and Alex as a plain player holding 3 dirt. Results
 * are read back from the vi_ tables.
 */
package com.galtatec.vitainvent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtatec.vitainvent.models.BackupType;
import com.galtatec.vitainvent.utils.InventorySerializer;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AutomaticTest extends ServerTest {
    private static final ItemStack DIAMONDS = new ItemStack(Material.DIAMOND, 5);

    @BeforeEach
    void players() {
        server.run("join Steve op");
        server.run("join Alex");
        server.run("give Steve DIAMOND 5");
        server.run("give Alex DIRT 3");
    }

    private String steveId() {
        return player("Steve").getUniqueId().toString();
    }

    @Test
    void gameModesKeepSeparateInventoriesForAdminsOnly() throws Exception {
        server.run("gamemode Steve CREATIVE");
        // No wait here: the clear happens inside the event handler, so the slot is empty once the
        // command returns.
        assertNull(player("Steve").getInventory().getItem(0), "a new mode starts empty");
        await("the survival inventory", () -> count("vi_inventories WHERE uuid = ? AND gamemode = 'SURVIVAL'", steveId()) == 1);
        server.run("gamemode Steve SURVIVAL");
        // Back in survival, the stored SURVIVAL row supplies the diamonds.
        await("the survival items back", () -> DIAMONDS.equals(player("Steve").getInventory().getItem(0)));
        // Leaving creative stored its empty inventory as a row of its own.
        await("the creative inventory", () -> count("vi_inventories WHERE gamemode = 'CREATIVE'") == 1);
        ItemStack[] creative = InventorySerializer.deserialize((String) sql("SELECT inventory_data FROM vi_inventories WHERE gamemode = 'CREATIVE'"));
        assertTrue(Arrays.stream(creative).allMatch(Objects::isNull), "creative stays empty");
        // One GAMEMODE_CHANGE backup per switch: survival to creative, then back.
        await("two backups", () -> count("vi_backups WHERE type = 'GAMEMODE_CHANGE'") == 2);

        // Alex lacks vitainvent.admin, so the switch keeps the dirt and writes no row.
        server.run("gamemode Alex CREATIVE");
        assertEquals(new ItemStack(Material.DIRT, 3), player("Alex").getInventory().getItem(0));
        assertEquals(0L, count("vi_inventories WHERE uuid = ?", player("Alex").getUniqueId().toString()));
    }

    @Test
    void deathMakesBackupOfHeldItems() throws Exception {
        server.run("die Steve");
        await("the death backup", () -> count("vi_backups WHERE type = 'DEATH'") == 1);
        // Slot 0 of the backup holds the diamonds, so the backup was taken before the items were
        // dropped.
        assertEquals(DIAMONDS, InventorySerializer.deserialize((String) sql("SELECT inventory_data FROM vi_backups"))[0]);
    }

    @Test
    void stopSavesAdminsBeforeClosingPool() throws Exception {
        String steve = steveId();
        // Stopping runs onDisable, which saves the admins' current inventories; the fresh start
        // then reads them through a new pool.
        server.stop();
        start();
        ItemStack[] saved = InventorySerializer.deserialize((String) sql("SELECT inventory_data FROM vi_inventories WHERE uuid = ? AND gamemode = 'SURVIVAL'", steve));
        assertEquals(DIAMONDS, saved[0]);
        assertEquals(1L, count("vi_inventories"), "Alex is no admin");
    }

    @Test
    void startupCleanupKeepsRetentionDays() throws Exception {
        // Rows 8 and 6 days old bracket the 7-day window checked below; the tables are only
        // emptied in startServer, so these rows survive the restart.
        for (int days : new int[] {8, 6}) {
            sql("INSERT INTO vi_backups (uuid, player_name, type, inventory_data, xp_level, xp_exp, created_at) VALUES (?, 'Steve', 'MANUAL', '', 0, 0, NOW() - INTERVAL ? DAY)", steveId(), days);
        }
        server.stop();
        start();
        await("the 8-day-old backup to go", () -> count("vi_backups WHERE created_at < NOW() - INTERVAL 7 DAY") == 0);
        // Only the 6-day-old row remains.
        assertEquals(1L, count("vi_backups"));
    }

    @Test
    void saveOfflineInventoryOverwritesKnownIdOnly() throws Exception {
        plugin.getInventoryManager().createBackup(player("Steve"), BackupType.MANUAL).join();
        int id = ((Number) sql("SELECT id FROM vi_backups")).intValue();
        ItemStack[] items = {new ItemStack(Material.BREAD, 2), null};
        // The first call overwrites the backup with that id with bread, an empty slot and level 9.
        VitaInvent.getInstance().getInventoryManager().saveOfflineInventory(player("Steve").getUniqueId(), id, items, null, 9, 0.5f).join();
        // id + 1 has no row, so this call changes nothing and adds no row, as the count of 1
        // shows.
        VitaInvent.getInstance().getInventoryManager().saveOfflineInventory(player("Steve").getUniqueId(), id + 1, new ItemStack[0], null, 3, 0f).join();
        assertArrayEquals(items, InventorySerializer.deserialize((String) sql("SELECT inventory_data FROM vi_backups WHERE id = ?", id)));
        assertEquals(9, sql("SELECT xp_level FROM vi_backups WHERE id = ?", id));
        assertEquals(1L, count("vi_backups"));
    }
}
