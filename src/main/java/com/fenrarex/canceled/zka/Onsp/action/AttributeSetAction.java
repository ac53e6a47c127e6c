/*
 * Script action that updates one attribute of an actor, found by id on the executing actor's
 * stage. It reads the attribute, computes a new value with EventOperations.computeValue from the
 * operator, amount and maxValue, and writes the result back through setAttribute.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.event2.EventOperations;

/**
 * 屬性值設置
 */
public class AttributeSetAction extends Action {
    private short targetId;
    private byte attrIndex;
    private byte operator;
    private int amount;
    private int maxValue;

    @Override
    public void load(DataInputStream dis) throws Exception {
        targetId = dis.readShort();
        attrIndex = dis.readByte();
        operator = dis.readByte();
        amount = dis.readInt();
        maxValue = dis.readInt();
    }

    @Override
    public byte execute(ExecutionContext gc) {
        // The context must be a GameActor; only its stage is used, and the change goes to the
        // looked-up target.
        GameActor actor = (GameActor) gc;
        LevelMap map = actor.getStage();
        GameActor target = findActor(map, targetId);

        // This is a read-modify-write: the current value is the second argument to computeValue
        // and maxValue is passed as the fourth.
        int current = target.getAttribute(attrIndex);
        int newValue = EventOperations.computeValue(operator, current, amount, maxValue);
        target.setAttribute(attrIndex, newValue);

        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
