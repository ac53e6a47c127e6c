/*
 * Skill action that reads a short key and an int value from the stream. Each execution passes them
 * to the owner's stage through applyFlags and returns 0.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class SetValueAction extends SkillAction implements DataLoadable {

    private short stageKey;
    private int stageValue;

    @Override
    public void load(DataInputStream in) throws Exception {
        stageKey = in.readShort();
        stageValue = in.readInt();
    }

    /**
     * Adds nothing to the base attach; no target is resolved, because execute only works on the
     * stage.
     */
    @Override
    public void attach(GameActor o) {
        super.attach(o);
    }

    @Override
    public int execute(GameActor owner) {
        owner.getStage().applyFlags(stageKey, stageValue);
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
