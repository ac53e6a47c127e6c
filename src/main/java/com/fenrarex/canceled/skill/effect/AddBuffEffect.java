/*
 * Loaded from a data stream, then applied once per resolved target. The level and duration each
 * come either from one of the owner's customData slots or from a negated literal. The receiver
 * then gets the buff together with the owner and the force flag.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * Adds a buff to the target, with the owner as its source.
 */
public class AddBuffEffect extends TargetedAction implements DataLoadable {

    private short buffId;
    private int durationSource;
    private boolean force;
    private short levelSource;

    @Override
    protected void apply(GameActor owner, GameActor receiver) {
        // A source of 0 or more indexes owner.customData; a negative source is a literal negated,
        // so -40 gives 40 and a literal zero cannot be written.
        short level = (short) (levelSource > -1
                ? owner.customData[levelSource] : -levelSource);
        // Duration follows the same rule as the level. For example, durationSource 3 reads
        // owner.customData[3], and durationSource -25 gives 25.
        int duration = durationSource > -1
                ? owner.customData[durationSource] : -durationSource;
        // force goes to addBuff exactly as loaded. The receiver, not the owner, is the actor that
        // gains the buff.
        receiver.addBuff(buffId, owner, duration, force, level);
    }

    @Override
    public void load(DataInputStream stream) throws Exception {
        // Stream order differs from field order: force comes before durationSource.
        targetId = stream.readShort();
        // targetId, inherited from TargetedAction, is read first. That makes the record a short, a
        // short, a boolean, an int and a short, 11 bytes in all.
        buffId = stream.readShort();
        force = stream.readBoolean();
        durationSource = stream.readInt();
        levelSource = stream.readShort();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
