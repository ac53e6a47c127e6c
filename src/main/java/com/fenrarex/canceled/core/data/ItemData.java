/*
 * Holds a name and a price beside the icon animation id that the constructor hands to Painter.
 * Both fields are protected and not final, so subclasses can change them after construction.
 */
package com.fenrarex.canceled.core.data;

/**
 * What goods and equipment share for the shop and bag views: a name, a price and an icon.
 */
public abstract class ItemData extends Painter {
    protected String name;
    protected int price;

    protected ItemData(String name, int price, short icon) {
        super(icon);
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }
}
