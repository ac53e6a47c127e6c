package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * Script action that widens or narrows the acting actor's animation bounds by the loaded offsets.
 */
public class MoveEntity extends Action {
    private short dx, dy, dw, dh;

    @Override
    public void load(DataInputStream os) throws Exception {
        this.dx = os.readShort();
        this.dy = os.readShort();
        this.dw = os.readShort();
        this.dh = os.readShort();
    }

    @Override
    public byte execute(ExecutionContext io) {
        Rect bounds = ((GameActor) io).getStage().getAnimation().getBounds();
        bounds.x -= dx;
        bounds.y -= dy;
        // The width grows by dx plus dw, so the left edge moves out by dx and the right edge by dw.
        // For example, x 10, width 40, dx 2, dw 4 gives x 8, width 46.
        bounds.width += dx + this.dw;
        bounds.height += dy + this.dh;
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
