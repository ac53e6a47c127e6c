/*
 * Describes one skill hit. readFrom decodes a stream whose optional sections depend on flag bits,
 * and bind resolves the bound source and replacement actors. execute picks the acting and
 * receiving actors, looping over group members when either side is a PassiveUnit. For each pair,
 * applySkill computes power and a set of flag booleans, then makes one of three attack calls,
 * passing handlers that run the three decoded Effect arrays. Through UnitStats the class also
 * exposes the optional stat block, with list getters returning a random entry.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.data.DataEntry;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.game.data.SoundData;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor.HitHandler;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import com.fenrarex.canceled.zka.xkmg.unit.UnitStats;
import com.fenrarex.canceled.zka.xkmg.effects.Effect;
import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.core.geom.shape.Rect;

import java.io.DataInputStream;
import java.util.List;

public class SkillEffect extends SkillAction implements DataLoadable, UnitStats {

    /**
     * Shared by every instance: acquireRect overwrites and returns it, so a returned box must be
     * used before the next acquireRect or createRect call on any SkillEffect.
     */
    private static Rect scratchRect = new Rect();
    private short sourceId;
    private byte damageType;
    private short powerIndex;
    private byte indexMode;
    private short skillIndex;
    private short rangeIndex;
    private short flags;
    private short effectFlags;
    private byte hitType;
    private short targetId;
    private short soundValue;
    /**
     * An empty rect selects attack and a non-empty one selects attackArea in applySkill; it also
     * decides whether readFrom reads the stat block.
     */
    private Rect rect;
    private int randomSeed;
    private short[] attackValues;
    private short[] attackWindows;
    private short[] healthValues;
    private short[] moveSpeeds;
    private byte rank;
    private short defense;
    private short jumpHeight;
    private short nextLevel;
    /**
     * Stays -1 when the stream carries no stat block, since only that block assigns it.
     */
    private int experience = -1;
    private Effect[] controlEffects;
    private Effect[] postEffects;
    private Effect[] preEffects;
    private GameActor replaceTarget;

    @Override
    public void readFrom(DataInputStream in) throws Exception{
        sourceId = in.readShort();
        damageType = in.readByte();
        powerIndex = in.readShort();
        indexMode = in.readByte();
        skillIndex = in.readShort();
        rangeIndex = in.readShort();
        flags = in.readShort();
        effectFlags = in.readShort();
        // Bit 0x0002 of effectFlags chooses between a target id and a hit type here; the same bit
        // later makes bind resolve replaceTarget, forces the stat block read and routes applySkill
        // to attackTarget.
        if(EventOperations.testBits(effectFlags, 0x0002)) {
            targetId = in.readShort();
        } else {
            hitType = in.readByte();
        }
        // Bit 0x0200 means a sound index follows; without it soundValue is -1.
        if(EventOperations.testBits(flags, 0x0200)) {
            short soundIndex = in.readShort();
            // The index picks from the game's sound table and must refer to a SoundData entry;
            // only its value is kept.
            SoundData sound = (SoundData) gameData.getSoundDatas()[soundIndex];
            soundValue = (short) sound.getValue();
        } else {
            soundValue = -1;
        }
        randomSeed = in.readInt();
        // Java evaluates arguments left to right, so the four shorts fill the constructor
        // parameters in stream order.
        rect = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
        // When the rect is empty and bit 0x0002 is clear, none of these fields are read: the
        // arrays stay null, so the list getters return -1, and experience keeps -1.
        if(!rect.isEmpty() || (EventOperations.testBits(effectFlags, 0x0002))) {
            nextLevel = in.readShort();
            jumpHeight = in.readShort();
            defense = in.readShort();
            experience = in.readInt();
            rank = in.readByte();
            this.attackValues = this.readShortArray(in);
            this.attackWindows = this.readShortArray(in);
            this.healthValues = this.readShortArray(in);
            this.moveSpeeds = this.readShortArray(in);
        }
        // The three effect lists come in this fixed order: pre, post, control.
        preEffects = Effect.readAll(in);
        postEffects = Effect.readAll(in);
        controlEffects = Effect.readAll(in);
    }

    @Override
    public void bind(GameActor owner) {
        super.bind(owner);
        // The inherited baseTarget is looked up by sourceId; if that yields null, execute uses the
        // executing target itself as the source.
        baseTarget = findActor(owner, sourceId);
        if(EventOperations.testBits(effectFlags, 0x0002)) {
            // Without bit 0x0002, replaceTarget is not assigned here, and execute uses the target
            // as receiver when it is null.
            replaceTarget = findActor(owner, targetId);
        }
    }

    /**
     * With indexMode 0, skillIndex is a 1-based table index where 0 means no skill, so skillIndex
     * 3 gives skillDatas[2]. Otherwise skillIndex names a customData slot of the target holding a
     * 0-based id; an id outside the table gives null.
     */
    private PropertyTable findSkill(GameActor target) {
        DataEntry[] skillDatas = gameData.getSkillDatas();
        if(indexMode == 0) {
            if(skillIndex == 0) {
                return null;
            }
            return (PropertyTable) skillDatas[skillIndex - 1];
        }
        int skillId = target.customData[skillIndex];
        if(skillId > -1 && skillId < skillDatas.length) {
            return (PropertyTable) skillDatas[skillId];
        }
        return null;
    }

    /**
     * Maps the damage type to one of the target's values; types 3 and 4 read the same value, and
     * type 5 or any unknown type gives 0, which makes power 0.
     */
    private int resolveStat(GameActor target, byte type) {
        switch(type) {
            case 0: return target.getValue(5);
            case 1: return target.getValue(7);
            case 2: return target.getValue(21);
            case 3: return target.getValue(29);
            case 4: return target.getValue(29);
            case 5: return 0;
            default: return 0;
        }
    }

    /**
     * The three handlers each run their Effect array in order with the hit's source, attack
     * element and target; a null array does nothing.
     */
    private HitHandler preListener = new HitHandler() {
        @Override
        public void onHit(
                GameActor srcActor,
                AttributeSource attackElement,
                GameActor targetActor) {
            if(preEffects != null) {
                for(Effect effect : preEffects) {
                    effect.apply(
                            srcActor,
                            attackElement,
                            targetActor);
                }
            }
        }
    };

    private HitHandler postListener = new HitHandler() {
        @Override
        public void onHit(
                GameActor srcActor,
                AttributeSource attackElement,
                GameActor targetActor) {
            if(postEffects != null) {
                for(Effect effect : postEffects) {
                    effect.apply(
                            srcActor,
                            attackElement,
                            targetActor);
                }
            }
        }
    };

    private HitHandler controlListener = new HitHandler() {
        @Override
        public void onHit(
                GameActor srcActor,
                AttributeSource attackElement,
                GameActor targetActor) {
            if(controlEffects != null) {
                for(Effect effect : controlEffects) {
                    effect.apply(
                            srcActor,
                            attackElement,
                            targetActor);
                }
            }
        }
    };

    @Override
    public int execute(GameActor target) {
        // prepare runs before any actor is resolved.
        this.prepare(target);
        GameActor sourceActor;
        if(baseTarget == null) {
            sourceActor = target;
        } else {
            // The bound actor is mapped through the executing target with getReplaceActor rather
            // than used directly.
            sourceActor = target.getReplaceActor(baseTarget);
        }
        GameActor targetActor;
        if(replaceTarget == null) {
            targetActor = target;
        } else {
            targetActor = target.getReplaceActor(replaceTarget);
        }
        // A group is only detected through PassiveUnit; any other actor is treated as a single
        // participant.
        List<GameActor> sourceMembers =
            (sourceActor instanceof PassiveUnit) ? target.getMembers() : null;
        List<GameActor> targetMembers =
            (targetActor instanceof PassiveUnit) ? target.getMembers() : null;
        if(sourceMembers != null || targetMembers != null) {
            int memberCount = target.getMemberCount();
            // Member i of the target's list fills whichever side is a group, and a single actor is
            // reused on the other side. For example, a PassiveUnit source with 3 members and a
            // plain target gives three applySkill calls that all hit that same target.
            for(int i = 0; i < memberCount; i++) {
                GameActor src = (sourceMembers != null) ? sourceMembers.get(i) : sourceActor;
                GameActor dst = (targetMembers != null) ? targetMembers.get(i) : targetActor;
                applySkill(src, dst);
            }
        } else {
            applySkill(sourceActor, targetActor);
        }
        // The result is always 0, whichever branch ran.
        return 0;
    }

    private void applySkill(GameActor src, GameActor dst) {
        PropertyTable skill = findSkill(src);
        // The range comes from the source's customData only when a skill was found; otherwise it
        // is 0.
        short range = skill != null ? (short) src.customData[rangeIndex] : 0;
        src.setPropertyTable(skill, range,
                EventOperations.testBits(effectFlags, 0x0004)
        );
        int basePower = src.customData[powerIndex];
        // basePower acts as a percentage, and multiplying before dividing keeps precision: stat
        // 200 with basePower 150 gives 300, while stat 7 with basePower 50 truncates 3.5 to 3.
        int power = resolveStat(src, damageType) * basePower / 100;
        // Only damage type 2 keeps the exact computed power; every other type passes through
        // randomizeValue.
        if(damageType != 2) {
            power = src.randomizeValue(power);
        }
        // With effectFlags bit 0x0001, the hit flags come from the source's group value, the same
        // value BitFlagEffect sets and clears bits in, rather than from the loaded flags.
        short flag = (EventOperations.testBits(effectFlags, 0x0001)) ?
                src.getGroup() : flags;
        boolean isFly = EventOperations.testBits(flag, 0x0001);
        // This one is inverted: a set 0x0002 bit makes canBeenControl false.
        boolean canBeenControl = !EventOperations.testBits(flag, 0x0002);
        boolean msgTip = EventOperations.testBits(flag, 0x0004);
        boolean anger = EventOperations.testBits(flag, 0x0008);
        boolean breakCurrent = EventOperations.testBits(flag, 0x0010);
        boolean breakSpirit = EventOperations.testBits(flag, 0x0020);
        boolean autoGuard = EventOperations.testBits(flag, 0x0040);
        boolean extSkill = EventOperations.testBits(flag, 0x0080);
        boolean doubleHurt = EventOperations.testBits(flag, 0x0400);
        boolean noVibrate = EventOperations.testBits(flag, 0x0100);
        boolean nextCombo = EventOperations.testBits(flag, 0x0800);
        boolean main = EventOperations.testBits(flag, 0x1000);
        // attackTarget is the only call that receives dst. attack chooses by hitType, and
        // attackArea gets this so it can build boxes through createRect. Note that attackArea
        // takes doubleHurt before noVibrate, unlike the other two calls.
        if(EventOperations.testBits(effectFlags, 0x0002)) {
            src.attackTarget(this, dst,
                    damageType,
                    power, basePower,
                    soundValue, (short) -32768, (short) -32768, (short) -1,
                    isFly,
                    main,
                    canBeenControl,
                    msgTip,
                    anger,
                    breakCurrent,
                    breakSpirit,
                    autoGuard,
                    extSkill,
                    noVibrate,
                    doubleHurt,
                    nextCombo,
                    preListener,
                    postListener,
                    controlListener);
        } else if(rect.isEmpty()) {
            src.attack(hitType, damageType, power, basePower, soundValue,
                    preListener, postListener, controlListener,
                    isFly,
                    main,
                    canBeenControl,
                    msgTip,
                    anger,
                    breakCurrent,
                    breakSpirit,
                    autoGuard,
                    extSkill,
                    noVibrate,
                    doubleHurt,
                    nextCombo,
                    randomSeed);
        } else {
            // The area call also passes source baseInfo slots 7, 8 and 14 along with the fixed
            // booleans true and false.
            src.attackArea(this, hitType, damageType,
                    power, basePower, soundValue,
                    src.baseInfo[7],
                    src.baseInfo[8],
                    src.baseInfo[14],
                    isFly,
                    main,
                    canBeenControl,
                    msgTip,
                    anger,
                    breakCurrent,
                    breakSpirit,
                    autoGuard,
                    extSkill,
                    doubleHurt,
                    noVibrate,
                    true, false,
                    nextCombo,
                    preListener, postListener, controlListener, null, randomSeed
            );
        }
    }

    /**
     * The length is a signed byte, so lists hold 0 to 127 entries; a byte of 0x80 reads as -128
     * and array creation then throws NegativeArraySizeException.
     */
    private short[] readShortArray(DataInputStream in) throws Exception {
        int length = in.readByte();
        short[] result = new short[length];
        for(int i = 0; i < length; i++) {
            result[i] = in.readShort();
        }
        return result;
    }

    @Override
    public void reset() {
        // Once the inherited reset has run, rect, the arrays, the effect lists and the handlers
        // are dropped. While the arrays are null, the list getters return -1.
        super.reset();
        this.rect = null;
        this.attackValues = null;
        this.attackWindows = null;
        this.healthValues = null;
        this.moveSpeeds = null;
        this.preEffects = null;
        this.postEffects = null;
        this.controlEffects = null;
        this.preListener = null;
        this.postListener = null;
        this.controlListener = null;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Each call picks a random entry, so repeated calls may differ; -1 when there is no stat
     * block or its list is empty.
     */
    @Override
    public short getHealth() {
        if(healthValues == null || healthValues.length == 0) return -1;
        // Math.random is below 1, so the index stays in range: with length 4, a draw of 0.99 gives
        // index 3.
        return healthValues[(int)(Math.random() * healthValues.length)];
    }

    @Override
    public short getAttack() {
        // Follows the same random-pick and -1 rule as getHealth.
        if(attackValues == null || attackValues.length == 0) return -1;
        return attackValues[(int)(Math.random() * attackValues.length)];
    }

    @Override
    public short getAttackWindow() {
        if(attackWindows == null || attackWindows.length == 0) return -1;
        return attackWindows[(int)(Math.random() * attackWindows.length)];
    }

    @Override
    public short getMoveSpeed() {
        if(moveSpeeds == null || moveSpeeds.length == 0) return -1;
        return moveSpeeds[(int)(Math.random() * moveSpeeds.length)];
    }

    @Override
    public short getNextLevel() {
        // Returns 0 when the stream had no stat block.
        return nextLevel;
    }

    @Override
    public short getJumpHeight() {
        return jumpHeight;
    }

    public Rect acquireRect() {
        // Copies rather than returns the loaded rect, so callers moving the box never change this
        // effect's own rect.
        rect.copyTo(scratchRect);
        return scratchRect;
    }

    @Override
    public Rect createRect(short x, short y, short frame) {
        Rect box = acquireRect();
        // Frame 3 mirrors the box around the origin: left 10 and width 20 give left -30.
        if(frame == 3) {
            box.x = -(box.x + box.width);
        }
        // The shift comes after any mirroring: a mirrored left of -30 with x 100 ends at 70.
        box.translate(x, y);
        return box;
    }

    @Override
    public short getDefense() {
        return defense;
    }

    @Override
    public int getExperience() {
        return experience;
    }

    @Override
    public byte getRank() {
        return rank;
    }

    @Override
    public byte getElement() {
        // Always 1, whatever was loaded.
        return 1;
    }
}
