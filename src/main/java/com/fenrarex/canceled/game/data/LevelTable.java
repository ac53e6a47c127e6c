/*
 * Adds no fields; UnitTemplate's constructor reads the whole record from the same stream.
 */
package com.fenrarex.canceled.game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A unit template as the player (PlayerInventory) reads it; GameData's templates are all
 * LevelTables.
 */
public class LevelTable extends UnitTemplate {
    public LevelTable(DataInputStream in) throws IOException {
        super(in);
    }
}
