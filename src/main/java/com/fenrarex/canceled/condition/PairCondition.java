/*
 * Compares a value read from one actor with a value read from another, each side chosen by its own
 * slot, kind and value. init resolves both slots into stored actors. evaluate substitutes them via
 * getReplaceActor, or uses the passed actor when a slot resolved to null. matchPair reads each
 * side with readAttribute and hands both numbers and the op to Collision.compare.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.CompositeCondition;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import java.io.DataInputStream;
import java.util.List;

/**
 * 条件描述：（某对象）A op （某对象）B，两侧对象可分别指定。
 */

public class PairCondition extends CompositeCondition {

    /**
     * L（左侧代数表达）
     */
    private short firstSlot;
    private byte firstKind;
    private short firstValue;
    /**
     * 关系（比较符）
     */
    private byte compareOp;
    /**
     * R（右侧代数表达）
     * 同左。
     */
    private short secondSlot;
    private byte secondKind;
    private short secondValue;

    private GameActor firstContext;
    private GameActor secondContext;

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Eleven bytes: the left slot, kind and value, then the op, then the right slot, kind and
        // value.
        firstSlot = ds.readShort();
        firstKind = ds.readByte();
        firstValue = ds.readShort();
        compareOp = ds.readByte();
        secondSlot = ds.readShort();
        secondKind = ds.readByte();
        secondValue = ds.readShort();
    }

    @Override
    public void init(GameActor context) {
        super.init(context);
        // Each side's kind goes to resolveContext along with its slot; a null result makes
        // evaluate use the passed actor for that side.
        firstContext = resolveContext(context, firstSlot, firstKind);
        secondContext = resolveContext(context, secondSlot, secondKind);
    }

    @Override
    public boolean evaluate(GameActor context) {
        prepare(context);

        GameActor first = (firstContext == null ? context : context.getReplaceActor(firstContext));
        GameActor second = (secondContext == null ? context : context.getReplaceActor(secondContext));

        /*
         * 对象为集合单位时，取集合中的第一个单位进行判定。
         */
        List firstGroup = (first instanceof PassiveUnit ? context.getMembers() : null);
        // A PassiveUnit on either side swaps in the first member of the passed actor's group; an
        // empty group yields false with no comparison.
        List secondGroup = (second instanceof PassiveUnit ? context.getMembers() : null);

        if ((firstGroup != null) || (secondGroup != null)) {
            if (context.getGroupCount() > 0) {
                return matchPair(firstGroup == null ? first : (GameActor) firstGroup.get(0),
                        secondGroup == null ? second : (GameActor) secondGroup.get(0)
                );
            }
            else {
                return false; //集合为空时判定为假
            }
        }
        else {
            return matchPair(first, second);
        }
    }

    /**
     * 比较左右两个操作数。
     */
    private boolean matchPair(GameActor first, GameActor second) {
        int v1 = readAttribute(first, firstKind, firstValue);
        int v2 = readAttribute(second, secondKind, secondValue);
        return Collision.compare(v1, compareOp, v2);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
