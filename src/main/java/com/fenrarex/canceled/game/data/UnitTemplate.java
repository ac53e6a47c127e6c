/*
 * Reads one template record from a stream in a fixed field order and then only serves it through
 * getters; nothing changes after construction. The per-property getters take property indices 0 to
 * 38, and a property with no curve in the record gives null from getLevelData and getCurve.
 */
package com.fenrarex.canceled.game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A unit template, chosen by baseInfo[13]: its kind, its number of effect slots (floating
 * numbers), the start and highest level, per property the range that setters keep it in, and per
 * property an optional level curve (CurveMath).
 */
public class UnitTemplate {
    private final byte kind;
    private final short effectSlots;
    private final short startLevel;
    private final short maxLevel;
    /**
     * Indexed by property from 0 to 38; the record stores each property's min and max next to each
     * other, so the two arrays are filled in the same loop.
     */
    private final int[] min = new int[39];
    private final int[] max = new int[39];
    private final float[][] curves = new float[39][];

    public UnitTemplate(DataInputStream in) throws IOException {
        kind = in.readByte();
        effectSlots = in.readShort();
        startLevel = in.readShort();
        maxLevel = in.readShort();
        for (int i = 0; i < 39; i++) {
            min[i] = in.readInt();
            max[i] = in.readInt();
        }
        // The curve count, each curve's property index and its length are signed bytes, so a curve
        // holds at most 127 floats. A property index that repeats replaces the earlier curve, and
        // an index outside 0 to 38 throws ArrayIndexOutOfBoundsException.
        for (int n = in.readByte(); n > 0; n--) {
            float[] curve = curves[in.readByte()] = new float[in.readByte()];
            for (int i = 0; i < curve.length; i++) {
                curve[i] = in.readFloat();
            }
        }
    }

    public byte getKind() {
        return kind;
    }

    /**
     * Returns the effect slot count, the same value that getTemplateData returns.
     */
    public int getDefaults() {
        return effectSlots;
    }

    public int getTemplateData() {
        return effectSlots;
    }

    public short getStartLevel() {
        return startLevel;
    }

    public short getMaxLevel() {
        return maxLevel;
    }

    public int getMinValue(int prop) {
        return min[prop];
    }

    public int getMaxValue(int prop) {
        return max[prop];
    }

    public float[] getLevelData(int prop) {
        return curves[prop];
    }

    public float[] getCurve(int prop) {
        return curves[prop];
    }
}
