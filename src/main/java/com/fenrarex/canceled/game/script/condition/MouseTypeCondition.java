/*
 * Holds when the platform's current touch input is a mouse event of type 0 and a chosen stage
 * actor's handleMouse answer for that event equals expectedSide.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.platform.Platform;

import java.io.DataInputStream;

/**
 * 鼠标类型条件
 */
public class MouseTypeCondition extends Condition {
    private short tableIndex;
    private boolean expectedSide;

    @Override
    public void read(DataInputStream dis) throws Exception {
        tableIndex = dis.readShort();
        expectedSide = dis.readBoolean();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        MouseEvent event = Platform.getInstance().getTouchInput();
        // The null check and the type check short-circuit, so handleMouse runs only for a type 0
        // event. With no input the result is false whatever expectedSide is.
        return event != null && event.getMouseType() == 0 && expectedSide == findActor(((GameActor) sprite)
                .getStage(), tableIndex).handleMouse(event);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
