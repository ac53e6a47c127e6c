/*
 * Skill effect that reads a target id, a delay index and a frame count from the data stream. When
 * applied, it passes the index and frame count to the target's addFrameDelay.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class FrameDelayAction extends TargetedAction implements DataLoadable {

    private short delayIndex;
    private short delayFrames;

    @Override
    public void load(DataInputStream in) throws Exception {
        // Three shorts in fixed order: target id, index, then frames.
        targetId = in.readShort();
        delayIndex = in.readShort();
        delayFrames = in.readShort();
    }

    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        target.addFrameDelay(delayIndex, delayFrames);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
