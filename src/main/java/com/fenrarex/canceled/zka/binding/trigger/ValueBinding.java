package com.fenrarex.canceled.zka.binding.trigger;

import com.fenrarex.canceled.frame.ProgressTarget;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * Sends a source value, a destination value and the current value to a progress target. Mode 0
 * uses two constants. Mode 1 uses source 0 and reads the destination from one actor. Mode 2 reads
 * both from two actors.
 */
public class ValueBinding extends Binding {

    private byte mode;

    // Constant mode
    private int value0;
    private int value1;

    // Single actor mode
    private GameActor actor1;
    /**
     * -1 means no id was given. The id is looked up only when the matching actor field is null.
     */
    private short actorId1 = -1;
    private byte kind1;
    private int param1;

    // Dual actor mode
    private GameActor actor0;
    private short actorId0 = -1;
    private byte kind0;
    private int param0;

    private ProgressTarget target;
    private int time;

    public ValueBinding(ProgressTarget control, GameActor actor1, byte kind1, int param1) {
        super(control);
        setSingleActor(actor1, kind1, param1);
        this.target = control;
    }

    public ValueBinding(ProgressTarget control, int value0, int value1) {
        super(control);
        setConstant(value0, value1);
        this.target = control;
    }

    public ValueBinding(ProgressTarget control, GameActor actor0, byte kind0, int param0, GameActor actor1, byte kind1, int param1) {
        super(control);
        setDualActors(actor0, kind0, param0, actor1, kind1, param1);
        this.target = control;
    }

    public ValueBinding(ProgressTarget control, short actorId1, byte kind1, int param1) {
        super(control);
        setSingleActorId(actorId1, kind1, param1);
        this.target = control;
    }

    public ValueBinding(ProgressTarget control, short actorId0, byte kind0, int param0, short actorId1, byte kind1, int param1) {
        super(control);
        setDualActorIds(actorId0, kind0, param0, actorId1, kind1, param1);
        this.target = control;
    }

    /**
     * Returns this so calls can be chained. A time above 0 selects the timed setValues overload; 0
     * or less selects the untimed one.
     */
    public ValueBinding setTime(int time) {
        this.time = time;
        return this;
    }

    /**
     * Each setter overwrites only its own fields, so actor references or ids from an earlier mode
     * stay set.
     */
    public void setConstant(int value0, int value1) {
        mode = 0;
        this.value0 = value0;
        this.value1 = value1;
    }

    public void setSingleActor(GameActor actor1, byte kind1, int param1) {
        mode = 1;
        this.actor1 = actor1;
        this.kind1 = kind1;
        this.param1 = param1;
    }

    public void setSingleActorId(short actorId1, byte kind1, int param1) {
        mode = 1;
        this.actorId1 = actorId1;
        this.kind1 = kind1;
        this.param1 = param1;
    }

    public void setDualActors(GameActor actor0, byte kind0, int param0, GameActor actor1, byte kind1, int param1) {
        mode = 2;
        this.actor0 = actor0;
        this.kind0 = kind0;
        this.param0 = param0;
        this.actor1 = actor1;
        this.kind1 = kind1;
        this.param1 = param1;
    }

    public void setDualActorIds(short actorId0, byte kind0, int param0, short actorId1, byte kind1, int param1) {
        mode = 2;
        this.actorId0 = actorId0;
        this.kind0 = kind0;
        this.param0 = param0;
        this.actorId1 = actorId1;
        this.kind1 = kind1;
        this.param1 = param1;
    }

    @Override
    public void update(GameActor actor, byte kind, int param) {
        if (target != null) {
            int valueSrc;
            int valueDst;
            switch (mode) {
                case 0: {
                    valueSrc = value0;
                    valueDst = value1;
                }
                break;
                case 1: {
                    valueSrc = 0;
                    GameActor compareActor = actor1;
                    // An actor passed in directly takes precedence. Otherwise the actor is looked
                    // up by id on every update.
                    if (compareActor == null) compareActor = Platform.getInstance().getActor(actorId1);
                    valueDst = readValue(compareActor, kind1, param1);
                }
                break;
                case 2: {
                    GameActor srcActor = actor0;
                    if (srcActor == null) srcActor = Platform.getInstance().getActor(actorId0);
                    GameActor dstActor = actor1;
                    if (dstActor == null) {
                        // When both ids are the same valid id, the source actor is reused instead
                        // of being looked up a second time.
                        dstActor = (actorId0 == actorId1 && actorId0 != -1) ? srcActor : Platform.getInstance().getActor(actorId1);
                    }
                    valueSrc = readValue(srcActor, kind0, param0);
                    valueDst = readValue(dstActor, kind1, param1);
                }
                break;
                default:
                    // An unknown mode sends 0 as both source and destination.
                    valueSrc = valueDst = 0;
                    break;
            }
            // The current value comes from the key that fired, not from the configured actors.
            int currentValue = readValue(actor, kind, param);
            if (time > 0) {
                target.setValues(valueSrc, valueDst, currentValue, time);
            } else {
                target.setValues(valueSrc, valueDst, currentValue);
            }
        }
    }
}
