/*
 * A targeted action that sets or clears status bits on the target, depending on a stored flag.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short target, int status, bool set. Sets or clears the target's status bits.
 */
public class StatusEffect extends TargetedAction {

    private int status;
    private boolean set;

    @Override
    public void load(DataInputStream in) throws Exception {
        // The record is 7 bytes: 2 + 4 + 1.
        targetId = in.readShort();
        status = in.readInt();
        set = in.readBoolean();
    }

    @Override
    protected void applyEffect(GameActor caster, GameActor target) {
        // status is passed whole to setStatus or clearStatus, so one record can change several
        // bits at once.
        if (set) {
            target.setStatus(status);
        } else {
            target.clearStatus(status);
        }
    }
}
