/*
 * A targeted action that flips one flag of the target each time it runs.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short target, int flag. Turns the target's flag over: set when clear, cleared when set.
 */
public class ToggleEffect extends TargetedAction {

    private int flag;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
        // The record is 6 bytes: 2 + 4.
        flag = in.readInt();
    }

    @Override
    protected void applyEffect(GameActor caster, GameActor target) {
        // Running twice leaves the flag as it was before.
        if (target.checkFlag(flag)) {
            target.clearFlag(flag);
        } else {
            target.setFlag(flag);
        }
    }
}
