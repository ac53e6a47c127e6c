/*
 * Reads the DataEntry fields first, then three optional effect lists in a fixed order: start, end,
 * tick. The getters expose DataEntry's group, limit, hasValues and valueOf under buff names, while
 * the table logic stays in DataEntry.
 */
package com.fenrarex.canceled.engine.data;

import com.fenrarex.canceled.game.data.DataEntry;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A buff: its property table by level (the values a buff adds; percentages scale the unit's own
 * value), how it stacks (DataEntry; stacking compares groups, the limit is the turn limit) and
 * the unifiedCustomData effects run at start, at end and every interval.
 */
public class BuffData extends DataEntry {
    private final CustomDataEffect[] startEffects;
    private final CustomDataEffect[] endEffects;
    private final CustomDataEffect[] tickEffects;

    public BuffData(DataInputStream in) throws IOException {
        super(in);
        startEffects = readEffects(in);
        endEffects = readEffects(in);
        tickEffects = readEffects(in);
    }

    private static CustomDataEffect[] readEffects(DataInputStream in) throws IOException {
        // readByte is signed. A count of 0, or a byte of 128 or more (read as negative), gives
        // null rather than an empty array, so callers must check each list for null.
        int n = in.readByte();
        if (n <= 0) {
            return null;
        }
        CustomDataEffect[] effects = new CustomDataEffect[n];
        for (int i = 0; i < n; i++) {
            effects[i] = new CustomDataEffect(in);
        }
        return effects;
    }

    public int getGroupId() {
        return group();
    }

    public boolean hasTurnLimit() {
        // A negative limit means there is no turn limit. A limit of 0 still counts as a limit.
        return limit() >= 0;
    }

    public int getTurnLimit() {
        return limit();
    }

    public boolean hasStatModifiers() {
        return hasValues();
    }

    public int getMaxValue(int prop, short level) {
        // Forwards the property index and level to valueOf with no clamping.
        return valueOf(prop, level);
    }

    public CustomDataEffect[] getStartEffects() {
        return startEffects;
    }

    public CustomDataEffect[] getEndEffects() {
        return endEffects;
    }

    public CustomDataEffect[] getTickEffects() {
        return tickEffects;
    }
}
