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
public class ConditionalEffect extends SkillAction {

    private short ref1;
    private byte opType;
    private short value;
    private byte flagMode;
    private short ref2;
    private byte type1;
    private short index1;
    private byte op;
    private short ref3;
    private byte type3;
    private short index3;
    private GameActor actor1;
    private GameActor actor2;
    private GameActor actor3;

    @Override
    public void readFrom(DataInputStream in) throws Exception{
        ref1 = in.readShort();
        opType = in.readByte();
        value = in.readShort();
        flagMode = in.readByte();
        ref2 = in.readShort();
        type1 = in.readByte();
        index1 = in.readShort();
        op = in.readByte();
        ref3 = in.readShort();
        type3 = in.readByte();
        index3 = in.readShort();
    }

    @Override
    public void bind(GameActor owner) {
        super.bind(owner);
        // opType is both the lookup mode for actor1 and the operation code used in readStat.
        this.actor1 = findActorByMode(owner, ref1, opType);
        this.actor2 = findActorByMode(owner, ref2, type1);
        this.actor3 = findActorByMode(owner, ref3, type3);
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
        if(actor1 == null) {
            base1 = target;
        } else {
            base1 = target.getReplaceActor(actor1);
        }
        if(actor2 == null) {
            base2 = target;
        } else {
            base2 = target.getReplaceActor(actor2);
        }
        if(actor3 == null) {
            base3 = target;
        } else {
            base3 = target.getReplaceActor(actor3);
        }
        List<GameActor> va =
            (base1 instanceof PassiveUnit) ? target.getMembers() : null;
        List<GameActor> mr =
            (base2 instanceof PassiveUnit) ? target.getMembers() : null;
        List<GameActor> sp =
            (base3 instanceof PassiveUnit) ? target.getMembers() : null;
        if(va != null || mr != null || sp != null) {
            int vaNum = target.getMemberCount();
            for(int i = 0; i < vaNum; i++) {
                GameActor actor1 = (va != null) ? va.get(i) : base1;
                GameActor actor2 = (mr != null) ? mr.get(i) : base2;
                GameActor actor3 = (sp != null) ? sp.get(i) : base3;
                readStat(actor1, actor2, actor3);
            }
        } else {
            readStat(base1, base2, base3);
        }
        return 0;
    }

    private void readStat(GameActor actor, GameActor actor2, GameActor actor3) {
        int base1 = resolveOperand(actor2, type1, index1);
        int base2 = resolveOperand(actor3, type3, index3);
        // Integer.MIN_VALUE from either operand means it could not be read, and nothing is
        // applied.
        if(base1 == Integer.MIN_VALUE || base2 == Integer.MIN_VALUE) {
            return;
        }
        int temp = Collision.calculate(base1, op, base2);
        // Operations 3, 4, 6 and 7 run with a null actor, so the resolved actor is ignored for
        // them.
        if(opType != 3 && opType != 4 && opType != 6 && opType != 7) {
            EventOperations.applyOperation(actor, this.opType, value, temp, flagMode);
        } else {
            EventOperations.applyOperation(null, this.opType, value, temp, flagMode);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
