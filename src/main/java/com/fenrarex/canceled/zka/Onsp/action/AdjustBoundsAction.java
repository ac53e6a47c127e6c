/*
 * Loads four shorts and, on execute, edits in place the bounds rectangle of the animation on the
 * context actor's stage.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * Script action that widens or narrows the acting actor's animation bounds by the loaded offsets.
 */
public class AdjustBoundsAction extends Action {
    private short dx, dy, dw, dh;

    @Override
    public void load(DataInputStream dis) throws Exception {
        // Eight bytes in the order dx, dy, dw, dh.
        this.dx = dis.readShort();
        this.dy = dis.readShort();
        this.dw = dis.readShort();
        this.dh = dis.readShort();
    }

    @Override
    public byte execute(ExecutionContext context) {
        // The Rect returned by getBounds is changed directly, and no setter is called afterwards.
        Rect bounds = ((GameActor) context).getStage().getAnimation().getBounds();
        bounds.x -= dx;
        bounds.y -= dy;
        // The width grows by dx plus dw, so the left edge moves out by dx and the right edge by dw.
        // For example, x 10, width 40, dx 2, dw 4 gives x 8, width 46.
        bounds.width += dx + this.dw;
        // Height follows the same rule with dy and dh. Negative offsets shrink the rectangle
        // instead of growing it.
        bounds.height += dy + this.dh;
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
