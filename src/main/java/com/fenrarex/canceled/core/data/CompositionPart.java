/*
 * Reads one recipe from the stream in a fixed order (an int cost, a byte material count, then that
 * many PartsElement records) and returns both exactly as read.
 */
package com.fenrarex.canceled.core.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A recipe: the money it costs and its materials.
 */
public class CompositionPart {
    private final int money;
    private final PartsElement[] parts;

    public CompositionPart(DataInputStream in) throws IOException {
        money = in.readInt();
        // The count is a signed byte, so it ranges from 0 to 127. A negative value makes the array
        // allocation throw.
        parts = new PartsElement[in.readByte()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new PartsElement(in);
        }
    }

    public int getMoney() {
        return money;
    }

    public PartsElement[] getPartsElements() {
        return parts;
    }
}
