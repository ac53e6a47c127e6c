/*
 * Skill action that searches the owner's stage for the first actor that passes a kind filter and a
 * list of loaded conditions, and registers that actor on the owner as the replacement for a
 * resolved target. Loading reads a header and then a typed list of conditions from the stream.
 * Attach caches the stage's object list, the replacement source and each condition's reference
 * actors. Execute then scans the cached list in order. Conditions are inner classes that keep a
 * reference to this action, which they use to resolve actors and values.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.TemplateUnit;
import java.io.DataInputStream;
import java.util.ArrayList;

public class ConditionalActionGroup extends SkillAction implements DataLoadable {

    /**
     * Target id that attach resolves through findTarget; the resulting actor is the key the match
     * is registered under.
     */
    private short targetId;
    private byte actorKind;
    private byte kindValue;
    private byte matchMode;
    /**
     * Conditions are evaluated in array order by matchesConditions, and release drops them, so the
     * array is gone after release.
     */
    private Condition[] children;
    /**
     * Cached in attach and iterated by execute, so attach has to run before execute.
     */
    private ArrayList<GameActor> candidates;
    /**
     * Null when findTarget found nothing for targetId; execute then uses the owner itself as the
     * key.
     */
    private GameActor replaceSource;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();
        actorKind = in.readByte();

        // The kindValue byte is in the stream only when actorKind is 7. Reads must follow
        // this exact layout, or every later field shifts.
        if (actorKind == 7) {
            kindValue = in.readByte();
        }

        matchMode = in.readByte();

        // Each record starts with a type byte, 0 for a comparison and 1 for a flag test, followed
        // by that type's own fields.
        short count = in.readShort();
        children = new Condition[count];

        for (int i = 0; i < count; i++) {
            switch (in.readByte()) {
                case 0:
                    children[i] = new ComparisonCondition(this);
                    break;

                case 1:
                    children[i] = new FlagCondition(this);
                    break;
            }
            // The child reads its fields immediately after its type byte, so records are parsed
            // strictly in sequence.
            children[i].load(in);
        }
    }

    @Override
    public void attach(GameActor owner) {
        super.attach(owner);

        candidates = owner.getStage().getObjects();
        replaceSource = findTarget(owner, targetId);

        // Each condition resolves its reference actors once here, relative to the owner, and later
        // checks reuse them.
        for (Condition child : children) {
            child.attach(owner);
        }
    }

    /**
     * With -1, every actor passes. Otherwise baseInfo[0] must equal actorKind. Type 7 also
     * checks getTemplateKind: -3 needs a value of at least 0, -2 accepts any value, and any other value
     * must match exactly. The casts assume type-7 actors are TemplateUnit.
     */
    private boolean matchesKind(GameActor entry) {
        if (actorKind == -1) {
            return true;
        }

        if (entry.baseInfo[0] != actorKind) {
            return false;
        }

        if (actorKind == 7) {
            switch (kindValue) {
                case -3:
                    return ((TemplateUnit) entry).getTemplateKind() > -1;

                case -2:
                    return true;

                default:
                    return kindValue == ((TemplateUnit) entry).getTemplateKind();
            }
        }

        return true;
    }

    // Mode 0: every condition must hold for the candidate; mode 1: any one holding for it suffices.
    private boolean matchesConditions(GameActor owner, GameActor candidate) {
        switch (matchMode) {
            case 0:
                for (int i = 0; i < children.length; i++) {
                    if (!children[i].check(candidate)) {
                        return false;
                    }
                }
                return true;

            case 1:
                for (int i = 0; i < children.length; i++) {
                    if (children[i].check(candidate)) {
                        return true;
                    }
                }
                return false;

            // Any other mode value rejects every candidate.
            default:
                return false;
        }
    }

    @Override
    public int execute(GameActor owner) {
        prepare(owner);
        // For example, if findTarget returned null for targetId, the owner itself becomes the key
        // for the replacement.
        GameActor resolvedTarget = replaceSource == null ? owner : replaceSource;

        // Candidates are tested in list order and the loop stops at the first match, so each
        // execution adds at most one replacement; if nothing matches, nothing is registered.
        for (GameActor entry : candidates) {
            if (matchesKind(entry) && matchesConditions(owner, entry)) {
                owner.addReplaceActor(resolvedTarget, entry);
                break;
            }
        }

        return 0;
    }

    @Override
    public void release() {
        // The base release runs first, then the references to the conditions are dropped.
        super.release();
        for (int i = 0; i < children.length; i++) {
            children[i] = null;
        }
        children = null;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Evaluates (left calcOp middle) compareOp right. Left is read from the candidate, and middle
     * and right are each either a constant or a value read from a reference actor fixed at attach.
     */
    public class ComparisonCondition extends Condition {

        public byte leftKind;
        public short leftIndex;
        public byte compareOp;
        public byte calcOp;
        public boolean middleFromTarget;
        public short middleRef;
        public byte middleKind;
        public short middleIndex;
        public int middleConst;
        public boolean rightFromTarget;
        public short rightRef;
        public byte rightKind;
        public short rightIndex;
        public int rightConst;
        private GameActor middleTarget;
        private GameActor rightTarget;

        public ComparisonCondition(SkillAction owner) {
            super(owner);
        }

        @Override
        public void load(DataInputStream in) throws Exception {
            leftKind = in.readByte();
            leftIndex = in.readShort();
            compareOp = in.readByte();
            calcOp = in.readByte();

            // This flag sets the layout: true means a reference id, kind and index follow (2 + 1 +
            // 2 bytes), false means a 4-byte constant follows.
            middleFromTarget = in.readBoolean();
            if (middleFromTarget) {
                middleRef = in.readShort();
                middleKind = in.readByte();
                middleIndex = in.readShort();
            } else {
                middleConst = in.readInt();
            }

            rightFromTarget = in.readBoolean();
            if (rightFromTarget) {
                rightRef = in.readShort();
                rightKind = in.readByte();
                rightIndex = in.readShort();
            } else {
                rightConst = in.readInt();
            }
        }

        @Override
        public void attach(GameActor actor) {
            if (middleFromTarget) {
                // Here owner is the enclosing SkillAction, while actor is the game actor being
                // attached.
                middleTarget = owner.resolveActor(actor, middleRef, middleKind);
            }

            if (rightFromTarget) {
                rightTarget = owner.resolveActor(actor, rightRef, rightKind);
            }
        }

        @Override
        public boolean check(GameActor actor) {
            // Only the left operand depends on the candidate being tested.
            int left = owner.resolveValue(actor, leftKind, leftIndex);
            int middle = middleFromTarget ? owner.resolveValue(middleTarget, middleKind, middleIndex) : middleConst;
            int right = rightFromTarget ? owner.resolveValue(rightTarget, rightKind, rightIndex) : rightConst;

            // calculate combines left and middle first, then compare tests that result against
            // right.
            return Collision.compare(Collision.calculate(left, calcOp, middle), compareOp, right);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Tests one bit of the candidate's flags against an expected boolean.
     */
    public class FlagCondition extends Condition {

        public byte flagBit;
        public boolean expected;

        public FlagCondition(SkillAction owner) {
            super(owner);
        }

        @Override
        public void load(DataInputStream in) throws Exception {
            flagBit = in.readByte();
            expected = in.readBoolean();
        }

        @Override
        public boolean check(GameActor owner) {
            // For example, flagBit 3 gives mask 8, and the check passes when checkFlag(8) equals
            // expected. In this method the parameter named owner is the candidate actor.
            return owner.checkFlag(1 << flagBit) == expected;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Has no reference actors to resolve, so attach does nothing.
         */
        @Override
        public void attach(GameActor owner) {
        }
    }

    /**
     * Base for conditions; owner is the enclosing action, used for resolveActor and resolveValue.
     */
    public abstract class Condition implements DataLoadable{
        protected SkillAction owner;

        public Condition(SkillAction owner) {
            this.owner = owner;
        }

        public abstract boolean check(GameActor owner);
        public abstract void attach(GameActor owner);
    }
}
