/*
 * Saves and loads one record type at a record id into or out of a slot, and reports the current
 * slot.
 */
package com.fenrarex.canceled.addin.scene;

/**
 * The scene's actor records: the current scene slot and the saves and loads of the game archive
 * (".si"), the system variables (".a") and the format version (".to"), each at a record id.
 */
public interface ActorManager {
    int getCurrentSlot();

    /**
     * slot: the slot to store in (or take from) the archive, -1 for the current (stored) one; false
     * when nothing was stored
     */
    boolean save(int recordId, int slot, String type);

    boolean load(int recordId, int slot, String type);
}
