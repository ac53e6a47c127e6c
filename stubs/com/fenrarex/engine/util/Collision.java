/*
 * Stand-in for Collision of the maker's framework library (outside the engine): the static
 * maths, operator, random, bit-packing and array-stream helpers the engine calls. Written from
 * its callers; the operator numbering below is this stand-in's own (the callers do not show it):
 *   arithmetic op (calculate/compute/applyMask): 0 +, 1 -, 2 *, 3 /, 4 % (x/0 and x%0 give 0);
 *     any other op gives the left value;
 *   comparison op (compare/test): 0 ==, 1 !=, 2 >, 3 >=, 4 <, 5 <=; any other op gives false.
 */
package com.fenrarex.engine.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class Collision {
    private static final Random random = new Random();

    private Collision() {
    }

    // ---- operators

    public static int calculate(int a, int op, int b) {
        switch (op) {
            case 0: return a + b;
            case 1: return a - b;
            case 2: return a * b;
            case 3: return b == 0 ? 0 : a / b;
            case 4: return b == 0 ? 0 : a % b;
            default: return a;
        }
    }

    public static int compute(int a, int op, int b) {
        return calculate(a, op, b);
    }

    public static int applyMask(int a, int op, int b) {
        return calculate(a, op, b);
    }

    public static boolean compare(int a, int op, int b) {
        switch (op) {
            case 0: return a == b;
            case 1: return a != b;
            case 2: return a > b;
            case 3: return a >= b;
            case 4: return a < b;
            case 5: return a <= b;
            default: return false;
        }
    }

    /** Compares a single value (a switch or counter) with 0 by the comparison op. */
    public static boolean test(int value, int op) {
        return compare(value, op, 0);
    }

    public static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    // ---- geometry

    /** Point (px, py) inside the rectangle (x, y, w, h); right and bottom edges excluded. */
    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    public static boolean overlaps(int px, int py, int x, int y, int w, int h) {
        return contains(px, py, x, y, w, h);
    }

    public static boolean intersects(int px, int py, int x, int y, int w, int h) {
        return contains(px, py, x, y, w, h);
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Direction of (dx, dy) in whole degrees, 0 to 359, 0 along +x and 90 along +y. */
    public static int angleOf(int dx, int dy) {
        int deg = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        return (deg % 360 + 360) % 360;
    }

    public static int distanceOf(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    public static int stepX(int length, int angle) {
        return (int) Math.round(length * Math.cos(Math.toRadians(angle)));
    }

    public static int stepY(int length, int angle) {
        return (int) Math.round(length * Math.sin(Math.toRadians(angle)));
    }

    // ---- random

    /** True with a chance of chance out of total. */
    public static boolean roll(int chance, int total) {
        return total > 0 && random.nextInt(total) < chance;
    }

    /** A value from low to high, both included. */
    public static int randomBetween(int low, int high) {
        return high <= low ? low : low + random.nextInt(high - low + 1);
    }

    public static int randomInt(int low, int high) {
        return randomBetween(low, high);
    }

    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }

    // ---- numbers and strings

    public static boolean isNumeric(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumber(String s) {
        return isNumeric(s);
    }

    public static int lowBits(long v) {
        return (int) v;
    }

    public static int highBits(long v) {
        return (int) (v >>> 32);
    }

    public static long combine(int low, int high) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }

    /** slot in the high 16 bits, count in the low 16 bits. */
    public static int packHeader(short slot, short count) {
        return (slot << 16) | (count & 0xFFFF);
    }

    public static int unpackSlot(int header) {
        return header >> 16;
    }

    public static int unpackCount(int header) {
        return header & 0xFFFF;
    }

    // ---- arrays on streams: a short length (-1 for null), then the values

    public static void writeShorts(short[] values, DataOutputStream out) throws IOException {
        if (values == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(values.length);
        for (short v : values) {
            out.writeShort(v);
        }
    }

    public static void writeInts(int[] values, DataOutputStream out) throws IOException {
        if (values == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(values.length);
        for (int v : values) {
            out.writeInt(v);
        }
    }

    public static short[] readShorts(DataInputStream in) throws IOException {
        int n = in.readShort();
        if (n < 0) {
            return null;
        }
        short[] values = new short[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public static int[] readInts(DataInputStream in) throws IOException {
        int n = in.readShort();
        if (n < 0) {
            return null;
        }
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
