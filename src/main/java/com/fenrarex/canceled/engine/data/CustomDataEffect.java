/*
 * Reads its five fields in stream order: index, operation, repeating, base, growth. The first
 * three are public finals, and the value is computed on demand from the last two.
 */
package com.fenrarex.canceled.engine.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A change of one unifiedCustomData slot: slot index, operation (EventOperations'
 * computeSimpleValue codes), whether it runs again on every tick of its buff, and its value,
 * base + growth * level.
 */
public class CustomDataEffect {
    public final short index;
    public final byte operation;
    public final boolean repeating;
    private final int base;
    private final int growth;

    public CustomDataEffect(DataInputStream in) throws IOException {
        index = in.readShort();
        operation = in.readByte();
        repeating = in.readBoolean();
        base = in.readInt();
        growth = in.readInt();
    }

    public int getValue(int level) {
        // Linear in level: base 10, growth 5 and level 3 give 25. Java int arithmetic wraps on
        // overflow.
        return base + growth * level;
    }
}
