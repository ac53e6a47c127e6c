/*
 * Script action that rewrites one slot of another actor's unifiedCustomData. The target is looked
 * up by id on the stage of the executing actor. The slot's old value, op and the loaded value are
 * combined by EventOperations.computeSimpleValue, and the result replaces it.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.event2.EventOperations;

/**
 * 自定義數據編輯
 */
public class ArrayEditAction extends Action {
    private short targetId;
    private short index;
    private byte op;
    private int value;
    
    @Override
    public void load(DataInputStream dis) throws Exception {
        targetId = dis.readShort();
        index = dis.readShort();
        op = dis.readByte();
        value = dis.readInt();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        // The execution context must be a GameActor for the cast to succeed.
        GameActor actor = (GameActor)gc;
        LevelMap map = actor.getStage();
        GameActor target = findActor(map, targetId);
        // index is a signed short and is not range-checked here; a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        target.unifiedCustomData[index] = EventOperations.computeSimpleValue(op, target.unifiedCustomData[index], value);
        return 0;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
