/*
 * Applies one skill use to a target, taken from a static pool as buffs are. create binds the skill
 * data and level, and setup sets the source, type, turns, flags and base damage. apply turns the
 * skill's rate for its type into damage and hands it, with the flag bits, to the target's
 * tryUseSkill. It then runs onHitEffect to change the target's custom data by the skill's stat
 * modifiers. getValue scales percent properties by the source's own properties.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.core.data.StatModifier;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.core.lifecycle.Updatable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkillInstance implements AttributeSource, Updatable {
    private static List<SkillInstance> pool;
    private byte skillType;
    public int elapsed;
    private int baseDamage;
    public int remaining;
    private PropertyTable skillData;
    private short level;
    private short flags;
    private GameActor source;
    private GameActor.HitHandler onHitEffect;

    public SkillInstance() {
        // The handler casts its AttributeSource to SkillInstance, so it must be called with a
        // SkillInstance, as apply does. Each modifier updates target.unifiedCustomData at its
        // index using the value for this instance's level.
        onHitEffect = new GameActor.HitHandler() {
            @Override
            public void onHit(GameActor source, AttributeSource attrSource, GameActor target) {
                SkillInstance instance = (SkillInstance) attrSource;
                StatModifier[] modifiers = instance.getTable().getModifiers();
                if (modifiers != null) {
                    for (StatModifier mod : modifiers) {
                        target.unifiedCustomData[mod.index] =
                                EventOperations.computeSimpleValue(mod.operation, target.unifiedCustomData[mod.index], mod.valueFor(instance.level));
                    }
                }
            }
        };
    }

    public static PropertyTable getData(int skillId) {
        return (PropertyTable) Platform.getInstance().getGameDataAddin().getSkillDatas()[skillId];
    }

    /**
     * Same pool rule as buffs. The entry stays expired, and so reusable, until setup sets a
     * positive remaining.
     */
    public static SkillInstance create(int skillId, short level) {
        if (pool == null) {
            pool = new ArrayList();
        }
        SkillInstance found = null;
        for (int i = 0; i < pool.size(); i++) {
            SkillInstance candidate = pool.get(i);
            if (candidate.isExpired()) {
                found = candidate;
            }
        }
        if (found == null) {
            found = new SkillInstance();
            pool.add(found);
        }
        // A reused entry keeps its old source, flags and base damage until setup runs.
        found.setTable(getData(skillId), level);
        return found;
    }

    public static void clearPool() {
        if (pool != null) {
            Iterator it = pool.iterator();
            while (it.hasNext()) {
                ((SkillInstance) it.next()).release();
            }
            pool.clear();
            pool = null;
        }
    }

    public void setTable(PropertyTable skillData, short level) {
        this.level = level;
        this.skillData = skillData;
    }

    /**
     * Call after create. Remaining is capped by the skill's limit, and Short.MIN_VALUE in
     * flagOverrides selects default flags.
     */
    public void setup(int turnCount, GameActor source, byte skillType, int baseDamage, short flagOverrides) {
        this.source = source;
        this.skillType = skillType;
        if (skillData.isLimited()) {
            remaining = Math.min(turnCount, skillData.getLimit());
        } else {
            remaining = turnCount;
        }

        // Short.MIN_VALUE selects the skill's default flags
        if (flagOverrides == Short.MIN_VALUE) {
            flags = skillData.getDefaultFlags();
        } else {
            flags = 0;
            applyFlags(flagOverrides);
        }
        this.baseDamage = baseDamage;
    }

    public PropertyTable getTable() {
        return skillData;
    }

    public boolean isExpired() {
        return remaining <= 0;
    }

    public void expire() {
        remaining = 0;
    }

    public GameActor getSource() {
        return source;
    }

    /**
     * Percent properties are in hundredths of a percent of the source's own value: a source value
     * of 2000 and a skill value of 5000 give 2000 * 5000 / 10000 = 1000. Other properties return
     * the skill's level value directly.
     */
    @Override
    public int getValue(int propId) {
        if (skillData.isPercent(propId)) {
            return source.properties[propId] * skillData.getProperty(propId, level) / 10000;
        }
        return skillData.getProperty(propId, level);
    }

    @Override
    public boolean hasAttribute(int propId) {
        return skillData.isPercent(propId);
    }

    @Override
    public int getBase(int propId) {
        return skillData.getProperty(propId, level);
    }

    /**
     * Copies only bits 0 to 12 of overrides into flags, so overrides of 8197 (bits 0, 2 and 13)
     * leave flags at 5.
     */
    private void applyFlags(short overrides) {
        for (int i = 0; i < 13; i++) {
            int mask = 1 << i;
            if (EventOperations.testBits(overrides, mask)) {
                flags = EventOperations.setBits(flags, mask);
            }
        }
    }

    /**
     * Picks the property that holds this skill type's damage rate. Types 3 and 4 share property
     * 29, and unknown types give 0.
     */
    private int rateOf(byte type) {
        switch (type) {
            case 0:
                return getValue(5);
            case 1:
                return getValue(7);
            case 2:
                return getValue(21);
            case 3:
                return getValue(29);
            case 4:
                return getValue(29);
            default:
                return 0;
        }
    }

    /**
     * Spreads value by getValue(15) in thousandths either way. A value of 200 with a spread of 100
     * gives a random pick between 180 and 220, and both bounds are floored at 0.
     */
    private int applyVariance(int value) {
        int variance = getValue(15) * value / 1000;
        int min = value - variance;
        int max = value + variance;
        if (min < 0) {
            min = 0;
        }
        if (max < 0) {
            max = 0;
        }
        return Collision.randomBetween(min, max);
    }

    public void apply(GameActor target) {
        boolean immune = target.checkFlag(4096);
        boolean dodgeable = EventOperations.testBits(flags, 1);
        // Inverted: defense is ignored when bit 2 is clear.
        boolean ignoreDefense = !EventOperations.testBits(flags, 2);
        boolean canDrain = EventOperations.testBits(flags, 4);
        boolean canReflect = EventOperations.testBits(flags, 8);
        boolean critResist = EventOperations.testBits(flags, 16);
        boolean pierce = EventOperations.testBits(flags, 32);
        boolean forceCrit = EventOperations.testBits(flags, 64);
        boolean forceDrain = EventOperations.testBits(flags, 128);
        boolean noHurt = EventOperations.testBits(flags, 1024);
        boolean transferMana = EventOperations.testBits(flags, 256);
        boolean percentOfMaxHp = EventOperations.testBits(flags, 2048);
        boolean blockable = EventOperations.testBits(flags, 4096);
        // A rate of 150 and base damage of 80 give 120. Type 2 skips variance and uses that value
        // exactly.
        int base = (rateOf(skillType) * baseDamage) / 100;
        int damage = skillType == 2 ? base : applyVariance(base);
        // A target with flag 4096 skips tryUseSkill and always gets the type effects below.
        // Otherwise a false result ends apply with no hit effect.
        if (!immune) {
            if (!target.tryUseSkill(source, this, null, damage, baseDamage, skillType,
                    dodgeable, blockable, ignoreDefense, canDrain, canReflect, critResist, pierce,
                    forceCrit, forceDrain, transferMana, true, true, noHurt, percentOfMaxHp, null, onHitEffect)) {
                return;
            }
        }
        // Types 0 and 1 also set flag 131072 on the target before the hit effect. Types 2 to 4 run
        // only the hit effect, and other types do nothing.
        switch (skillType) {
            case 0:
            case 1:
                target.setFlag(131072);
                // onHitEffect is null only after release.
                if (onHitEffect != null) {
                    onHitEffect.onHit(source, this, target);
                    return;
                }
                return;
            case 2:
            case 3:
            case 4:
                if (onHitEffect != null) {
                    onHitEffect.onHit(source, this, target);
                }
                return;
            default:
        }
    }

    @Override
    public void release() {
        // Also drops onHitEffect, which only the constructor creates; clearPool calls this on each
        // entry and then drops the pool.
        skillData = null;
        source = null;
        onHitEffect = null;
    }
}
