package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Three ints in order: buff id, level, count. They pass unchanged to the target's removeBuff.
 */
public class RemoveBuffEffect extends Effect {
    private int buffId;
    private int level;
    private int count;

    @Override
    public void read(DataInputStream stream) throws Exception {
        this.buffId = stream.readInt();
        this.level = stream.readInt();
        this.count = stream.readInt();
    }

    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        target.removeBuff(buffId, level, count);
    }
}
