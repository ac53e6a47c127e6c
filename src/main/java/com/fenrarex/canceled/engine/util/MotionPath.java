/*
 * Reads one path record into two parallel short arrays of equal length and hands them out
 * unchanged: getXs and getOffsetsX return the same array, as do getYs and getOffsetsY.
 */
package com.fenrarex.canceled.engine.util;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A motion path: the x and y step of each point, added to a mover's position one point per tick.
 * Actors walk it from point 1 (GameActor.stepFrame), projectiles of type 6 from point 1 as well,
 * wrapping to 0 (Projectile.applyFrameOffsets). Record: short n, then n x steps and n y steps.
 */
public class MotionPath {
    private short[] xs;
    private short[] ys;

    public static MotionPath read(DataInputStream in) throws IOException {
        MotionPath path = new MotionPath();
        // readShort is signed, so a negative count makes the array allocation throw
        // NegativeArraySizeException, and zero gives two empty arrays. All x steps come before all
        // y steps in the record.
        int n = in.readShort();
        path.xs = new short[n];
        path.ys = new short[n];
        for (int i = 0; i < n; i++) {
            path.xs[i] = in.readShort();
        }
        for (int i = 0; i < n; i++) {
            path.ys[i] = in.readShort();
        }
        return path;
    }

    public short[] getXs() {
        return xs;
    }

    public short[] getYs() {
        return ys;
    }

    public short[] getOffsetsX() {
        return xs;
    }

    public short[] getOffsetsY() {
        return ys;
    }
}
