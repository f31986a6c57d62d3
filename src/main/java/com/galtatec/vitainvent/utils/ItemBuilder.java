/*
 * Wraps one ItemStack and its meta: the setters change only the meta, and build writes it back
 * onto the item.
 */
package com.galtatec.vitainvent.utils;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Fluent builder for the GUI items.
 */
public class ItemBuilder {
    private final ItemStack item;
    /**
     * Taken once in the constructor; edits to it reach the item only when build runs.
     */
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        meta.setDisplayName(name);
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        meta.setLore(lore);
        return this;
    }

    /**
     * Sets the head's owner, which GUIManager reads back to know whose backups to list. Only a
     * player head has a SkullMeta.
     */
    public ItemBuilder skull(UUID owner) {
        if (meta instanceof SkullMeta skullMeta) skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
        return this;
    }

    /**
     * Each call returns the same ItemStack, not a copy.
     */
    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
