/*
 * Stores the two arrays it is given and returns those same arrays from the getters, with no copy.
 * A change a caller makes to a returned array therefore shows through to every other holder.
 */
package com.fenrarex.canceled.core.data;

/**
 * A shop page (ItemInfoAction): the goods ids and equipment ids it lists, in slot order.
 */
public class ItemSlots {
    private final short[] goodsSlots;
    private final short[] equipSlots;

    public ItemSlots(short[] goodsSlots, short[] equipSlots) {
        this.goodsSlots = goodsSlots;
        this.equipSlots = equipSlots;
    }

    public short[] getGoodsSlots() {
        return goodsSlots;
    }

    public short[] getEquipSlots() {
        return equipSlots;
    }
}
