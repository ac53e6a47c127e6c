/*
 * Extends the shared Composition record with fields read right after the superclass's own. It also
 * keeps a mutable list of EquipmentItem objects. create returns a new item of this kind without
 * adding it to that list. bindItem, unbindItem and reset are the only calls that change the list.
 */
package com.fenrarex.canceled.core.data;

import com.fenrarex.canceled.game.data.Composition;
import com.fenrarex.canceled.game.data.EquipmentItem;
import com.fenrarex.engine.util.Collision;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An equipment kind: its slot type, the level needed to wear it, its sort order and score and
 * its bonuses. It knows the items of it the player owns (in the bag or worn).
 */
public class Equipment extends Composition {
    private final byte type;
    private final int limitLevel;
    private final int orderId;
    private final int score;
    private final int[] propertyDatas;
    /**
     * Filled only through bindItem and emptied through unbindItem and reset.
     */
    private final List<EquipmentItem> items = new ArrayList<EquipmentItem>();

    /**
     * The stream order must match the data: Composition's fields first, then type, limitLevel,
     * orderId, score and finally the int array read by Collision.readInts.
     */
    public Equipment(short id, DataInputStream in) throws IOException {
        super(id, in);
        type = in.readByte();
        limitLevel = in.readInt();
        orderId = in.readInt();
        score = in.readInt();
        propertyDatas = Collision.readInts(in);
    }

    public byte getType() {
        return type;
    }

    public int getLimitLevel() {
        return limitLevel;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getScore() {
        return score;
    }

    public int[] getPropertyDatas() {
        return propertyDatas;
    }

    public EquipmentItem create() {
        return new EquipmentItem(this);
    }

    public void bindItem(EquipmentItem item) {
        // contains compares with equals, so binding an item that is already in the list does
        // nothing and the list never holds duplicates.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    /**
     * Same as bindItem.
     */
    public void bind(EquipmentItem item) {
        bindItem(item);
    }

    public void unbindItem(EquipmentItem item) {
        // Removes the first equal element. An item that is not in the list leaves it unchanged.
        items.remove(item);
    }

    public void reset() {
        items.clear();
    }
}
