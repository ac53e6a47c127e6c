/*
 * Skill effect that, when applied, reads two entries of the target's customData at the loaded
 * indices and passes them to replaceMLG, each cast to short.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class ReplaceAction extends TargetedAction implements DataLoadable {

    private short srcIndex;
    private short dstIndex;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
        srcIndex = in.readShort();
        dstIndex = in.readShort();
    }

    @Override
    protected void applyToTarget(GameActor owner, GameActor target) {
        // The loaded fields are indices into customData, so the pair is read at apply time; values
        // outside the short range wrap when cast.
        target.replaceMLG((short) target.customData[srcIndex], (short) target.customData[dstIndex]);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
