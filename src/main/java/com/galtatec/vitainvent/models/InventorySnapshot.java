/*
 * Holds the four values that make up one stored inventory, matching the inventory_data,
 * enderchest_data, xp_level and xp_exp columns of both tables.
 */
package com.galtatec.vitainvent.models;

import org.bukkit.inventory.ItemStack;

/**
 * A copy of a player's inventory, ender chest (null when not backed up) and XP at one moment.
 */
public class InventorySnapshot {
    private final ItemStack[] inventoryContents;
    private final ItemStack[] enderChestContents;
    private final int xpLevel;
    private final float xpExp;

    public InventorySnapshot(ItemStack[] inventoryContents, ItemStack[] enderChestContents, int xpLevel, float xpExp) {
        // The arrays are kept as given, not copied, so later changes to them by the caller show
        // through the getters.
        this.inventoryContents = inventoryContents;
        this.enderChestContents = enderChestContents;
        this.xpLevel = xpLevel;
        this.xpExp = xpExp;
    }

    public ItemStack[] getInventoryContents() { return inventoryContents; }
    public ItemStack[] getEnderChestContents() { return enderChestContents; }
    public int getXpLevel() { return xpLevel; }
    public float getXpExp() { return xpExp; }
}
