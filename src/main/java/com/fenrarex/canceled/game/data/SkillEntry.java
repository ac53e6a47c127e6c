/*
 * Renames NumberStyle's getters for its callers, each for the same kind: getSlot returns
 * getEffect, getValues and getEffects both return getOffset, and getOffsets and getParams both
 * return getFrames.
 */
package com.fenrarex.canceled.game.data;

import com.fenrarex.canceled.engine.data.NumberStyle;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A number style as TemplateUnit and PlayerInventory name it (see NumberStyle); GameData's
 * number styles are all SkillEntries.
 */
public class SkillEntry extends NumberStyle {
    public SkillEntry(DataInputStream in) throws IOException {
        super(in);
    }

    public SkillSlot getSlot(int kind) {
        return getEffect(kind);
    }

    public short[] getValues(int kind) {
        return getOffset(kind);
    }

    public short[] getEffects(int kind) {
        return getOffset(kind);
    }

    public short[] getOffsets(int kind) {
        return getFrames(kind);
    }

    public short[] getParams(int kind) {
        return getFrames(kind);
    }
}
