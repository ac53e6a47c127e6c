package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class ExtendedEffect extends Effect {
    private byte mode;
    private boolean useGroup;
    private int amountRef;
    private short extraRef;
    private int valueRef;
    private short type;

    @Override
    public void read(DataInputStream stream) throws Exception {
        // Read order is type, mode, amountRef, extraRef, valueRef, useGroup.
        type = stream.readShort();
        this.mode = stream.readByte();
        this.amountRef = stream.readInt();
        this.extraRef = stream.readShort();
        this.valueRef = stream.readInt();
        this.useGroup = stream.readBoolean();
    }

    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        // Non-negative references index the source's custom data, negative ones hold the value negated.
        int amount = amountRef > -1 ? source.customData[amountRef] : -amountRef;
        short extra = (short) (extraRef > -1 ? source.customData[extraRef] : -extraRef);
        // valueRef follows the same rule as amountRef: -10 gives 10, and 4 reads customData[4].
        int value = valueRef > -1 ? source.customData[valueRef] : -valueRef;
        // Without useGroup, Short.MIN_VALUE is passed in place of the source's group.
        short group = useGroup ? source.getGroup() : Short.MIN_VALUE;
        target.addSkill(type, source, amount, extra, mode, value, group);
    }
}
