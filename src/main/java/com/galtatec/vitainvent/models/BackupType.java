/*
 * Lists the reasons a backup can be made; DEATH, MANUAL and GAMEMODE_CHANGE come from the listener
 * and the command.
 */
package com.galtatec.vitainvent.models;

/**
 * Why a backup was made. Stored by name in the backups table's type column.
 */
public enum BackupType {
    DEATH,
    MANUAL,
    GAMEMODE_CHANGE,
    /** Taken of the target just before a restore overwrites its inventory. */
    PROTECTION
}
