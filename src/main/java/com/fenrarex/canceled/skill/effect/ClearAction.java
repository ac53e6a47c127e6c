/*
 * Skill effect that reads a target id from the data stream and, when applied, calls resetFrame on
 * the target actor that TargetedAction passes in. The short id is this record's only field.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class ClearAction extends TargetedAction implements DataLoadable {

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
    }

    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        target.resetFrame();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
