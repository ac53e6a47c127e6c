/*
 * Compares the value of the actor's current ActionCommand, fetched with getCurrentCommand(true),
 * against either a customData entry or a stored constant, using Collision.compare.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.animation.ActionCommand;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * <p>Description: 判定变量</p>
 */

public class VariableCondition extends ConditionBase {

    /**
     * 参考域
     */
    private short index;

    private short value;

    /**
     * 比较码
     */
    private byte op;

    /**
     * 或者使用指定域
     */
    private boolean useSlot;

    @Override
    protected boolean matches(GameActor context) {
        // index only matters when useSlot is set, yet load always reads both.
        int result = useSlot ? context.customData[index] : value;
        ActionCommand actionCommand = context.getCurrentCommand(true);
        if (actionCommand != null) {
            return Collision.compare(actionCommand.getValue(), op, result);
        }
        // With no current command the result is false whatever the op.
        return false;
    }

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Eight bytes, with op read ahead of value and useSlot ahead of index.
        id = ds.readShort();
        op = ds.readByte();
        value = ds.readShort();
        useSlot = ds.readBoolean();
        index = ds.readShort();
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
