/*
 * Script action that rewrites one base-info entry of an actor found by id on the executing actor's
 * stage. The current entry is read through getInfo with first argument 0, combined with value and
 * operand by EventOperations.computeValue, and stored back with setBaseInfo.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.event2.EventOperations;

/**
 * 設置BaseInfo
 */
public class BaseInfoAction extends Action {
    private short targetId;
    private byte index;
    private byte op;
    private int value;
    private int operand;
    
    @Override
    public void load(DataInputStream dis) throws Exception {
        targetId = dis.readShort();
        index = dis.readByte();
        op = dis.readByte();
        value = dis.readInt();
        operand = dis.readInt();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        GameActor actor = (GameActor)gc;
        LevelMap map = actor.getStage();
        GameActor target = findActor(map, targetId);
        
        // 获取当前值
        int current = target.getInfo(0, index);
        
        // 计算新值
        int newValue = EventOperations.computeValue(op, current, value, operand);
        
        // 设置新值
        target.setBaseInfo(index, (short)newValue);
        
        return 0;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
