/*
 * Script action that starts a transition effect. It takes the executing actor's stage, binds it to
 * the scene 4 handler together with the loaded mode, speed and duration, and then makes scene 4
 * current.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.WipeTransition;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.effects.TransitionAction;

/**
 * 顯示效果層
 */
public class EffectAction extends Action {
    private byte mode;
    private short speed, duration;
    
    @Override
    public void load(DataInputStream dis) throws Exception {
        mode = dis.readByte();
        speed = dis.readShort();
        duration = dis.readShort();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        // The stage must be a WipeTransition, or the cast throws ClassCastException.
        WipeTransition map = (WipeTransition)((GameActor)gc).getStage();
        TransitionAction panel = (TransitionAction)Platform.getInstance().getSceneHandler(4);
        // The handler receives the stage and all three loaded values before scene 4 is switched
        // in; the cast above requires handler 4 to be a TransitionAction.
        panel.bind(map, mode, speed, duration);
        Platform.getInstance().switchToScene(4);
        return 1;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
