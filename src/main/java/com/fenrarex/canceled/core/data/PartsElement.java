/*
 * Reads one recipe material as a byte type, a short id and an int count, in that order, and
 * exposes them read-only. The DecompositionResult superclass takes nothing from the stream here,
 * since its no-argument constructor runs.
 */
package com.fenrarex.canceled.core.data;

import com.fenrarex.canceled.game.data.DecompositionResult;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One material of a recipe: item type (0 equipment, 1 goods), item id and count.
 */
public class PartsElement extends DecompositionResult {
    private final byte itemType;
    private final short itemId;
    private final int itemCount;

    public PartsElement(DataInputStream in) throws IOException {
        itemType = in.readByte();
        itemId = in.readShort();
        itemCount = in.readInt();
    }

    public byte getItemType() {
        return itemType;
    }

    public short getItemID() {
        return itemId;
    }

    public int getItemCount() {
        return itemCount;
    }
}
