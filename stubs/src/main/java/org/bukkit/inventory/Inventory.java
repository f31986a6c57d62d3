/*
 * Stand-in for Bukkit's Inventory: a titled row of slots and its holder.
 */
package org.bukkit.inventory;

import java.util.Arrays;

/**
 * Unlike Bukkit, where Inventory is an interface the server implements, this is a concrete class.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return contents.length; }
    public ItemStack getItem(int slot) { return contents[slot]; }
    public void setItem(int slot, ItemStack item) { contents[slot] = item; }
    public ItemStack[] getContents() { return contents.clone(); }
    public void clear() { Arrays.fill(contents, null); }

    public int firstEmpty() {
        return Arrays.asList(contents).indexOf(null);
    }

    public void setContents(ItemStack[] items) {
        if (items.length > contents.length) throw new IllegalArgumentException("Too many items: " + items.length);
        clear();
        System.arraycopy(items, 0, contents, 0, items.length);
    }
}
