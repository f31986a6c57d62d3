package org.bukkit.entity;

/**
 * Stand-in for Bukkit's HumanEntity: what clicks in an inventory; only players do here.
 */
public interface HumanEntity {
}
