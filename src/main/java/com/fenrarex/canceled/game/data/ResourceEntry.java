/*
 * A short read from a single two-byte field. setValue replaces it with no range check, and nothing
 * in this class writes it back.
 */
package com.fenrarex.canceled.game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A task value (a short). All tasks are written with every game snapshot (".si").
 */
public class ResourceEntry extends GameEntry {
    private short value;

    public ResourceEntry(DataInputStream in) throws IOException {
        value = in.readShort();
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }
}
