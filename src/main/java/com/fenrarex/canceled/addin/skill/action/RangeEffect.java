/*
 * Applies one event operation to every actor of the acting actor's stage that lies inside a square
 * around it.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;
import java.util.List;

/**
 * Record: short range, byte kind, short index, byte op, int value. Applies the event operator to
 * that value of every other actor of the stage within range of the acting actor on both axes.
 */
public class RangeEffect extends SkillAction {

    private short range;
    private byte kind;
    private short index;
    private byte op;
    private int value;

    @Override
    public void load(DataInputStream in) throws Exception {
        // The record is 10 bytes: 2 + 1 + 2 + 1 + 4.
        range = in.readShort();
        kind = in.readByte();
        index = in.readShort();
        op = in.readByte();
        value = in.readInt();
    }

    @Override
    public int run(GameActor actor) {
        List<GameActor> actors = actor.getStage().getObjects();
        for (int i = 0; i < actors.size(); i++) {
            GameActor a = actors.get(i);
            // The test is a square, not a circle: with range 10, an actor 10 to the right and 10
            // up is hit, but one 11 away on either axis is not. The acting actor itself is always
            // skipped.
            if (a != actor && Math.abs(a.getX() - actor.getX()) <= range && Math.abs(a.getY() - actor.getY()) <= range) {
                EventOperations.applyOperation(a, kind, index, value, op);
            }
        }
        // Always returns 0, whether or not any actor was hit.
        return 0;
    }
}
