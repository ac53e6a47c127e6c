/*
 * Skill effect that sets the target's animation id from the target's own customData slot at the
 * loaded index.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class SetAnimationAction extends TargetedAction implements DataLoadable {

    private short dataIndex;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
        dataIndex = in.readShort();
    }

    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        // The value is read when the effect is applied, not when it is loaded, and the cast to
        // short keeps only its low 16 bits.
        target.setAnimationId((short) target.customData[dataIndex]);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
