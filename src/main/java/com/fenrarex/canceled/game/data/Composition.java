/*
 * Adds nothing to GameItem; the constructor passes the id and stream straight on to GameItem's
 * constructor.
 */
package com.fenrarex.canceled.game.data;

import com.fenrarex.canceled.core.data.GameItem;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item as composing sees it (PlayerInventory.autoComposition / decompostition): goods and
 * equipment are compositions.
 */
public abstract class Composition extends GameItem {
    protected Composition(short id, DataInputStream in) throws IOException {
        super(id, in);
    }
}
