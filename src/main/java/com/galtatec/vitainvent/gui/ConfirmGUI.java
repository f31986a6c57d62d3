/*
 * Builds a 27-slot confirmation screen for restoring one backup of one player. Everything is set
 * up synchronously in the constructor: every slot first gets filler, then the middle row is
 * overwritten. Slots 10–12 get the accept pane, slot 13 an info item whose lore carries the
 * player, backup id and date, and slots 14–16 the cancel pane. Materials, names and lore come from
 * the gui section of the config. The getters hand the target and backup id to whatever handles the
 * click.
 */
package com.galtatec.vitainvent.gui;

import com.galtatec.vitainvent.VitaInvent;
import com.galtatec.vitainvent.utils.ItemBuilder;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ConfirmGUI implements InventoryHolder {
    private final VitaInvent plugin;
    private final Inventory inventory;
    private final UUID targetUuid;
    private final String targetName;
    private final int backupId;
    /**
     * Inserted verbatim into the %date% placeholder of the info lore and not otherwise used.
     */
    private final String backupDate;

    public ConfirmGUI(VitaInvent plugin, UUID targetUuid, String targetName, int backupId, String backupDate) {
        this.plugin = plugin;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.backupId = backupId;
        this.backupDate = backupDate;
        String title = plugin.getMessageManager().color(plugin.getConfig().getString("gui.titles.confirm"));
        // Using this object as holder lets click handling recognise the confirmation screen and
        // read the target and backup id from it.
        this.inventory = Bukkit.createInventory(this, 27, title);
        setupItems();
    }

    private void setupItems() {
        Material filler = Material.valueOf(plugin.getConfig().getString("gui.filler_material", "GRAY_STAINED_GLASS_PANE"));
        // Filler goes in first so the writes below replace only middle-row slots and every other
        // slot keeps a pane.
        for (int i = 0; i < 27; i++) {
            inventory.setItem(i, new ItemBuilder(filler).name(" ").build());
        }
        Material confirmMat = Material.valueOf(plugin.getConfig().getString("gui.items.confirm_accept.material", "LIME_STAINED_GLASS_PANE"));
        String confirmName = plugin.getConfig().getString("gui.items.confirm_accept.name");
        List<String> confirmLore = plugin.getConfig().getStringList("gui.items.confirm_accept.lore");
        // Row two starts at slot 9, so slots 10–12 form a three-wide accept band just left of the
        // centre slot 13.
        for (int i = 10; i <= 12; i++) {
            inventory.setItem(i, new ItemBuilder(confirmMat).name(plugin.getMessageManager().color(confirmName)).lore(plugin.getMessageManager().colorList(confirmLore)).build());
        }
        String infoName = plugin.getConfig().getString("gui.items.confirm_info.name");
        Material infoMat = Material.valueOf(plugin.getConfig().getString("gui.items.confirm_info.material", "BOOK"));
        List<String> infoLore = plugin.getConfig().getStringList("gui.items.confirm_info.lore");
        // Placeholders are replaced before colorList runs, so the inserted player name, id and
        // date pass through the same coloring as the template text.
        infoLore = infoLore.stream().map(s -> s.replace("%player%", targetName).replace("%id%", String.valueOf(backupId)).replace("%date%", backupDate)).collect(Collectors.toList());
        inventory.setItem(13, new ItemBuilder(infoMat).name(plugin.getMessageManager().color(infoName)).lore(plugin.getMessageManager().colorList(infoLore)).build());
        Material cancelMat = Material.valueOf(plugin.getConfig().getString("gui.items.confirm_cancel.material", "RED_STAINED_GLASS_PANE"));
        String cancelName = plugin.getConfig().getString("gui.items.confirm_cancel.name");
        List<String> cancelLore = plugin.getConfig().getStringList("gui.items.confirm_cancel.lore");
        // Mirrors the accept band on the right side of slot 13.
        for (int i = 14; i <= 16; i++) {
            inventory.setItem(i, new ItemBuilder(cancelMat).name(plugin.getMessageManager().color(cancelName)).lore(plugin.getMessageManager().colorList(cancelLore)).build());
        }
    }

    public UUID getTargetUuid() { return targetUuid; }
    public String getTargetName() { return targetName; }
    public int getBackupId() { return backupId; }
    @Override public Inventory getInventory() { return inventory; }
}
