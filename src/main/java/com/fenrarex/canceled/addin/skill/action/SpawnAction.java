/*
 * A targeted action that adds a copy of the target to the target's own stage, at an offset from
 * it.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short target, short dx, short dy. Puts a copy of the target on its stage (a free pooled
 * actor of the same kind, else a clone) at the target's position plus (dx, dy) and shows it.
 */
public class SpawnAction extends TargetedAction {

    private short dx;
    private short dy;

    @Override
    public void load(DataInputStream in) throws Exception {
        // The record is 6 bytes: 2 + 2 + 2.
        targetId = in.readShort();
        dx = in.readShort();
        dy = in.readShort();
    }

    @Override
    protected void applyEffect(GameActor caster, GameActor target) {
        // The target serves as the template for addObject.
        GameActor spawned = target.getStage().addObject(target);
        // The copy is placed relative to the target; for example, a target at (50, 20) with dx 16
        // and dy 0 gives (66, 20).
        spawned.setPosition(target.getX() + dx, target.getY() + dy);
        spawned.setFlag(16);
    }
}
