package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Three ints in order: lowest and highest group id and count. They pass unchanged to the target's
 * removeBuff.
 */
public class RemoveBuffEffect extends Effect {
    private int minGroup;
    private int maxGroup;
    private int count;

    @Override
    public void read(DataInputStream stream) throws Exception {
        this.minGroup = stream.readInt();
        this.maxGroup = stream.readInt();
        this.count = stream.readInt();
    }

    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        target.removeBuff(minGroup, maxGroup, count);
    }
}
