/*
 * Reads three actor references, each an id, a kind and an index, plus two operator bytes from a
 * stream. bind resolves each reference once against the owner. execute swaps each one for the
 * target's replace actor, or uses the target itself when it was not resolved. applyOperands reads
 * the second and third operands, combines them with calcOp through Collision.calculate, and writes
 * the result through EventOperations.applyOperation to the first actor using kind, index and
 * applyOp. When any resolved actor is a PassiveUnit, the whole calculation runs once per member of
 * the target.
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
 * Combines two operands read from actors and applies the result to a third actor.
 */
public class CalculateEffect extends SkillAction {

    private short firstId;
    private byte kind;
    private short index;
    private byte applyOp;
    private short secondId;
    private byte secondKind;
    private short secondIndex;
    private byte calcOp;
    private short thirdId;
    private byte thirdKind;
    private short thirdIndex;
    /**
     * Set in bind and null until then, or when findActorByMode finds nothing. execute treats null
     * as the executing target.
     */
    private GameActor firstActor;
    private GameActor secondActor;
    private GameActor thirdActor;

    @Override
    public void readFrom(DataInputStream in) throws Exception{
        // Stream order is the first reference, applyOp, the second reference, calcOp, then the
        // third reference, 17 bytes in all.
        firstId = in.readShort();
        kind = in.readByte();
        index = in.readShort();
        applyOp = in.readByte();
        secondId = in.readShort();
        secondKind = in.readByte();
        secondIndex = in.readShort();
        calcOp = in.readByte();
        thirdId = in.readShort();
        thirdKind = in.readByte();
        thirdIndex = in.readShort();
    }

    @Override
    public void bind(GameActor owner) {
        super.bind(owner);
        // kind is both the lookup mode for firstActor and the operation kind used in applyOperands.
        this.firstActor = findActorByMode(owner, firstId, kind);
        this.secondActor = findActorByMode(owner, secondId, secondKind);
        this.thirdActor = findActorByMode(owner, thirdId, thirdKind);
    }

    /**
     * An unbound actor falls back to the executing target. PassiveUnit operands expand into
     * members, paired by position.
     */
    @Override
    public int execute(GameActor target) {
        this.prepare(target);
        GameActor base1;
        GameActor base2;
        GameActor base3;
        if(firstActor == null) {
            base1 = target;
        } else {
            base1 = target.getReplaceActor(firstActor);
        }
        if(secondActor == null) {
            base2 = target;
        } else {
            base2 = target.getReplaceActor(secondActor);
        }
        if(thirdActor == null) {
            base3 = target;
        } else {
            base3 = target.getReplaceActor(thirdActor);
        }
        // The member list is always taken from the target, not from base1. A PassiveUnit in any
        // slot therefore expands into the target's members.
        List<GameActor> firstMembers =
            (base1 instanceof PassiveUnit) ? target.getMembers() : null;
        List<GameActor> secondMembers =
            (base2 instanceof PassiveUnit) ? target.getMembers() : null;
        List<GameActor> thirdMembers =
            (base3 instanceof PassiveUnit) ? target.getMembers() : null;
        if(firstMembers != null || secondMembers != null || thirdMembers != null) {
            // All lists are indexed by the same position. For example, with 3 members and only the
            // second slot a PassiveUnit, applyOperands runs three times with base1, member i and
            // base3.
            int memberCount = target.getMemberCount();
            for(int i = 0; i < memberCount; i++) {
                GameActor first = (firstMembers != null) ? firstMembers.get(i) : base1;
                GameActor second = (secondMembers != null) ? secondMembers.get(i) : base2;
                GameActor third = (thirdMembers != null) ? thirdMembers.get(i) : base3;
                applyOperands(first, second, third);
            }
        } else {
            applyOperands(base1, base2, base3);
        }
        // Returns 0 in every case, including when an operand could not be read and nothing was
        // applied.
        return 0;
    }

    private void applyOperands(GameActor actor, GameActor second, GameActor third) {
        // Only the second and third actors supply values. The first actor only receives the
        // result.
        int left = resolveOperand(second, secondKind, secondIndex);
        int right = resolveOperand(third, thirdKind, thirdIndex);
        // Integer.MIN_VALUE from either operand means it could not be read, and nothing is
        // applied.
        if(left == Integer.MIN_VALUE || right == Integer.MIN_VALUE) {
            return;
        }
        int result = Collision.calculate(left, calcOp, right);
        // Kinds 3, 4, 6 and 7 run with a null actor, so the resolved actor is ignored for
        // them.
        if(kind != 3 && kind != 4 && kind != 6 && kind != 7) {
            EventOperations.applyOperation(actor, this.kind, index, result, applyOp);
        } else {
            EventOperations.applyOperation(null, this.kind, index, result, applyOp);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
