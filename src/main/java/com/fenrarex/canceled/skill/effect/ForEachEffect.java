/*
 * Applies an attribute operation to a primary actor, taking the operand from a secondary actor.
 * attach resolves both target ids once. run maps each stored target through the running actor's
 * getReplaceActor, or uses the actor itself when no target was found. It then calls applyToPair
 * once, or once per child of the running actor. applyToPair reads the operand with readValue,
 * masks it with Collision.applyMask and passes it to EventOperations.applyOperation.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import com.fenrarex.engine.util.Collision;

import java.io.DataInputStream;
import java.util.List;

/**
 * 对主目标执行属性操作，操作数取自次目标
 */
public class ForEachEffect extends SkillAction {

    private short primaryId;
    private byte mode;
    private short attribute;
    private byte op;
    private short secondaryId;
    private byte secondaryKind;
    private short valueIndex;
    private byte maskOp;
    private int mask;

    private GameActor primaryTarget;
    private GameActor secondaryTarget;

    @Override
    public void load(DataInputStream stream) throws Exception {
        // The fields are read in a fixed order that must match the script data.
        primaryId = stream.readShort();
        mode = stream.readByte();
        attribute = stream.readShort();
        op = stream.readByte();
        secondaryId = stream.readShort();
        secondaryKind = stream.readByte();
        valueIndex = stream.readShort();
        maskOp = stream.readByte();
        mask = stream.readInt();
    }

    @Override
    public void attach(GameActor actor) {
        super.attach(actor);
        // mode serves both as the kind for the primary lookup and as the operation mode later;
        // secondaryKind likewise serves the lookup and readValue.
        primaryTarget = findTargetByKind(actor, primaryId, mode);
        secondaryTarget = findTargetByKind(actor, secondaryId, secondaryKind);
    }

    @Override
    public int run(GameActor actor) {
        prepare(actor);
        GameActor primary = (primaryTarget == null ? actor : actor.getReplaceActor(primaryTarget));
        GameActor secondary = (secondaryTarget == null ? actor : actor.getReplaceActor(secondaryTarget));

        List<GameActor> primaryChildren = null, secondaryChildren = null;

        // The children come from the running actor, not from the primary itself.
        if (primary instanceof PassiveUnit) {
            primaryChildren = actor.getChildren();
        }

        if (secondary instanceof PassiveUnit) {
            secondaryChildren = actor.getChildren();
        }

        if (primaryChildren == null && secondaryChildren == null) {
            applyToPair(primary, secondary);
        } else {
            // Entry i of each child list is paired with entry i of the other list, or with the
            // fixed actor on a side that is not a PassiveUnit. With a passive primary, a plain
            // secondary and 3 children, applyToPair runs three times, each time with the same
            // secondary.
            int targetCount = actor.getChildCount();
            for (int i = 0; i < targetCount; i++) {
                applyToPair(primaryChildren == null ? primary : primaryChildren.get(i),
                        secondaryChildren == null ? secondary : secondaryChildren.get(i));
            }
        }
        return 0;
    }

    private void applyToPair(GameActor primary, GameActor secondary) {
        int secondValue = readValue(secondary, secondaryKind, valueIndex);
        // readValue's Integer.MIN_VALUE means there is no operand, so this pair is skipped.
        if (secondValue == Integer.MIN_VALUE) {
            return;
        }
        secondValue = Collision.applyMask(secondValue, maskOp, mask);

        // Modes 3 and 4 pass a null actor, so the primary target plays no part for them.
        if (mode == 3
                || mode == 4) {
            EventOperations.applyOperation(null, mode, attribute, secondValue, op);
        } else {
            EventOperations.applyOperation(primary, mode, attribute, secondValue, op);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
