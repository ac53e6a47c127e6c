/*
 * Changes the state set of the receiver chosen by TargetedAction. load reads the target id, an
 * operation code and a state value. apply adds the value for code 0, removes it for code 1 and
 * clears all states for code 2; any other code does nothing.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * 设置目标对象的状态
 */
public class StateEffect extends TargetedAction implements DataLoadable {

    private byte stateOp;
    private short stateValue;

    @Override
    public void load(DataInputStream stream) throws Exception {
        // The inherited targetId is read first; this order must match the stream.
        targetId = stream.readShort();
        stateOp = stream.readByte();
        stateValue = stream.readShort();
    }

    @Override
    protected void apply(GameActor owner, GameActor receiver) {
        switch (stateOp) {
            case 0: {
                receiver.addState(stateValue);
                break;
            }
            case 1: {
                receiver.removeState(stateValue);
                break;
            }
            case 2: {
                receiver.clearStates();
                break;
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
