package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import com.fenrarex.canceled.event2.EventOperations;

import java.io.DataInputStream;
import java.util.List;

public class ConditionalEffect extends Effect {
    private boolean fromSource;
    private boolean isConstant;
    private short valueIndex;
    private short valueActorId;
    private byte operator;
    private byte valueKind;
    private short targetIndex;
    private int constant;
    private byte targetKind;

    @Override
    public void read(DataInputStream stream) throws Exception {
        // The header is targetKind, targetIndex, operator, isConstant. After it comes either constant
        // alone, or fromSource, valueActorId, valueKind and valueIndex. Fields of the other branch
        // keep their defaults.
        targetKind = stream.readByte();
        targetIndex = stream.readShort();
        operator = stream.readByte();
        isConstant = stream.readBoolean();
        if (isConstant) {
            constant = stream.readInt();
        } else {
            fromSource = stream.readBoolean();
            valueActorId = stream.readShort();
            valueKind = stream.readByte();
            valueIndex = stream.readShort();
        }
    }

    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        if (isConstant) {
            // A constant needs no actor, so null is passed and getValue is never reached.
            applyTo(null, target);
        } else if (!fromSource) {
            GameActor targetActor = findTarget(source, valueActorId, valueKind);
            GameActor realActor;
            // When no actor is found, the source itself supplies the value.
            if (targetActor == null) {
                realActor = source;
            } else {
                realActor = source.getReplaceActor(targetActor);
            }
            // A PassiveUnit result fans out: the operation runs once per child of the source, each
            // time with that child's value.
            if (realActor instanceof PassiveUnit) {
                List children = source.getChildren();
                int childCount = source.childCount();
                for (int i = 0; i < childCount; i++) {
                    applyTo((GameActor) children.get(i), target);
                }
            } else {
                applyTo(realActor, target);
            }
        } else {
            // With fromSource, the value is read from the source directly, skipping target lookup
            // and replacement.
            applyTo(source, target);
        }
    }

    private void applyTo(GameActor actor, GameActor target) {

        int value;
        if (isConstant) {
            value = this.constant;
        } else {
            value = getValue(actor, valueKind, valueIndex);
        }
        // Target kinds 3, 4, 6 and 7 receive a null target. All other kinds act on the effect's target.
        if (targetKind == 3 || targetKind == 4 || targetKind == 6 || targetKind == 7) {
            EventOperations.applyOperation(null, targetKind, targetIndex, value, operator);
        } else {
            EventOperations.applyOperation(target, targetKind, targetIndex, value, operator);
        }
    }
}
