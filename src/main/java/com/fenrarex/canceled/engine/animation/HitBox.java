/*
 * A Rect plus an int type. reset zeroes all five fields in place and copyHitBoxTo writes them into
 * another box, so existing boxes can be reused rather than allocated again. The no-argument
 * constructor leaves type at 0.
 */
package com.fenrarex.canceled.engine.animation;

import com.fenrarex.core.geom.shape.Rect;

/**
 * A frame's collision box with its type (odd types block movement through it).
 */
public class HitBox extends Rect {
    private int type;

    public HitBox() {
    }

    public HitBox(int x, int y, int width, int height, int type) {
        super(x, y, width, height);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void reset() {
        x = y = width = height = 0;
        type = 0;
    }

    public void copyHitBoxTo(HitBox other) {
        other.x = x;
        other.y = y;
        other.width = width;
        other.height = height;
        other.type = type;
    }
}
