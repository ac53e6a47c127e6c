package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * Adds a buff to the target, with the owner as its source.
 */
public class PositionEffect extends TargetedAction implements DataLoadable {

    private short positionMode;
    private int amountSource;
    private boolean relative;
    private short offsetSource;

    @Override
    protected void apply(GameActor owner, GameActor receiver) {
        // A source of 0 or more indexes owner.customData; a negative source is a literal negated,
        // so -40 gives 40 and a literal zero cannot be written.
        short yOffset = (short) (offsetSource > -1
                ? owner.customData[offsetSource] : -offsetSource);
        int amount = amountSource > -1
                ? owner.customData[amountSource] : -amountSource;
        receiver.addBuff(positionMode, owner, amount, relative, yOffset);
    }

    @Override
    public void load(DataInputStream stream) throws Exception {
        // Stream order differs from field order: relative comes before amountSource.
        targetId = stream.readShort();
        positionMode = stream.readShort();
        relative = stream.readBoolean();
        amountSource = stream.readInt();
        offsetSource = stream.readShort();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
