/*
 * Stand-in for Bukkit's ItemMeta: display name and lore.
 */
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;

public class ItemMeta implements Serializable, Cloneable {
    private String displayName;
    private List<String> lore;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    /**
     * Hands out the stored list, so edits change this meta; Bukkit returns a copy.
     */
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore != null ? new ArrayList<>(lore) : null; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(displayName, ((ItemMeta) o).displayName)
                && Objects.equals(lore, ((ItemMeta) o).lore);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore); }

    @Override
    public String toString() {
        return "\"" + ChatColor.stripColor(String.valueOf(displayName)) + "\"" + (lore != null ? " " + ChatColor.stripColor(lore.toString()) : "");
    }
}
