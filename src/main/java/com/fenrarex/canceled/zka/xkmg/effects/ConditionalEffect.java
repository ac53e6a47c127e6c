package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import com.fenrarex.canceled.event2.EventOperations;

import java.io.DataInputStream;
import java.util.List;

public class ConditionalEffect extends Effect {
    private boolean isNot;
    private boolean useVal;
    private short valSrc;
    private short targetType;
    private byte ampSrc;
    private byte ampSrc2;
    private short ampSrc3;
    private int val;
    private byte op;

    @Override
    public void read(DataInputStream stream) throws Exception {
        // The header is op, ampSrc3, ampSrc, useVal. After it comes either val alone, or isNot,
        // targetType, ampSrc2 and valSrc. Fields of the other branch keep their defaults.
        op = stream.readByte();
        ampSrc3 = stream.readShort();
        ampSrc = stream.readByte();
        useVal = stream.readBoolean();
        if (useVal) {
            val = stream.readInt();
        } else {
            isNot = stream.readBoolean();
            targetType = stream.readShort();
            ampSrc2 = stream.readByte();
            valSrc = stream.readShort();
        }
    }

    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        if (useVal) {
            // A constant value needs no actor, so null is passed and getValue is never reached.
            applyTo(null, target);
        } else if (!isNot) {
            GameActor targetActor = findTarget(source, targetType, ampSrc2);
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
            // With isNot, the value is read from the source directly, skipping target lookup and
            // replacement.
            applyTo(source, target);
        }
    }

    private void applyTo(GameActor actor, GameActor target) {

        int val;
        if (useVal) {
            val = this.val;
        } else {
            val = getValue(actor, ampSrc2, valSrc);
        }
        // Ops 3, 4, 6 and 7 receive a null target. All other ops act on the effect's target.
        if (op == 3 || op == 4 || op == 6 || op == 7) {
            EventOperations.applyOperation(null, op, ampSrc3, val, ampSrc);
        } else {
            EventOperations.applyOperation(target, op, ampSrc3, val, ampSrc);
        }
    }
}
