/*
 * A targeted action that cycles a numeric custom data slot of the target through a closed range.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short target, short index, int step, int min, int max. Steps the target's custom data
 * slot by step and wraps it around within min..max (past max it starts at min, below min at max).
 */
public class LoopEffect extends TargetedAction {

    private short index;
    private int step;
    private int min;
    private int max;

    @Override
    public void load(DataInputStream in) throws Exception {
        // targetId is the field inherited from TargetedAction.
        targetId = in.readShort();
        index = in.readShort();
        step = in.readInt();
        min = in.readInt();
        max = in.readInt();
    }

    @Override
    protected void applyEffect(GameActor caster, GameActor target) {
        // For example, with min 0, max 3 and step 1, the value 3 becomes 4, which is past max, so
        // it becomes 0; with step -1, 0 becomes -1, below min, so 3. An overshoot lands on the
        // bound, not on a remainder: from 2 with step 5, 7 becomes 0.
        int v = target.getCustomData(index) + step;
        if (v > max) {
            v = min;
        } else if (v < min) {
            v = max;
        }
        target.setCustomData(index, v);
    }
}
