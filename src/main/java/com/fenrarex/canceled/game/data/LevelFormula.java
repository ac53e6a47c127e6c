/*
 * isValid just forwards to hasCurve, so a curve needs at least six entries.
 */
package com.fenrarex.canceled.game.data;

/**
 * The level curve as TemplateUnit names it (see CurveMath).
 */
public class LevelFormula extends CurveMath {
    public static boolean isValid(float[] curve) {
        return hasCurve(curve);
    }
}
