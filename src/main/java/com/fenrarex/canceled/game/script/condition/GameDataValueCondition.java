/*
 * Compares the value of one entry in the platform's game data add-in against a constant read from
 * the script, using an operator code handled by Collision.compare.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.data.GameDataEntry;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.platform.Platform;

import java.io.DataInputStream;

public class GameDataValueCondition extends Condition {
    private short dataIndex;
    private byte operator;
    private int value;

    @Override
    public void read(DataInputStream dis) throws Exception {
        dataIndex = dis.readShort();
        operator = dis.readByte();
        value = dis.readInt();
    }

    /**
     * 测试游戏数据值条件
     *
     * @param context 精灵上下文
     * @return 条件测试结果
     */
    @Override
    public boolean test(ExecutionContext context) {
        // The entry is fetched from Platform again on every test, so the result follows changes
        // made after read. The cast requires that slot to hold a GameDataEntry.
        return Collision.compare(((GameDataEntry) Platform.getInstance().getGameDataAddin().getEntries()[dataIndex]).getValue(), operator, value);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
