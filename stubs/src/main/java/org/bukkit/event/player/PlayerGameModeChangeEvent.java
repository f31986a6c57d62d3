/*
 * Stand-in for Bukkit's PlayerGameModeChangeEvent: fired before the new mode is set.
 */
package org.bukkit.event.player;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Not Cancellable here, unlike Bukkit's event.
 */
public class PlayerGameModeChangeEvent extends Event {
    private final Player player;
    private final GameMode newGameMode;

    public PlayerGameModeChangeEvent(Player player, GameMode newGameMode) {
        this.player = player;
        this.newGameMode = newGameMode;
    }

    public Player getPlayer() { return player; }
    public GameMode getNewGameMode() { return newGameMode; }
}
