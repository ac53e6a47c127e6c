/*
 * Adds nothing to DataEntry; the constructor hands the stream on so DataEntry reads the property
 * table and the stacking fields.
 */
package com.fenrarex.canceled.game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The skill table's element type (GameData.getSkillDatas); every one is a PropertyTable.
 */
public abstract class SkillData extends DataEntry {
    protected SkillData(DataInputStream in) throws IOException {
        super(in);
    }
}
