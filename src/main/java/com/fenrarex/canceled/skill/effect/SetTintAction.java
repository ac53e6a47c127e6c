/*
 * Reads a target id, a colour int and a signed byte, seven bytes in all. When applied, the sign of
 * that byte chooses between tinting the target and changing its blend mode.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class SetTintAction extends TargetedAction implements DataLoadable {

    private int tintColor;
    /**
     * Signed byte, so durations run from 0 to 127. A stored 255 reads as -1, and a stored 128
     * reads as -128, which does nothing.
     */
    private byte tintDuration;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
        tintColor = in.readInt();
        tintDuration = in.readByte();
    }

    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        // A value of 0 or more tints the target with colour tintColor for that many draws. -1 and
        // -2 set blend mode -1 and 0. Any other negative value does nothing.
        if (tintDuration >= 0) {
            // The third argument is always false on this path.
            target.setTint(tintColor, tintDuration, false);
        } else {
            switch (tintDuration) {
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
