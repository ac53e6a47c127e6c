package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * 对目标对象设置或清除标志位
 */
public class FlagEffect extends TargetedAction implements DataLoadable {

    private byte bit;
    private boolean setMode;

    @Override
    public void load(DataInputStream stream) throws Exception {
        targetId = stream.readShort();
        bit = stream.readByte();
        setMode = stream.readBoolean();
    }

    @Override
    protected void apply(GameActor owner, GameActor receiver) {
        if (setMode) {
            // Bits 0-31 go to the base flag word and 32 and up to the extended word: bit 35 sets
            // value 8 there. A negative byte takes the base branch, and Java uses only the low
            // five bits of a shift count.
            if (bit < 32) {
                receiver.setFlag(1 << bit);
            } else {
                receiver.setExtFlag( 1 << (bit - 32));
            }
        } else {
            if (bit < 32) {
                receiver.clearFlag(1 << bit);
            } else {
                receiver.clearExtFlag(1 << (bit - 32));
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
