/*
 * Loads a position and a step count. On execute, it hands them to the MoveAction registered as
 * scene handler 3 and switches to that scene.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.MoveAction;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

/**
 * Script action that sends a target position and step count to the scene 3 handler.
 */
public class PanCameraAction extends Action {
    private short x, y, steps;

    @Override
    public void load(DataInputStream dis) throws Exception {
        // Six bytes: x, y, then steps.
        this.x = dis.readShort();
        this.y = dis.readShort();
        this.steps = dis.readShort();
    }

    /**
     * The context argument is not used.
     */
    @Override
    public byte execute(ExecutionContext context) {
        // setTarget runs before the switch so the handler holds the target when scene 3 becomes
        // current. Returns 1.
        MoveAction moveAction = (MoveAction) Platform.getInstance().getSceneHandler(3);
        moveAction.setTarget(x, y, steps);
        Platform.getInstance().switchToScene(3);
        return 1;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
