/*
 * Gives each map-event condition the game data addin, fetched once per instance. It forwards actor
 * lookup and operand reads to Action's static helpers, so conditions and actions resolve ids and
 * kinds in exactly the same way. Subclasses read their own record and decide test.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.engine.script.ScriptCondition;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Base of the map-event conditions (game/script/condition). Ids resolve as in Action.
 */
public abstract class Condition implements ScriptCondition {

    protected GameData gameData = Platform.getInstance().getGameDataAddin();

    @Override
    public abstract void read(DataInputStream dis) throws Exception;

    @Override
    public abstract boolean test(ExecutionContext context);

    protected GameActor findActor(LevelMap map, short id) {
        return Action.findActor(map, id);
    }

    /**
     * Returns -1 for an unknown kind.
     */
    protected int resolveValue(LevelMap map, short id, byte kind, short index) {
        return Action.resolveValue(map, id, kind, index);
    }
}
