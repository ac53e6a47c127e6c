/*
 * Extends GoodsData with an order id and an int array, both read after the superclass's fields. It
 * also holds a count that never comes from the stream: the count starts at 0 and changes only
 * through setCount.
 */
package com.fenrarex.canceled.core.data;

import com.fenrarex.canceled.game.goods.GoodsData;
import com.fenrarex.engine.util.Collision;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A goods kind. There is one object per kind and it holds the stock the player has of it.
 */
public class Goods extends GoodsData {
    private final int orderId;
    private final int[] propertyDatas;
    private int count;

    public Goods(short id, DataInputStream in) throws IOException {
        super(id, in);
        orderId = in.readInt();
        // Collision.readInts reads from the same stream, so this read must come after orderId.
        propertyDatas = Collision.readInts(in);
    }

    public int getOrderId() {
        return orderId;
    }

    /** what using one of it adds to each property */
    public int[] getPropertyDatas() {
        return propertyDatas;
    }

    public int getCount() {
        return count;
    }

    /**
     * Nothing is checked here: any int, including a negative one, is stored as given.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
