package com.fenrarex.canceled.game.data;

/**
 * An entry of the game data's text records (GameData.getRecords); every one is a NamedRecord.
 */
public abstract class TableRecord {
}
