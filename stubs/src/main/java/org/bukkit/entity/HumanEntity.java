/*
 * Stand-in for Bukkit's HumanEntity: what clicks in an inventory; only players do here.
 */
package org.bukkit.entity;

public interface HumanEntity {
}
