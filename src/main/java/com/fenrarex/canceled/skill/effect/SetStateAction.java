package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class SetStateAction extends TargetedAction implements DataLoadable {

    private int stateIndex;
    private byte stateValue;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
        stateIndex = in.readInt();
        stateValue = in.readByte();
    }

    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        // A value of 0 or more tints the target with colour stateIndex for that many draws. -1 and
        // -2 set blend mode -1 and 0. Any other negative value does nothing.
        if (stateValue >= 0) {
            target.setTint(stateIndex, stateValue, false);
        } else {
            switch (stateValue) {
                case -1:
                    target.setBlendMode(-1);
                    break;

                case -2:
                    target.setBlendMode(0);
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
