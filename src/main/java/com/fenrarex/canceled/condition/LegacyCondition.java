/*
 * Reads two customData entries as ids and asks the actor's LevelMap hitTest about them with a
 * third argument of 0. It returns whether that answer equals expected.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.map.LevelMap;
import java.io.DataInputStream;

@Deprecated
public class LegacyCondition extends ConditionBase {
    private short index1;
    private short index2;
    private boolean expected;

    @Override
    protected boolean matches(GameActor context) {
        LevelMap map = context.getStage();
        int id1 = context.customData[index1];
        int id2 = context.customData[index2];
        return expected == map.hitTest(id1, id2, (byte) 0);
    }

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Seven bytes: short id, two short slot indexes, then the expected flag.
        id = ds.readShort();
        index1 = ds.readShort();
        index2 = ds.readShort();
        expected = ds.readBoolean();
    }
}
