/*
 * Base of the item records. The constructor reads ItemData's fields, then raw references to the
 * items this one is a material of, then the composition and decomposition recipe lists. Those
 * references stay plain numbers until resolve is given the full equipment and goods arrays.
 * resolve turns them into item objects and drops the raw form, so it must run once, after every
 * item is loaded.
 */
package com.fenrarex.canceled.core.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item of the game data (goods or equipment) with what composing and decomposing use: the
 * items it is a material of, the recipes that make it and the ways to decompose it.
 */
public abstract class GameItem extends ItemData {
    private final short id;
    private short[] composeRefs;
    private GameItem[] canComposeItems;
    private final CompositionPart[] compositionParts;
    private final CompositionPart[] decompositionParts;

    protected GameItem(short id, DataInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the stream order is UTF name, int price,
        // short icon.
        super(in.readUTF(), in.readInt(), in.readShort());
        this.id = id;
        // Stored flat as pairs: even slots hold the type read as a byte, odd slots the id read as
        // a short. For example, a count of 2 gives the four slots [type0, id0, type1, id1].
        composeRefs = new short[in.readByte() * 2];
        for (int i = 0; i < composeRefs.length; i++) {
            composeRefs[i] = (short) (i % 2 == 0 ? in.readByte() : in.readShort());
        }
        compositionParts = readParts(in);
        decompositionParts = readParts(in);
    }

    /**
     * Used for both recipe lists. A count of zero gives an empty array, not null.
     */
    private static CompositionPart[] readParts(DataInputStream in) throws IOException {
        CompositionPart[] parts = new CompositionPart[in.readByte()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new CompositionPart(in);
        }
        return parts;
    }

    /** turns the (type, id) pairs read by the constructor into items, once all items are read */
    public void resolve(GameItem[] equipments, GameItem[] goods) {
        if (composeRefs.length > 0) {
            canComposeItems = new GameItem[composeRefs.length / 2];
            for (int i = 0; i < canComposeItems.length; i++) {
                // Type 0 indexes the equipment array and any other type indexes the goods array,
                // so the pair (1, 5) becomes goods[5]. An id outside its array throws.
                canComposeItems[i] = (composeRefs[2 * i] == 0 ? equipments : goods)[composeRefs[2 * i + 1]];
            }
        }
        // Set to null even when there were no pairs, so resolve can run only once. canComposeItems
        // stays null when this item is a material of nothing.
        composeRefs = null;
    }

    public short getId() {
        return id;
    }

    /** the items this one is a material of, or null */
    public GameItem[] getCanComposeItems() {
        return canComposeItems;
    }

    public CompositionPart[] getCompositionParts() {
        return compositionParts;
    }

    public CompositionPart[] getDecompositionParts() {
        return decompositionParts;
    }
}
