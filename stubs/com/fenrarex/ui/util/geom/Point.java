/*
 * Stand-in for Point of the maker's framework library (outside the engine): an integer point.
 * Written from its callers.
 */
package com.fenrarex.ui.util.geom;

public class Point {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
