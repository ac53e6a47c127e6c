/*
 * Reads only a target index from the stream and, when applied through TargetedAction, calls
 * activate on the chosen target; the owner argument is unused.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

public class TriggerEffect extends TargetedAction implements DataLoadable {

    @Override
    public void readFrom(DataInputStream in) throws Exception{
        // The stream for this action holds just this one short.
        super.targetIndex = in.readShort();
    }

    @Override
    protected void apply(GameActor owner, GameActor target) {
        target.activate();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
