/*
 * Checks the plug-in's startup and its item serializer against a running server and its database.
 * The first two tests stop the server and start it again: one after dropping the vi_ tables, to
 * see that enabling recreates all three and that an op's vitainvent command opens a PlayerListGUI.
 * The other starts with a wrong database password, to see the plug-in left disabled with an
 * access-denied error logged at SEVERE. The third test round-trips an item array through
 * InventorySerializer.
 */
package com.galtatec.vitainvent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtatec.vitainvent.gui.PlayerListGUI;
import com.galtatec.vitainvent.utils.InventorySerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class StartupTest extends ServerTest {

    @Test
    void enableCreatesTablesAndRegistersCommand() throws Exception {
        // Dropping all three tables before the restart shows that enabling creates them, rather
        // than finding them left from an earlier run.
        sql("DROP TABLE vi_inventories, vi_backups, vi_audit_logs");
        server.stop();
        start();
        assertEquals(3L, count("information_schema.tables WHERE table_schema = DATABASE() AND table_name IN ('vi_inventories', 'vi_backups', 'vi_audit_logs')"));
        server.run("join Steve op");
        server.run("as Steve vitainvent");
        assertInstanceOf(PlayerListGUI.class, openGui("Steve"));
    }

    @Test
    void wrongPasswordLogsAndDisables() throws Exception {
        server.stop();
        List<LogRecord> severe = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { if (record.getLevel() == Level.SEVERE) severe.add(record); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        // Only SEVERE records reach the list, and the handler is removed in finally so it never
        // stays on the VitaInvent logger into later tests, even when start throws.
        Logger.getLogger("VitaInvent").addHandler(handler);
        try {
            start("password: vitainvent", "password: wrong");
        } finally {
            Logger.getLogger("VitaInvent").removeHandler(handler);
        }
        assertFalse(server.getPluginManager().isPluginEnabled(plugin));
        assertTrue(severe.stream().anyMatch(r -> r.getMessage().contains("Access denied")), "the cause is logged");
    }

    @Test
    void serializerKeepsEmptySlotsNamesAndLore() {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.setDisplayName("\u00a7bExcalibur");
        meta.setLore(List.of("first", "second"));
        sword.setItemMeta(meta);
        // Nulls at both ends and in between check that empty slots keep their positions;
        // assertArrayEquals then compares with ItemStack.equals, which covers type, amount and
        // meta.
        ItemStack[] items = {null, sword, null, new ItemStack(Material.DIRT, 3), null};
        assertArrayEquals(items, InventorySerializer.deserialize(InventorySerializer.serialize(items)));
    }
}
