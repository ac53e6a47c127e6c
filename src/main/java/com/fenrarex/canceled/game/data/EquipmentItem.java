/*
 * Pairs a shared Equipment with its own property array. The array is cloned at creation, so later
 * changes to this item leave the Equipment's array alone. save and load pass the array through
 * Collision.writeInts and readInts, and load replaces it outright.
 */
package com.fenrarex.canceled.game.data;

import com.fenrarex.canceled.core.data.Equipment;
import com.fenrarex.engine.util.Collision;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One piece of equipment the player owns. It starts with its equipment's bonuses and keeps its
 * own copy, which is saved with it.
 */
public class EquipmentItem {
    private final Equipment equipment;
    private int[] propertyDatas;

    public EquipmentItem(Equipment equipment) {
        this.equipment = equipment;
        propertyDatas = equipment.getPropertyDatas().clone();
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public int[] getPropertyDatas() {
        return propertyDatas;
    }

    public void save(DataOutputStream out) throws IOException {
        Collision.writeInts(propertyDatas, out);
    }

    public void load(DataInputStream in) throws IOException {
        propertyDatas = Collision.readInts(in);
    }
}
