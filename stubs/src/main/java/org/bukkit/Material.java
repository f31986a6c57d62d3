/*
 * Stand-in for Bukkit's Material: the ones the plug-in's GUIs use and a few to play with.
 */
package org.bukkit;

/**
 * Holds only a few materials; Bukkit's enum has every item and block type.
 */
public enum Material {
    ARROW, BARRIER, BOOK, BREAD, COBBLESTONE, DIAMOND, DIAMOND_SWORD, DIRT, ENDER_PEARL, EXPERIENCE_BOTTLE,
    GRAY_STAINED_GLASS_PANE, IRON_INGOT, LIME_STAINED_GLASS_PANE, PAPER, PLAYER_HEAD, RED_STAINED_GLASS_PANE,
    STONE, TORCH
}
