package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * 字节索引条件
 */
public class ByteIndexCondition extends Condition {
    private short tableIndex;
    private byte arrayIndex;
    private byte operator;
    private short value;

    @Override
    public void read(DataInputStream dis) throws Exception {
        this.tableIndex = dis.readShort();
        this.arrayIndex = dis.readByte();
        this.operator = dis.readByte();
        this.value = dis.readShort();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        // Indices 0 to 16 read baseInfo directly, and 17 and above go through getInfo with
        // 0 as first argument. A negative index takes the baseInfo branch and throws.
        return Collision.compare(arrayIndex < 17 ?
                findActor(((GameActor) sprite).getStage(), tableIndex).baseInfo[arrayIndex] : findActor(((GameActor) sprite).getStage(), tableIndex)
                .getInfo(0, arrayIndex), operator, value);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
