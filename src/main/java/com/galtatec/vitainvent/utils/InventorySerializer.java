/*
 * Converts item arrays to and from the Base64 text kept in the inventory_data and enderchest_data
 * columns, using Bukkit's object streams for the items.
 */
package com.galtatec.vitainvent.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns item arrays into Base64 text for the database and back. The length is written first, so
 * empty slots keep their places.
 */
public final class InventorySerializer {
    private InventorySerializer() {}

    public static String serialize(ItemStack[] items) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            // Null slots are written as null objects and read back as null, so {bread, null}
            // round-trips with its length of 2.
            out.writeInt(items.length);
            for (ItemStack item : items) {
                out.writeObject(item);
            }
        } catch (IOException e) {
            // Failures become unchecked exceptions, so callers need no throws clause.
            throw new IllegalStateException("Unable to serialize items", e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static ItemStack[] deserialize(String data) {
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            // The array size comes from the stored count, so an empty array round-trips as an
            // empty array.
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) {
                items[i] = (ItemStack) in.readObject();
            }
            return items;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to deserialize items", e);
        }
    }
}
