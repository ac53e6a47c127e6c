/*
 * Loads an actor id and a step count. execute finds that actor on the context actor's stage, sends
 * its current x and y with the step count to the MoveAction scene handler 3, then switches to
 * scene 3.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.MoveAction;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * Script action that targets the scene 3 handler at an actor's position, together with a loaded
 * step count.
 */
public class PanCameraToActorAction extends Action {
    private short targetId;
    private short steps;

    @Override
    public void load(DataInputStream dis) throws Exception {
        // Four bytes: the target id, then steps.
        targetId = dis.readShort();
        steps = dis.readShort();
    }

    @Override
    public byte execute(ExecutionContext context) {
        // targetId must match an actor on the stage. The result is used without a null check.
        GameActor target = findActor(((GameActor) context).getStage(), targetId);
        MoveAction moveAction = (MoveAction) Platform.getInstance().getSceneHandler(3);
        // The position is read once, here, so later movement of that actor does not change the pan
        // target.
        moveAction.setTarget(target.getX(), target.getY(), steps);
        Platform.getInstance().switchToScene(3);
        // Returns 1, the same as PanCameraAction.
        return 1;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
