package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * 条件：字段数组值比较
 * 功能：比较精灵的自定义字段数据
 *
 * 参数说明：
 * <tableIndex> (short) -- 精灵表索引
 * <arrayIndex> (short) -- 数组索引
 * <operator> (byte)    -- 比较运算符
 * <value> (int)        -- 比较值
 */
public class FieldArrayCondition extends Condition {
    private short tableIndex;
    private short arrayIndex;
    private byte operator;
    private int value;

    /**
     * 读取条件参数
     * @param dis 数据输入流
     * @throws Exception 读取异常
     */
    @Override
    public void read(DataInputStream dis) throws Exception {
        this.tableIndex = dis.readShort();
        this.arrayIndex = dis.readShort();
        this.operator = dis.readByte();
        this.value = dis.readInt();
    }

    /**
     * 测试条件
     * @param sprite 精灵实例
     * @return 条件测试结果
     */
    @Override
    public boolean test(ExecutionContext sprite) {
        // The target is the actor found by tableIndex, not the running sprite. The running sprite
        // only supplies the stage.
        GameActor target = findActor(((GameActor) sprite).getStage(), tableIndex);
        // This reads unifiedCustomData, not customData. The short index reaches up to 32767, and a
        // negative or too large index throws.
        int arrayValue = target.unifiedCustomData[arrayIndex];
        return Collision.compare(arrayValue, operator, value);
    }

    /**
     * 获取条件描述
     * @return 条件描述字符串
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
