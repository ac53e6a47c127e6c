/*
 * Script action that moves an actor found on the current stage. It turns a relative offset into an
 * absolute destination, configures the scene 5 handler with it and the timing values, then
 * switches to that scene and returns 1.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.FadeAction;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class MotionAction extends Action {
    private short targetId;
    private short dx, dy, duration, curve, steps;
    private byte easing;

    @Override
    public void load(DataInputStream dis) throws Exception {
        targetId = dis.readShort();
        dx = dis.readShort();
        dy = dis.readShort();
        // Easing is read between dy and duration but passed last to setup, so the stream order
        // here must be kept.
        easing = dis.readByte();
        duration = dis.readShort();
        curve = dis.readShort();
        steps = dis.readShort();
    }

    @Override
    public byte execute(ExecutionContext context) {
        GameActor target = findActor(((GameActor) context).getStage(), targetId);
        FadeAction fadeAction = (FadeAction) Platform.getInstance().getSceneHandler(5);
        short startX = target.getOffsetX();
        short startY = target.getOffsetY();

        // The destination is the actor's current offset plus the delta; for example, offset (100,
        // 40) with dx 20 and dy -10 gives (120, 30).
        fadeAction.setup(dx + startX, dy + startY, duration, curve, steps, easing);

        Platform.getInstance().switchToScene(5);
        return 1;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
