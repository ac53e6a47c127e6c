package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.engine.util.Collision;

/**
 * 屬性修改
 */
public class StatModifyAction extends Action {
    private short targetId;
    private short attr;
    private byte type;
    private byte op;
    private byte flag;
    private short srcId;
    private byte srcKind;
    private short srcIndex;
    private int amount;
    
    @Override
    public void load(DataInputStream dis) throws Exception {
        // Sixteen bytes in the order targetId, type, attr, flag, srcId, srcKind, srcIndex, op,
        // amount, which differs from the field order.
        targetId = dis.readShort();
        type = dis.readByte();
        attr = dis.readShort();
        flag = dis.readByte();
        srcId = dis.readShort();
        srcKind = dis.readByte();
        srcIndex = dis.readShort();
        op = dis.readByte();
        amount = dis.readInt();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        GameActor actor = (GameActor)gc;
        LevelMap map = actor.getStage();
        
        // The base value comes from srcId, srcKind and srcIndex; op and amount are then applied
        // to it.
        int baseValue = resolveValue(map, srcId, srcKind, srcIndex);
        int value = Collision.calculate(baseValue, op, amount);
        
        // 類型3和4不作用於具體目標
        if (type != 3 && type != 4) {
            // For types 3 and 4 targetId is never looked up, so no actor with that id needs to
            // exist.
            GameActor target = findActor(map, targetId);
            EventOperations.applyOperation(target, type, attr, value, flag);
        } else {
            EventOperations.applyOperation(null, type, attr, value, flag);
        }
        
        return 0;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
