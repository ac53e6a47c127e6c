/*
 * Holds one string, set at construction and read back through getName; no text replacement happens
 * here.
 */
package com.fenrarex.canceled.game.data;

/**
 * A name of the game data's text records (speaker titles, actor names); "playerName" in it
 * stands for the player's name (EventOperations.replacePlayerName).
 */
public class NamedRecord extends TableRecord {
    private final String name;

    public NamedRecord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
