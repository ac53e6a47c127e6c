/*
 * Holds the static helpers that map-event actions and conditions share. resolveId turns a record
 * id into a stage object index through the script addin, findActor fetches that object from the
 * map, and readValue picks an operand by kind from the actor or from game data. Subclasses supply
 * load and execute, and release does nothing unless it is overridden. Condition,
 * CompositeCondition and SkillAction all reuse these helpers, so a change to the kind table here
 * changes every one of them.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.engine.script.ScriptAction;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Base of the map-event actions (zka/Onsp/action). Actor ids in a record are object indices of the
 * stage; -1 stands for the actor that runs the script (see SceneView.getReplaceActorID).
 */
public abstract class Action implements ScriptAction {

    @Override
    public abstract void load(DataInputStream dis) throws Exception;

    @Override
    public abstract byte execute(ExecutionContext context);

    @Override
    public void release() {
    }

    /** The stage object index that a record id stands for. */
    protected static int resolveId(short id) {
        return Platform.getInstance().getScriptAddin().getReplaceActorID(id);
    }

    protected static int findObject(short id) {
        return resolveId(id);
    }

    protected static GameActor findActor(LevelMap map, short id) {
        return map.getObject(resolveId(id));
    }

    /**
     * Reads one operand: kinds 0, 1, 2, 5 and 8 are the info of that category of the actor id names
     * (baseInfo, properties, customData, stat, unifiedCustomData), 3 a system variate, 4 a task, 6 a
     * goods count; 7 gives 0 and any other kind -1 (the kinds of EventOperations.applyOperation).
     */
    protected static int resolveValue(LevelMap map, short id, byte kind, short index) {
        // Only the actor kinds look up an actor; for every other kind a null actor is passed and
        // never read. Example: kind 3 with index 5 returns data.getSystemVariate(5).getValue()
        // without touching the map.
        return readValue(isActorKind(kind) ? findActor(map, id) : null, kind, index);
    }

    protected static boolean isActorKind(byte kind) {
        return kind == 0 || kind == 1 || kind == 2 || kind == 5 || kind == 8;
    }

    /** resolveValue on a known actor (null for the kinds that read game data). */
    protected static int readValue(GameActor actor, byte kind, short index) {
        // Passes -1 as the value for unknown kinds, whereas SkillAction passes Integer.MIN_VALUE.
        return readValue(actor, kind, index, Platform.getInstance().getGameDataAddin(), -1);
    }

    /** The value of kind/index from actor or data (as resolveValue); unknown for any other kind. */
    static int readValue(GameActor actor, byte kind, short index, GameData data, int unknown) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 8:
                // A null actor with an actor kind throws NullPointerException here. A caller that
                // may have no actor checks first, as SkillAction.resolveValue does.
                return actor.getInfo(kind, index);
            case 3:
                return data.getSystemVariate(index).getValue();
            case 4:
                return data.getTask(index).getValue();
            case 6:
                return data.getGoods(index).getCount();
            case 7:
                return 0;
            default:
                return unknown;
        }
    }
}
