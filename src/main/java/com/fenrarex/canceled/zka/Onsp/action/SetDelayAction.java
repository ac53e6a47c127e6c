/*
 * Script action that reads one int and, on execute, hands it to the DelayAction registered as
 * scene handler 7 and then switches to scene 7, so the value is in place before that scene runs.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.effects.DelayAction;

/**
 * 延遲值
 */
public class SetDelayAction extends Action {
    /**
     * Written only by load and passed unchanged to setDelay each time execute runs.
     */
    private int value;
    
    @Override
    public void load(DataInputStream dis) throws Exception {
        value = dis.readInt();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        // The cast requires scene handler 7 to be a DelayAction; any other type there throws
        // ClassCastException.
        DelayAction delayAction = (DelayAction) Platform.getInstance().getSceneHandler(7);
        // The delay is set before handler 7 is activated. Returning 1 matches the other actions
        // that activate a handler.
        delayAction.setDelay(value);
        Platform.getInstance().switchToScene(7);
        return 1;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
