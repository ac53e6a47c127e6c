package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class ValueEffect extends Effect {
    private short value;
    private boolean flag;
    private int amountRef;
    private short extraRef;

    @Override
    public void read(DataInputStream stream) throws Exception {
        // Stream layout is short, boolean, int, short. Reordering these reads shifts every
        // following field.
        value = stream.readShort();
        flag = stream.readBoolean();
        amountRef = stream.readInt();
        extraRef = stream.readShort();
    }

    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        {
            // Non-negative references index the source's custom data, negative ones hold the value negated.
            int amount = amountRef > -1 ? source.customData[amountRef] : -amountRef;
            // The value is narrowed to short. An extraRef of -5 gives 5, and an extraRef of 2
            // takes customData[2] truncated to 16 bits.
            short extra = (short) (extraRef > -1 ? source.customData[extraRef] : -extraRef);
            // The effect itself only resolves numbers. The target decides what value and flag
            // mean.
            target.addBuff(value, source, amount, flag, extra);
        }
    }
}
