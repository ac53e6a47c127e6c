package com.fenrarex.canceled.engine.data;

import com.fenrarex.canceled.game.data.DataEntry;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A buff: its group (stacking compares groups; stack mode 0 new / 1 same source / 2 any;
 * stackable = durations add up), the tick interval, the turn limit (-1 none), its property
 * table by level (the values a buff adds; percentages scale the unit's own value) and the
 * unifiedCustomData effects run at start, at end and every interval.
 */
public class BuffData extends DataEntry {
    private final int groupId;
    private final byte stackMode;
    private final boolean stackable;
    private final int interval;
    private final int turnLimit;
    private final CustomDataEffect[] startEffects;
    private final CustomDataEffect[] endEffects;
    private final CustomDataEffect[] tickEffects;

    public BuffData(DataInputStream in) throws IOException {
        super(in);
        groupId = in.readInt();
        stackMode = in.readByte();
        stackable = in.readBoolean();
        interval = in.readInt();
        turnLimit = in.readInt();
        startEffects = readEffects(in);
        endEffects = readEffects(in);
        tickEffects = readEffects(in);
    }

    private static CustomDataEffect[] readEffects(DataInputStream in) throws IOException {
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
        return groupId;
    }

    public byte getStackMode() {
        return stackMode;
    }

    public boolean isStackable() {
        return stackable;
    }

    public int getInterval() {
        return interval;
    }

    public boolean hasTurnLimit() {
        return turnLimit >= 0;
    }

    public int getTurnLimit() {
        return turnLimit;
    }

    public boolean hasStatModifiers() {
        return hasValues();
    }

    public int getMaxValue(int prop, short level) {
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
