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
        bounds.left -= dx;
        bounds.top -= dy;
        // The right edge moves by dx plus dw, so the width changes by 2*dx+dw. For example, left
        // 10, right 50, dx 2, dw 4 gives left 8, right 56.
        bounds.right += dx + this.dw;
        bounds.bottom += dy + this.dh;
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
