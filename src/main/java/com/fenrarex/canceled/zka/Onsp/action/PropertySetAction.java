/*
 * Script action that rewrites one entry of an actor's properties. The actor is found by id on the
 * executing actor's stage, the new value comes from EventOperations.computeValue with op, value
 * and operand, and the result is stored with setProperty.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.event2.EventOperations;

/**
 * 屬性設置
 */
public class PropertySetAction extends Action {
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
        
        // The current value is read from the properties array directly, but the write goes through
        // setProperty; index is a signed byte and is not range-checked here.
        int current = target.properties[index];
        int newValue = EventOperations.computeValue(op, current, value, operand);
        target.setProperty(index, newValue);
        
        return 0;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
