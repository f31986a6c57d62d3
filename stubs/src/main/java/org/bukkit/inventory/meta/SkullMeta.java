/*
 * Stand-in for Bukkit's SkullMeta: a head's owner, kept by UUID.
 */
package org.bukkit.inventory.meta;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private UUID owner;

    /**
     * Null if the owner never joined; Bukkit still returns an OfflinePlayer.
     */
    public OfflinePlayer getOwningPlayer() { return owner != null ? Bukkit.getOfflinePlayer(owner) : null; }

    public boolean setOwningPlayer(OfflinePlayer player) {
        this.owner = player != null ? player.getUniqueId() : null;
        return true;
    }

    @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner); }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), owner); }
    @Override public String toString() { return super.toString() + " owner " + owner; }
}
