/*
 * Feeds a ProgressTarget with a pair of bounds plus the current condition value each time its
 * entry fires. The bounds come from one of three modes chosen by the last setter called: two
 * constants, zero and one actor stat, or two actor stats. Actors can be given directly or by id,
 * and ids are resolved through Platform on every update. A positive setTime selects the setValues
 * overload that also takes a duration.
 */
package com.fenrarex.canceled.zka.binding.trigger;

import com.fenrarex.canceled.frame.ProgressTarget;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class ValueBinding extends Binding {

    /**
     * 0 for constants, 1 for a single actor, 2 for two actors; any other value makes both bounds
     * 0.
     */
    private byte mode;

    // Constant mode
    private int sourceValue;
    private int destValue;

    // Single actor mode
    private GameActor destActor;
    /**
     * -1 marks an unset id; fields left by an earlier setter are not cleared when the mode
     * changes.
     */
    private short destActorId = -1;
    private byte destKind;
    private int destParam;

    // Dual actor mode
    private GameActor sourceActor;
    private short sourceActorId = -1;
    private byte sourceKind;
    private int sourceParam;

    private ProgressTarget target;
    private int time;

    public ValueBinding(ProgressTarget control, GameActor destActor, byte destKind, int destParam) {
        super(control);
        setSingleActor(destActor, destKind, destParam);
        // The same object is both the Binding's display and the target of setValues.
        this.target = control;
    }

    public ValueBinding(ProgressTarget control, int sourceValue, int destValue) {
        super(control);
        setConstant(sourceValue, destValue);
        this.target = control;
    }

    public ValueBinding(ProgressTarget control, GameActor sourceActor, byte sourceKind, int sourceParam, GameActor destActor, byte destKind, int destParam) {
        super(control);
        setDualActors(sourceActor, sourceKind, sourceParam, destActor, destKind, destParam);
        this.target = control;
    }

    public ValueBinding(ProgressTarget control, short destActorId, byte destKind, int destParam) {
        super(control);
        setSingleActorId(destActorId, destKind, destParam);
        this.target = control;
    }

    public ValueBinding(ProgressTarget control, short sourceActorId, byte sourceKind, int sourceParam, short destActorId, byte destKind, int destParam) {
        super(control);
        setDualActorIds(sourceActorId, sourceKind, sourceParam, destActorId, destKind, destParam);
        this.target = control;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ValueBinding setTime(int time) {
        this.time = time;
        return this;
    }

    public void setConstant(int sourceValue, int destValue) {
        mode = 0;
        this.sourceValue = sourceValue;
        this.destValue = destValue;
    }

    public void setSingleActor(GameActor destActor, byte destKind, int destParam) {
        mode = 1;
        this.destActor = destActor;
        this.destKind = destKind;
        this.destParam = destParam;
    }

    public void setSingleActorId(short destActorId, byte destKind, int destParam) {
        mode = 1;
        this.destActorId = destActorId;
        this.destKind = destKind;
        this.destParam = destParam;
    }

    public void setDualActors(GameActor sourceActor, byte sourceKind, int sourceParam, GameActor destActor, byte destKind, int destParam) {
        mode = 2;
        this.sourceActor = sourceActor;
        this.sourceKind = sourceKind;
        this.sourceParam = sourceParam;
        this.destActor = destActor;
        this.destKind = destKind;
        this.destParam = destParam;
    }

    public void setDualActorIds(short sourceActorId, byte sourceKind, int sourceParam, short destActorId, byte destKind, int destParam) {
        mode = 2;
        this.sourceActorId = sourceActorId;
        this.sourceKind = sourceKind;
        this.sourceParam = sourceParam;
        this.destActorId = destActorId;
        this.destKind = destKind;
        this.destParam = destParam;
    }

    @Override
    public void update(GameActor actor, byte kind, int param) {
        if (target != null) {
            int valueSrc;
            int valueDst;
            switch (mode) {
                case 0: {
                    valueSrc = sourceValue;
                    valueDst = destValue;
                }
                break;
                case 1: {
                    valueSrc = 0;
                    // A directly set actor wins over the id, which is looked up only when
                    // destActor is null.
                    GameActor compareActor = destActor;
                    if (compareActor == null) compareActor = Platform.getInstance().getActor(destActorId);
                    valueDst = readValue(compareActor, destKind, destParam);
                }
                break;
                case 2: {
                    GameActor srcActor = sourceActor;
                    if (srcActor == null) srcActor = Platform.getInstance().getActor(sourceActorId);
                    GameActor dstActor = destActor;
                    if (dstActor == null) {
                        // When both ids are equal and set, the source actor is reused instead of
                        // doing a second lookup; with ids 5 and 5 one getActor call serves both
                        // reads, while ids -1 and -1 still go through getActor for the
                        // destination.
                        dstActor = (sourceActorId == destActorId && sourceActorId != -1) ? srcActor : Platform.getInstance().getActor(destActorId);
                    }
                    valueSrc = readValue(srcActor, sourceKind, sourceParam);
                    valueDst = readValue(dstActor, destKind, destParam);
                }
                break;
                default:
                    valueSrc = valueDst = 0;
                    break;
            }
            // The current value always comes from the firing key, not from the configured source
            // or destination.
            int currentValue = readValue(actor, kind, param);
            // For example, setTime(300) makes every later update call the four-argument setValues
            // with 300, while the default 0 uses the three-argument form.
            if (time > 0) {
                target.setValues(valueSrc, valueDst, currentValue, time);
            } else {
                target.setValues(valueSrc, valueDst, currentValue);
            }
        }
    }
}
