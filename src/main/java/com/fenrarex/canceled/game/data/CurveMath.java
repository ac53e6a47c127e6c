/*
 * Static helpers only: hasCurve checks the length before evaluate indexes all six entries.
 */
package com.fenrarex.canceled.game.data;

/**
 * A property's level curve, float[6]: c0 + c1*n + c2*n^2 + c3*n^3, kept between c4 and c5.
 */
public class CurveMath {
    public static boolean hasCurve(float[] curve) {
        return curve != null && curve.length >= 6;
    }

    public static int evaluate(int n, float[] curve) {
        // Horner form of the cubic. Example: curve {1,2,0,0,0,10} gives 7 at n=3, while n=6 gives
        // 13, clamped to 10; the cast truncates toward zero.
        float v = curve[0] + n * (curve[1] + n * (curve[2] + n * curve[3]));
        return (int) Math.max(curve[4], Math.min(curve[5], v));
    }
}
