/*
 * Reads a long record whose layout depends on its own flags and type. prepare resolves the acting
 * actors, and run hands each resulting target to handleTarget. Types 0, 1, 4 and 5 go through
 * applyToTarget, which gets a value from EffectManager.playGroup via computeValue and, when flags
 * bit 2 is set, writes it to a stat through EventOperations.applyOperation. Types 2 and 3 go to
 * applyToEach, which deactivates live effects by owner and recomputes them. prepare must run
 * before run, since run reads targetCondition and filterCondition, which prepare sets.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.projectile.EffectManager;
import com.fenrarex.canceled.projectile.Projectile;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.game.data.SkillData;
import com.fenrarex.canceled.game.data.GameDataEntry;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;

import java.io.DataInputStream;
import java.util.List;

public class SkillCastAction extends SkillAction implements DataLoadable {
    /**
     * Passed to resolveActor in prepare to obtain targetCondition.
     */
    private short id;
    private byte kind;
    /**
     * customData slot read as sourceValue, only for types 4 and 5.
     */
    private short sourceIndex;
    /**
     * Selects handling: 0, 1, 4 and 5 compute and apply; 2 and 3 act on existing effects; 1 and 5
     * also carry customIndexA and customIndexB in the stream.
     */
    private byte type;
    /**
     * 0 passes indexA and indexB to playGroup as they are; 1 treats them as customData slots of
     * the actor; any other value makes computeValue return 0.
     */
    private byte valueMode;
    private short indexA;
    private short indexB;
    /**
     * -1 means no condition actor is resolved.
     */
    private short conditionIndex;
    /**
     * Bits 1 and 4 go straight to playGroup, bit 2 enables the stat write, bit 8 means the stream
     * holds a game-data index for skillValue, and bits 16 through 32768 hold the options used when
     * useRawFlags is false.
     */
    private short flags;
    /**
     * Bit 1 becomes forceAttackMiss and bit 4 becomes allowKill.
     */
    private short extraFlags;
    private int param;
    /**
     * When true, the options come from the acting actor's group bits instead of flags.
     */
    private boolean useRawFlags = false;
    private short filterIndex;
    private byte targetType;
    /**
     * Together with targetType and statOp, this is handed unchanged to
     * EventOperations.applyOperation.
     */
    private short valueIndex;
    private byte statOp;
    private short customIndexA;
    private short customIndexB;
    /**
     * 0 makes skillIndex a 1-based index into the skill table, where 0 means none. Any other value
     * makes skillIndex a customData slot that holds a 0-based skill id.
     */
    private byte targetMode;
    private short skillIndex;
    /**
     * customData slot whose value, narrowed to short, is passed to playGroup only when a skill was
     * resolved.
     */
    private short extraIndex;
    private EffectManager effectTable;
    private GameActor filterCondition;
    /**
     * -1 when flags bit 8 is clear; otherwise taken from a game data entry at load time.
     */
    private short skillValue;

    public SkillCastAction() {
        // Platform addin 9 is cast to EffectManager; every computed value and every effect list in
        // this class comes from it.
        this.effectTable = (EffectManager) Platform.getInstance().getAddin(9);
    }

    @Override
    public void readFrom(DataInputStream stream) throws Exception {
        this.id          = stream.readShort();
        this.kind        = stream.readByte();
        this.sourceIndex = stream.readShort();
        this.type        = stream.readByte();
        this.valueMode   = stream.readByte();
        this.indexA      = stream.readShort();
        this.indexB      = stream.readShort();
        this.conditionIndex = stream.readShort();
        this.flags       = stream.readShort();
        this.extraFlags  = stream.readShort();
        this.param       = stream.readInt();
        this.useRawFlags = stream.readBoolean();
        this.filterIndex = stream.readShort();
        this.targetType  = stream.readByte();
        this.valueIndex  = stream.readShort();
        this.statOp = stream.readByte();

        // Later fields are present only for some flags and types, so these reads must stay in this
        // order or every following field shifts.
        if (EventOperations.testBits(this.flags, 8)) {
            short gameDataIndex = stream.readShort();
            // The entry is looked up while reading, so gameData must already hold its entries when
            // readFrom runs.
            this.skillValue = (short) ((GameDataEntry) gameData.getDataEntries()[gameDataIndex]).getValue();
        } else {
            this.skillValue = -1;
        }

        // Only types 1 and 5 carry the two slot indices, and handleTarget reads them only for
        // those types.
        if (this.type == 1 || this.type == 5) {
            this.customIndexA = stream.readShort();
            this.customIndexB = stream.readShort();
        }

        this.targetMode = stream.readByte();
        this.skillIndex = stream.readShort();
        this.extraIndex = stream.readShort();
    }

    @Override
    public void prepare(GameActor actor) {
        super.prepare(actor);
        // Both actors are resolved once here and reused by every later run until the next prepare.
        this.targetCondition = resolveActor(actor, this.id);
        this.filterCondition = resolveActor(actor, this.filterIndex);
    }

    @Override
    public int run(GameActor actor) {
        begin(actor);
        GameActor target = actor;
        // With no targetCondition, the actor itself is the target; otherwise getReplaceActor
        // chooses it.
        if (this.targetCondition != null) {
            target = actor.getReplaceActor(this.targetCondition);
        }

        // A PassiveUnit stands for a group: each of its first getMemberCount members is handled,
        // with the unit passed as the acting actor.
        if (target instanceof PassiveUnit) {
            List<GameActor> members = target.getMembers();
            int count = target.getMemberCount();
            for (int i = 0; i < count; i++) {
                handleTarget(target, members.get(i));
            }
        } else {
            handleTarget(target, target);
        }

        return 0;
    }

    private void handleTarget(GameActor actor, GameActor target) {
        switch (this.type) {
            case 0:
            case 1:
            case 4:
            case 5:
                // Types 0 and 4 keep Integer.MIN_VALUE for both extra values; types 1 and 5
                // overwrite them with the target's custom data.
                int[] extraData = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE };
                if (this.type == 1 || this.type == 5) {
                    extraData[0] = target.getCustomData(this.customIndexA);
                    extraData[1] = target.getCustomData(this.customIndexB);
                }

                GameActor condition = null;
                if (this.conditionIndex != -1) {
                    condition = resolveActor(target, this.conditionIndex);
                }

                // When the condition is a PassiveUnit, applyToTarget runs once for each member of
                // the acting actor, each member taking the condition's place.
                if (condition != null && condition instanceof PassiveUnit) {
                    List<GameActor> list = actor.getMembers();
                    int listCount = actor.getMemberCount();
                    for (int i = 0; i < listCount; i++) {
                        applyToTarget(actor, target, list.get(i), extraData[0], extraData[1]);
                    }
                } else {
                    applyToTarget(actor, target, condition, extraData[0], extraData[1]);
                }
                break;
            default:
                // Only types 2 and 3 do anything in applyToEach; other types pass through it with
                // no change.
                applyToEach(actor, target, this.type);
        }
    }

    private void applyToTarget(GameActor actor, GameActor target, GameActor condition, int extraA, int extraB) {
        // The value is computed whether or not bit 2 is set; only the stat write depends on that
        // bit.
        int skillParam = computeValue(target, condition, extraA, extraB);

        if (EventOperations.testBits(this.flags, 2)) {
            GameActor filterTarget = target;
            if (this.filterCondition != null) {
                filterTarget = target.getReplaceActor(this.filterCondition);
            }

            // A null or non-group filter target is passed to applyStat as it is; a PassiveUnit
            // filter target sends the value to each member of the acting actor.
            if (filterTarget == null || !(filterTarget instanceof PassiveUnit)) {
                applyStat(filterTarget, skillParam);
            } else {
                List<GameActor> list = actor.getMembers();
                int listCount = actor.getMemberCount();
                for (int i = 0; i < listCount; i++) {
                    applyStat(list.get(i), skillParam);
                }
            }
        }
    }

    private void applyStat(GameActor target, int value) {
        EventOperations.applyOperation(target, this.targetType, this.valueIndex, value, this.statOp);
    }

    private int computeValue(GameActor actor, GameActor condition, int extraA, int extraB) {
        short sourceValue;
        switch (this.type) {
            case 4:
            case 5:
                // The custom data value is narrowed to short, so 70000 becomes 4464; all other
                // types, including 2 and 3 from applyToEach, pass -32768.
                sourceValue = (short) actor.customData[this.sourceIndex];
                break;
            default:
                sourceValue = -32768;
                break;
        }

        short actorGroup = actor.getGroup();
        boolean offense;
        boolean attackFriend;
        boolean attackFlying;
        boolean attackLand;
        boolean ignoreDefense;
        boolean ignoreShield;
        boolean ignoreEvade;
        boolean ignoreParry;
        boolean rage;
        boolean forceCritical;
        boolean defense;
        boolean critical;
        // Options come either from the actor's own bits or from the configured flags
        if (this.useRawFlags) {
            // Example: group 2049 (2048 + 1) sets offense and critical and clears every other
            // option.
            offense = EventOperations.testBits(actorGroup, 1);
            attackFriend = EventOperations.testBits(actorGroup, 4096);
            attackFlying = EventOperations.testBits(actorGroup, 2);
            attackLand = EventOperations.testBits(actorGroup, 4);
            ignoreDefense = EventOperations.testBits(actorGroup, 8);
            ignoreShield = EventOperations.testBits(actorGroup, 16);
            ignoreEvade = EventOperations.testBits(actorGroup, 32);
            ignoreParry = EventOperations.testBits(actorGroup, 64);
            rage = EventOperations.testBits(actorGroup, 128);
            forceCritical = EventOperations.testBits(actorGroup, 256);
            defense = EventOperations.testBits(actorGroup, 1024);
            critical = EventOperations.testBits(actorGroup, 2048);
        } else {
            // The configured bits sit at other positions than the group bits, so flags 16400
            // (16384 + 16) gives the same offense and critical result.
            offense = EventOperations.testBits(this.flags, 16);
            attackFriend = EventOperations.testBits(this.flags, 32768);
            attackFlying = EventOperations.testBits(this.flags, 32);
            attackLand = EventOperations.testBits(this.flags, 64);
            ignoreDefense = EventOperations.testBits(this.flags, 128);
            ignoreShield = EventOperations.testBits(this.flags, 256);
            ignoreEvade = EventOperations.testBits(this.flags, 512);
            ignoreParry = EventOperations.testBits(this.flags, 1024);
            rage = EventOperations.testBits(this.flags, 2048);
            forceCritical = EventOperations.testBits(this.flags, 4096);
            defense = EventOperations.testBits(this.flags, 8192);
            critical = EventOperations.testBits(this.flags, 16384);
        }

        boolean forceAttackMiss = EventOperations.testBits(this.extraFlags, 1);
        boolean allowKill = EventOperations.testBits(this.extraFlags, 4);
        // When no skill resolves, 0 is passed instead of reading customData at extraIndex.
        PropertyTable skill = resolveSkill(actor);
        switch (this.valueMode) {
            case 0:
                // Mode 0 uses indexA and indexB as literal arguments.
                return this.effectTable.playGroup(
                        this.indexA,
                        this.indexB,
                        extraA,
                        extraB,
                        actor,
                        condition,
                        this.kind,
                        sourceValue,
                        this.skillValue,
                        EventOperations.testBits(this.flags, 1),
                        EventOperations.testBits(this.flags, 4),
                        offense,
                        attackFriend,
                        attackFlying,
                        attackLand,
                        ignoreDefense,
                        ignoreShield,
                        ignoreEvade,
                        ignoreParry,
                        rage,
                        forceCritical,
                        defense,
                        critical,
                        false,
                        forceAttackMiss,
                        this.param,
                        skill,
                        skill != null ? (short) actor.customData[this.extraIndex] : (short) 0,
                        allowKill
                );
            case 1:
                // Mode 1 differs from mode 0 only in reading indexA and indexB as slots of the
                // actor's customData.
                return this.effectTable.playGroup(
                        actor.customData[this.indexA],
                        actor.customData[this.indexB],
                        extraA,
                        extraB,
                        actor,
                        condition,
                        this.kind,
                        sourceValue,
                        this.skillValue,
                        EventOperations.testBits(this.flags, 1),
                        EventOperations.testBits(this.flags, 4),
                        offense,
                        attackFriend,
                        attackFlying,
                        attackLand,
                        ignoreDefense,
                        ignoreShield,
                        ignoreEvade,
                        ignoreParry,
                        rage,
                        forceCritical,
                        defense,
                        critical,
                        false,
                        forceAttackMiss,
                        this.param,
                        skill,
                        skill != null ? (short) actor.customData[this.extraIndex] : (short) 0,
                        allowKill
                );
            default:
                return 0;
        }
    }

    private void applyToEach(GameActor actor, GameActor target, byte mode) {
        GameActor condition = null;
        if (this.conditionIndex != -1) {
            condition = resolveActor(target, this.conditionIndex);
        }

        // Only effects whose getActorLayer returns true are considered. Each chosen effect is
        // deactivated before computeValue runs with its owner as the actor and its base x and y as
        // the extra values, and the computed result is discarded.
        for (Projectile effect : this.effectTable.getEffects()) {
            if (effect.getActorLayer()) {
                GameActor owner = effect.getOwner();
                switch (mode) {
                    // Mode 2 takes effects whose owner the target matches, mode 3 takes the rest,
                    // and any other mode skips every effect.
                    case 2:
                        if (target.matches(owner)) {
                            effect.setActive(false);
                            if (condition == null || !(condition instanceof PassiveUnit)) {
                                computeValue(owner, condition, effect.getBaseX(), effect.getBaseY());
                            } else {
                                List<GameActor> list = actor.getMembers();
                                int listCount = actor.getMemberCount();
                                for (int i = 0; i < listCount; i++) {
                                    computeValue(owner, list.get(i), effect.getBaseX(), effect.getBaseY());
                                }
                            }
                        }
                        break;
                    case 3:
                        if (!target.matches(owner)) {
                            effect.setActive(false);
                            if (condition == null || !(condition instanceof PassiveUnit)) {
                                computeValue(owner, condition, effect.getBaseX(), effect.getBaseY());
                            } else {
                                List<GameActor> list = actor.getMembers();
                                int listCount = actor.getMemberCount();
                                for (int i = 0; i < listCount; i++) {
                                    computeValue(owner, list.get(i), effect.getBaseX(), effect.getBaseY());
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    private PropertyTable resolveSkill(GameActor actor) {
        SkillData[] skills = gameData.getSkillDatas();
        // Example for targetMode 0: skillIndex 3 gives skills[2], and skillIndex 0 gives null.
        if (this.targetMode == 0) {
            if (this.skillIndex == 0) {
                return null;
            }
            return (PropertyTable) skills[this.skillIndex - 1];
        }

        // For any other targetMode, the id read from customData must lie in 0 to length - 1; ids
        // outside that range give null.
        int skillID = actor.customData[this.skillIndex];
        if (skillID > -1 && skillID < skills.length) {
            return (PropertyTable) skills[skillID];
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
