/*
 * Reads only a target id. When applied, it sets the focus index of the target's stage from the
 * target's own baseInfo.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class SetFocusAction extends TargetedAction implements DataLoadable {

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
    }

    /**
     * The owner argument is not used, and the target's stage is the one that changes.
     */
    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        // The stage key comes from the target's baseInfo[1], not from the data. Only the target
        // selector is loaded.
        target.getStage().setFocusIndex(target.baseInfo[1]);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
