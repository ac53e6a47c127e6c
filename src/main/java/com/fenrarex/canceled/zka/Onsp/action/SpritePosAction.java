package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.MoveAction;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * Script action that targets the scene 3 handler at an actor's position, together with one loaded
 * value.
 */
public class SpritePosAction extends Action {
    private short targetId;
    private short value;

    @Override
    public void load(DataInputStream os) throws Exception {
        targetId = os.readShort();
        value = os.readShort();
    }

    @Override
    public byte execute(ExecutionContext io) {
        // targetId must match an actor on the stage. The result is used without a null check.
        GameActor t = findActor(((GameActor) io).getStage(), targetId);
        MoveAction ma = (MoveAction) Platform.getInstance().getSceneHandler(3);
        ma.setTarget(t.getX(), t.getY(), value);
        Platform.getInstance().switchToScene(3);
        return 1;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
