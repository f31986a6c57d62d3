/*
 * Shows online players as heads in a 54-slot inventory, one per slot, in the order Bukkit lists
 * them. update clears and rebuilds every slot, so calling it again refreshes the list. Each head's
 * name and lore come from config with %player% replaced.
 */
package com.galtatec.vitainvent.gui;

import com.galtatec.vitainvent.VitaInvent;
import com.galtatec.vitainvent.utils.ItemBuilder;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class PlayerListGUI implements InventoryHolder {
    private final VitaInvent plugin;
    private final Inventory inventory;

    public PlayerListGUI(VitaInvent plugin) {
        this.plugin = plugin;
        String title = plugin.getMessageManager().color(plugin.getConfig().getString("gui.titles.player_list"));
        this.inventory = Bukkit.createInventory(this, 54, title);
        update();
    }

    public void update() {
        // Clearing first removes heads of players who have since left before the slots are
        // refilled from slot 0.
        inventory.clear();
        int slot = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players beyond the 54th are not shown, since there is no paging.
            if (slot >= 54) break;
            String name = plugin.getConfig().getString("gui.items.player_head.name").replace("%player%", player.getName());
            List<String> lore = plugin.getConfig().getStringList("gui.items.player_head.lore").stream().map(s -> s.replace("%player%", player.getName())).collect(Collectors.toList());
            inventory.setItem(slot++, new ItemBuilder(Material.PLAYER_HEAD).name(plugin.getMessageManager().color(name)).lore(plugin.getMessageManager().colorList(lore)).skull(player.getUniqueId()).build());
        }
    }

    @Override public Inventory getInventory() { return inventory; }
}
