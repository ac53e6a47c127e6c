package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class ApplyAction extends TargetedAction implements DataLoadable {

    private short effectId;
    private short effectValue;
    private short effectDuration;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
        effectId = in.readShort();
        effectValue = in.readShort();
        effectDuration = in.readShort();
    }

    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        // The three shorts are passed unchanged. Load order is targetId, effectId, effectValue,
        // effectDuration and must match the data.
        target.setScaleTarget(effectId, effectValue, effectDuration);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
