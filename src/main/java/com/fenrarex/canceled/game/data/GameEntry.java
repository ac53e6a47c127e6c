package com.fenrarex.canceled.game.data;

/**
 * Base of the game data addin's value entries: the system variates (GameDataEntry) and the tasks
 * (ResourceEntry).
 */
public abstract class GameEntry {
}
