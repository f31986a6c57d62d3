/*
 * Stand-in for Bukkit's Player: a name and offline-mode UUID, a 41-slot inventory, a 27-slot ender
 * chest, XP, game mode and the inventory open on screen. An op has every permission, others none.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(null, 41, "Inventory");
    private final Inventory enderChest = new Inventory(null, 27, "Ender Chest");
    private boolean op;
    private int level;
    private float exp;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Inventory openInventory;

    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    public Inventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Ops have every permission, others none; Bukkit also grants non-ops any permission whose
     * default is true.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    /**
     * Null when closed, whereas Bukkit returns an InventoryView, never null.
     */
    public Inventory getOpenInventory() { return openInventory; }
    public void openInventory(Inventory inventory) { this.openInventory = inventory; }
    public void closeInventory() { this.openInventory = null; }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }
}
