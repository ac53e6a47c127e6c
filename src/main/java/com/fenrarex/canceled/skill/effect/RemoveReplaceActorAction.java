/*
 * Reads a target id and resolves it to an actor when the action is attached. Each run then removes
 * a replace actor from the acting actor, chosen from that stored target.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

public class RemoveReplaceActorAction extends SkillAction implements DataLoadable {

    private short targetId;

    @Override
    public void load(DataInputStream stream) throws Exception {
        // The record is just this short.
        targetId = stream.readShort();
    }

    @Override
    public void attach(GameActor actor) {
        super.attach(actor);
        // The target is resolved once, at attach, from targetId; run falls back to the acting actor
        // when none was found.
        target = findTarget(actor, targetId);
    }

    @Override
    public int run(GameActor actor) {
        prepare(actor);
        // When no target was found, the acting actor is passed as its own replace actor to remove.
        // Each run uses the target resolved at attach time, not a fresh lookup.
        actor.removeReplaceActor(target == null ? actor : target);
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
