/*
 * Effect that reads a skill id, type, group flag and three signed value references, then on apply
 * resolves the references against the source's customData and adds the skill to the target along
 * with the source's group or a marker value.
 */
package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class AddSkillEffect extends Effect {
    private byte skillType;
    private boolean useGroup;
    private int durationRef;
    private short levelRef;
    private int baseDamageRef;
    /**
     * Read first from the stream although declared last; the reads, not the declarations, fix the
     * layout.
     */
    private short skillId;

    @Override
    public void read(DataInputStream stream) throws Exception {
        // Read order is skillId, skillType, durationRef, levelRef, baseDamageRef, useGroup.
        skillId = stream.readShort();
        this.skillType = stream.readByte();
        this.durationRef = stream.readInt();
        this.levelRef = stream.readShort();
        this.baseDamageRef = stream.readInt();
        this.useGroup = stream.readBoolean();
    }

    /**
     * attributes is never read here.
     */
    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        // Non-negative references index the source's custom data, negative ones hold the value negated.
        int duration = durationRef > -1 ? source.customData[durationRef] : -durationRef;
        // Same rule as duration, then narrowed to short: -7 gives 7.
        short level = (short) (levelRef > -1 ? source.customData[levelRef] : -levelRef);
        // baseDamageRef follows the same rule as durationRef: -10 gives 10, and 4 reads customData[4].
        int baseDamage = baseDamageRef > -1 ? source.customData[baseDamageRef] : -baseDamageRef;
        // Without useGroup, Short.MIN_VALUE is passed in place of the source's group.
        short group = useGroup ? source.getGroup() : Short.MIN_VALUE;
        // The argument order differs from the read order: level comes before skillType, and group,
        // never read from the stream, is last.
        target.addSkill(skillId, source, duration, level, skillType, baseDamage, group);
    }
}
