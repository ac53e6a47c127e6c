/*
 * Reads exactly what CustomDataEffect reads. valueFor only adds an entry point that takes a short
 * level, so its result is base + growth * level.
 */
package com.fenrarex.canceled.core.data;

import com.fenrarex.canceled.engine.data.CustomDataEffect;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill's unifiedCustomData change (the same record as a buff's CustomDataEffect).
 */
public class StatModifier extends CustomDataEffect {
    public StatModifier(DataInputStream in) throws IOException {
        super(in);
    }

    public int valueFor(short level) {
        return getValue(level);
    }
}
