/*
 * Parses a property table record into four parallel arrays indexed by property id 0..38, then
 * reads the stacking fields. Subclasses reach the group, the limit and the values through
 * protected accessors.
 */
package com.fenrarex.canceled.game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A table of the 39 unit properties by level, shared by skills (PropertyTable) and buffs
 * (engine.data.BuffData): for each listed property whether it is a percentage (hundredths of a
 * percent) and its value base + growth * level. Unlisted properties are 0. After the table both
 * read how their timed uses stack on a unit: group (buff) or order id (skill), stack mode 0 new /
 * 1 same source / 2 any, stackable = durations add up, the tick interval and the limit (-1 none).
 */
public abstract class DataEntry {
    private final boolean[] listed = new boolean[39];
    private final boolean[] percent = new boolean[39];
    private final int[] base = new int[39];
    private final int[] growth = new int[39];
    private final boolean hasValues;
    private final int group;
    private final byte stackMode;
    private final boolean stackable;
    private final int interval;
    private final int limit;

    protected DataEntry(DataInputStream in) throws IOException {
        // Each entry holds a property byte, a percent flag, a base int and a growth int. A
        // property id outside 0..38 throws ArrayIndexOutOfBoundsException, and a repeated id
        // overwrites the earlier entry. The count byte is signed, so values above 127 read as
        // negative and list nothing.
        int n = in.readByte();
        hasValues = n > 0;
        for (int i = 0; i < n; i++) {
            int prop = in.readByte();
            listed[prop] = true;
            percent[prop] = in.readBoolean();
            base[prop] = in.readInt();
            growth[prop] = in.readInt();
        }
        group = in.readInt();
        stackMode = in.readByte();
        stackable = in.readBoolean();
        interval = in.readInt();
        limit = in.readInt();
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

    protected int group() {
        return group;
    }

    protected int limit() {
        return limit;
    }

    public boolean isPercent(int prop) {
        return percent[prop];
    }

    public boolean hasProperty(int prop) {
        return listed[prop];
    }

    protected boolean hasValues() {
        return hasValues;
    }

    protected int valueOf(int prop, int level) {
        // Unlisted properties give 0 + 0 * level = 0. Example: base 10 with growth 3 gives 22 at
        // level 4.
        return base[prop] + growth[prop] * level;
    }
}
