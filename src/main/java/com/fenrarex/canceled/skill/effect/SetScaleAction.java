/*
 * Reads a target id and three shorts, eight bytes in all. When applied, it passes the scale pair
 * and the duration to the resolved target's setScaleTarget.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class SetScaleAction extends TargetedAction implements DataLoadable {

    private short scaleX;
    private short scaleY;
    private short duration;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
        scaleX = in.readShort();
        scaleY = in.readShort();
        duration = in.readShort();
    }

    /**
     * Only the target is used and the owner is ignored. Negative values read from the data are
     * passed on as they are.
     */
    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        // The three shorts are passed unchanged. Load order is targetId, scaleX, scaleY,
        // duration and must match the data.
        target.setScaleTarget(scaleX, scaleY, duration);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
