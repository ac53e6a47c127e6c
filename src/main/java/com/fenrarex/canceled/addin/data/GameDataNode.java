package com.fenrarex.canceled.addin.data;

import com.fenrarex.canceled.game.data.GameEntry;

/**
 * An entry of the list that GameData.getEntries hands out; every one is a GameDataEntry.
 */
public abstract class GameDataNode extends GameEntry {
}
