package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Three ints in order: lowest and highest order id and count of the timed skills the target loses
 * (GameActor.removeSkills). Source and attributes are ignored.
 */
public class StatEffect extends Effect {
    private int statId;
    private int amount;
    private int mode;

    @Override
    public void read(DataInputStream stream) throws Exception {
        this.statId = stream.readInt();
        this.amount = stream.readInt();
        this.mode = stream.readInt();
    }

    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        target.removeSkills(statId, amount, mode);
    }
}
