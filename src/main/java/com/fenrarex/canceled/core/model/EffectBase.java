/*
 * Subclasses fill themselves from the stream through read and then use the protected helpers.
 * findTarget picks the actor an operand refers to, and getValue reads the operand. getValue sends
 * actor kinds to GameActor.getInfo and the other kinds to the GameData singleton or its static
 * goods lookup. Both helpers use isActorKind, so they always agree on which kinds need an actor.
 */
package com.fenrarex.canceled.core.model;

import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Base of the hit effects (zka.xkmg.effects): an effect reads its own fields and takes its
 * operands from actors and the game data.
 */
public abstract class EffectBase {
    public abstract void read(DataInputStream in) throws Exception;

    /**
     * The actor an operand of this kind is read from: the object at index id of the source's
     * stage, or null (the source itself) for id -1 and for kinds that read no actor.
     */
    protected GameActor findTarget(GameActor source, short id, byte kind) {
        // A negative id or a non-actor kind returns null without touching the stage. For example,
        // id 3 with kind 6 gives null even if index 3 exists.
        if (id < 0 || !isActorKind(kind)) {
            return null;
        }
        return source.getStage().getObject(id);
    }

    /**
     * One operand, by EventOperations' kinds: 0, 1, 2, 5 and 8 the actor's info of that category,
     * 3 a system variate, 4 a task, 6 a goods count, 7 gives 0 and any other kind -1.
     */
    protected int getValue(GameActor actor, byte kind, short index) {
        if (isActorKind(kind)) {
            // The kind byte is passed on as the info category. actor is dereferenced here, so it
            // must not be null for these kinds.
            return actor.getInfo(kind, index);
        }
        switch (kind) {
            case 3:
                return GameData.getInstance().getSystemVariate(index).getValue();
            case 4:
                return GameData.getInstance().getTask(index).getValue();
            case 6:
                // A static lookup, unlike the instance calls in the two cases above.
                return GameData.getGoods(index).getCount();
            case 7:
                return 0;
            default:
                return -1;
        }
    }

    private static boolean isActorKind(byte kind) {
        return kind == 0 || kind == 1 || kind == 2 || kind == 5 || kind == 8;
    }
}
