/*
 * Adds nothing of its own: the constructor passes the id and the stream straight to the
 * Composition constructor.
 */
package com.fenrarex.canceled.game.goods;

import com.fenrarex.canceled.game.data.Composition;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The goods table's element type (GameData.getGoodsDatas); every one is a core.data.Goods.
 */
public abstract class GoodsData extends Composition {
    protected GoodsData(short id, DataInputStream in) throws IOException {
        super(id, in);
    }
}
