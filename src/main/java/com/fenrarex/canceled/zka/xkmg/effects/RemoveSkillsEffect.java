/*
 * Effect with a twelve-byte record of three ints that apply forwards untouched to the target's
 * removeSkills.
 */
package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Three ints in order: lowest and highest order id and count of the timed skills the target loses
 * (GameActor.removeSkills). Source and attributes are ignored.
 */
public class RemoveSkillsEffect extends Effect {
    private int minOrder;
    private int maxOrder;
    private int count;

    @Override
    public void read(DataInputStream stream) throws Exception {
        this.minOrder = stream.readInt();
        this.maxOrder = stream.readInt();
        this.count = stream.readInt();
    }

    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        // No range or count check is made here; a min above max or a zero count reaches
        // removeSkills as is.
        target.removeSkills(minOrder, maxOrder, count);
    }
}
