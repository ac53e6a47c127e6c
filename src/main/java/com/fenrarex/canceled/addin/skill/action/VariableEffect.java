/*
 * Reads one variable-change action from a skill record. When the inherited targeted-action logic
 * applies it, the action passes the target together with the kind, index, value and operator to
 * EventOperations.applyOperation.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short target, byte kind, short index, byte op, int value. Applies the event operator to
 * the target's value of that kind (EventOperations.applyOperation; kinds 3, 4, 6 and 7 are game
 * data and ignore the target).
 */
public class VariableEffect extends TargetedAction {

    private byte kind;
    private short index;
    private byte op;
    private int value;

    @Override
    public void load(DataInputStream in) throws Exception {
        // The target id goes into the inherited targetId first, so the layout matches every
        // targeted action.
        targetId = in.readShort();
        kind = in.readByte();
        index = in.readShort();
        op = in.readByte();
        value = in.readInt();
    }

    @Override
    protected void applyEffect(GameActor caster, GameActor target) {
        // The argument order is not the record order: value is passed before op.
        EventOperations.applyOperation(target, kind, index, value, op);
    }
}
