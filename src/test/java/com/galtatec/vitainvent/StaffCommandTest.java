/*
 * Drives the admin paths as a player or the console would: the backup and restore subcommands, the
 * menu chain from player list to confirmation, error messages with tab completion, and paging of
 * the backup list. Steve joins as an operator, and Alex as a plain player with 5 diamonds at level
 * 7. The expected lines are the config's messages as printed with the sender's name.
 */
package com.galtatec.vitainvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtatec.vitainvent.gui.BackupListGUI;
import com.galtatec.vitainvent.gui.ConfirmGUI;
import com.galtatec.vitainvent.gui.PreviewGUI;
import com.galtatec.vitainvent.models.BackupType;
import com.galtatec.vitainvent.utils.InventorySerializer;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StaffCommandTest extends ServerTest {

    @BeforeEach
    void players() {
        server.run("join Steve op");
        server.run("join Alex");
        server.run("give Alex DIAMOND 5");
        server.run("xp Alex 7");
    }

    /** Waits for a backup of Alex's diamonds, then changes what Alex holds; gives its id. */
    private int backupThenChangeAlex(String sender) throws Exception {
        // The caller chooses who runs the command, so the same setup serves the player and console
        // tests.
        server.run("as " + sender + " vitainvent backup Alex");
        await("the manual backup", () -> count("vi_backups WHERE type = 'MANUAL'") == 1);
        // After the backup Alex gets 3 dirt and drops to level 1, so a restore shows in both the
        // items and the level.
        server.run("give Alex DIRT 3");
        server.run("xp Alex 1");
        // The manual backup is the only row in vi_backups at this point.
        return ((Number) sql("SELECT id FROM vi_backups")).intValue();
    }

    private void assertAlexRestored() throws Exception {
        await("the restore", () -> player("Alex").getLevel() == 7);
        assertEquals(new ItemStack(Material.DIAMOND, 5), player("Alex").getInventory().getItem(0));
        // The dirt added after the backup must be gone, not merged in.
        assertNull(player("Alex").getInventory().getItem(1));
        await("the audit row", () -> count("vi_audit_logs WHERE action = 'RESTORE'") == 1);
    }

    @Test
    void guiPathRestoresWithProtectionBackupAndAudit() throws Exception {
        int id = backupThenChangeAlex("Steve");
        server.run("as Steve vitainvent");
        // Slot 1 of the player list is taken to be Alex's head; the wait checks that the list
        // opened is Alex's, with the backup at slot 0.
        server.run("click Steve 1");
        await("Alex's backups", () -> openGui("Steve") instanceof BackupListGUI gui && gui.getBackupId(0) == id);
        server.run("click Steve 0");
        await("the preview", () -> openGui("Steve") instanceof PreviewGUI gui && gui.getInventory().getItem(49) != null);
        // A click on an item in the preview is cancelled, so the diamond stays in the view.
        server.run("click Steve 0");
        assertEquals(Material.DIAMOND, player("Steve").getOpenInventory().getItem(0).getType(), "a view gives no item away");
        server.run("click Steve 49");
        await("the confirmation", () -> openGui("Steve") instanceof ConfirmGUI);
        // Slot 14 is in the cancel range 14 to 16 and leads back to the preview.
        server.run("click Steve 14");
        await("the preview again", () -> openGui("Steve") instanceof PreviewGUI gui && gui.getInventory().getItem(49) != null);
        server.run("click Steve 49");
        await("the confirmation again", () -> openGui("Steve") instanceof ConfirmGUI);
        // Slot 10 confirms, and the menu is closed at once.
        server.run("click Steve 10");
        assertNull(player("Steve").getOpenInventory());
        assertAlexRestored();
        await("the protection backup", () -> count("vi_backups WHERE type = 'PROTECTION'") == 1);
        List<ItemStack> protection = Arrays.asList(InventorySerializer.deserialize((String) sql("SELECT inventory_data FROM vi_backups WHERE type = 'PROTECTION'")));
        // The PROTECTION backup was taken before the restore, so it still holds the dirt.
        assertTrue(protection.contains(new ItemStack(Material.DIRT, 3)), "the protection backup holds what Alex had before");
        assertTrue(output.toString().contains("[Steve] [VitaInvent] Inventario de Alex restaurado."));
    }

    @Test
    void consoleBacksUpAndRestores() throws Exception {
        int id = backupThenChangeAlex("console");
        assertTrue(output.toString().contains("[console] [VitaInvent] Backup creado para Alex."));
        // From the console, the admin passed to restoreBackup is null.
        server.run("as console vitainvent restore Alex " + id);
        assertAlexRestored();
        assertEquals("00000000-0000-0000-0000-000000000000", sql("SELECT admin_uuid FROM vi_audit_logs"));
    }

    @Test
    void errorPathsAndCompletion() throws Exception {
        // Each command below gives one expected line, in order: offline name, non-numeric id,
        // restore without a name, console without arguments, Alex without permission, then the two
        // completions.
        server.run("as Steve vitainvent backup Bob");
        server.run("as Steve vitainvent restore Alex one");
        server.run("as Steve vitainvent restore");
        server.run("as console vitainvent");
        server.run("as Alex vitainvent backup Alex");
        // re completes to restore; at the second argument, A matches Alex only and Steve is
        // filtered out.
        server.run("tab Steve vitainvent re");
        server.run("tab Steve vitainvent backup A");
        assertEquals(String.join(System.lineSeparator(),
                "[Steve] [VitaInvent] El jugador Bob no está conectado.",
                "[Steve] [VitaInvent] one no es un ID de backup válido.",
                "[Steve] [VitaInvent] Uso: /vitainvent [backup <jugador> | restore <jugador> <id>]",
                "[console] [VitaInvent] Solo un jugador puede abrir el menú.",
                "[Alex] [VitaInvent] No tienes permiso para hacer esto.",
                "[restore]",
                "[Alex]", ""), output.toString());
        // None of the failed commands made a backup.
        assertEquals(0L, count("vi_backups"));
    }

    @Test
    void backupListPages() throws Exception {
        // 46 is one more than a page of 45, so page 2 holds a single backup at slot 0.
        for (int i = 0; i < 46; i++) plugin.getInventoryManager().createBackup(player("Alex"), BackupType.MANUAL).join();
        server.run("as Steve vitainvent");
        server.run("click Steve 1");
        await("page 1", () -> openGui("Steve") instanceof BackupListGUI gui && gui.getInventory().getItem(53) != null);
        // On page 0 the previous slot shows filler and the next slot shows an arrow; on page 1 it
        // is the other way round.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, player("Steve").getOpenInventory().getItem(45).getType());
        assertEquals(Material.ARROW, player("Steve").getOpenInventory().getItem(53).getType());
        server.run("click Steve 53");
        await("page 2", () -> openGui("Steve") instanceof BackupListGUI gui && gui.getPage() == 1 && gui.getInventory().getItem(53) != null);
        assertEquals(Material.ARROW, player("Steve").getOpenInventory().getItem(45).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, player("Steve").getOpenInventory().getItem(53).getType());
        assertNotNull(player("Steve").getOpenInventory().getItem(0));
        assertNull(player("Steve").getOpenInventory().getItem(1));
        // isButton rejects filler, so this click changes nothing and the check can follow at once.
        server.run("click Steve 53");
        assertEquals(1, ((BackupListGUI) openGui("Steve")).getPage(), "filler turns no page");
        server.run("click Steve 45");
        await("page 1 again", () -> ((BackupListGUI) openGui("Steve")).getPage() == 0);
    }
}
