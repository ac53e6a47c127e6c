/*
 * Tests one bit of a stage actor, chosen by tableIndex, against an expected boolean. Bit numbers 0
 * to 31 address the flag word and 32 and above address the status word.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * 标志位条件
 */
public class FlagBitCondition extends Condition {
    private short tableIndex;
    private byte bit;
    private boolean expected;

    @Override
    public void read(DataInputStream dis) throws Exception {
        tableIndex = dis.readShort();
        bit = dis.readByte();
        expected = dis.readBoolean();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        GameActor actor = findActor(((GameActor) sprite).getStage(), tableIndex);
        // Example: bit 5 checks flag mask 1 << 5 = 32, and bit 35 checks status mask 1 << 3 = 8.
        return (bit < 32 ? (actor.checkFlag(1 << bit) == expected) : (actor.checkStatus(1 << (bit - 32)) == (expected)));
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
