/*
 * Gives every skill action the game data and the host bridge, both fetched once per instance, plus
 * three actor slots for its resolved targets, which reset clears. Each lifecycle step is a pair or
 * chain of methods: the outer one calls the inner one, and the inner one does nothing by default,
 * so overriding either name takes effect. Target lookup and value reading are also offered under
 * several names, and all of them reach findTarget, findTargetByKind or resolveValue.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.addin.script.HostBridge;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * One action of a skill script, made by the skill factory from its type id. Its life is
 * load (the record) -> attach (once per owner: resolve the target selectors) -> execute (each run)
 * -> release. The subclasses override these steps under several names; each name passes on to
 * the other, so whichever one a subclass overrides is reached.
 * <p>
 * A target selector is the id (baseInfo[10]) of an actor on the owner's stage; -1 means none, and
 * then the acting actor itself is used. Value kinds follow EventOperations: 0 base info,
 * 1 properties, 2 custom data, 5 stats, 8 unified custom data (read from an actor), 3 system
 * variates, 4 tasks, 6 goods counts, 7 equipment (read without an actor).
 */
public abstract class SkillAction implements DataLoadable {
    /**
     * Fetched when the action object is created, so the platform's addins must exist before the
     * skill factory builds any action.
     */
    protected GameData gameData = Platform.getInstance().getGameDataAddin();
    protected HostBridge hostBridge = Platform.getInstance().getHostBridge();
    protected GameActor target;
    protected GameActor baseTarget;
    protected GameActor targetCondition;

    @Override
    public void load(DataInputStream in) throws Exception {
        readFrom(in);
    }

    @Override
    public void readFrom(DataInputStream in) throws Exception {
    }

    public void attach(GameActor owner) {
        bind(owner);
    }

    public void bind(GameActor owner) {
    }

    public int execute(GameActor actor) {
        return run(actor);
    }

    public int run(GameActor actor) {
        return 0;
    }

    /** Per-run hook, called by the subclasses at the start of a run. */
    public void prepare(GameActor actor) {
    }

    public void refreshTargets(GameActor actor) {
        prepare(actor);
    }

    public void begin(GameActor actor) {
        prepare(actor);
    }

    /**
     * Only the target slots are cleared; gameData and hostBridge stay set.
     */
    public void release() {
        reset();
    }

    public void reset() {
        target = null;
        baseTarget = null;
        targetCondition = null;
    }

    /** The stage actor whose id is id, or null for -1 or when none matches. */
    public GameActor findTarget(GameActor owner, short id) {
        LevelMap stage = owner.getStage();
        // Any negative id skips the lookup, not only -1, and so does an owner with no stage.
        return id < 0 || stage == null ? null : stage.findById(id);
    }

    public GameActor findActor(GameActor owner, short id) {
        return findTarget(owner, id);
    }

    public GameActor resolveActor(GameActor owner, short id) {
        return findTarget(owner, id);
    }

    /** Kinds 3, 4, 6 and 7 read no actor, so no actor is looked up for them. */
    public GameActor findTargetByKind(GameActor owner, short id, byte kind) {
        // Every other kind, including kinds outside the table, does look up an actor.
        return kind == 3 || kind == 4 || kind == 6 || kind == 7 ? null : findTarget(owner, id);
    }

    public GameActor findTargetOfKind(GameActor owner, short id, byte kind) {
        return findTargetByKind(owner, id, kind);
    }

    public GameActor findActorByMode(GameActor owner, short id, byte kind) {
        return findTargetByKind(owner, id, kind);
    }

    public GameActor resolveActor(GameActor owner, short id, byte kind) {
        return findTargetByKind(owner, id, kind);
    }

    /** Integer.MIN_VALUE when the value cannot be read. */
    public int resolveValue(GameActor actor, byte kind, short index) {
        // The null check comes first because readValue would dereference a null actor for kinds 0,
        // 1, 2, 5 and 8. Example: a null actor with kind 1 gives Integer.MIN_VALUE; a null actor
        // with kind 6 and index 2 gives the count of goods 2; kind 9 gives Integer.MIN_VALUE.
        return actor == null && Action.isActorKind(kind) ? Integer.MIN_VALUE
                : Action.readValue(actor, kind, index, gameData, Integer.MIN_VALUE);
    }

    public int resolveOperand(GameActor actor, byte kind, short index) {
        return resolveValue(actor, kind, index);
    }

    public int readValue(GameActor actor, byte kind, short index) {
        return resolveValue(actor, kind, index);
    }

    public int getStatValue(GameActor actor, byte kind, short index) {
        return resolveValue(actor, kind, index);
    }
}
