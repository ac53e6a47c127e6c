/*
 * Reads, after the DataEntry record, a short of default flags and then a byte-counted list of
 * StatModifier records. Its getters rename DataEntry's fields: getOrderId is the group and
 * getLimit is the limit.
 */
package com.fenrarex.canceled.game.data;

import com.fenrarex.canceled.core.data.StatModifier;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill: its property table by level (applied to the caster by GameActor.setPropertyTable, or
 * the source of a timed skill, SkillInstance), how its timed uses stack on a unit (DataEntry;
 * the group is the order id, the limit the duration limit), default hit flags and
 * unifiedCustomData modifiers.
 */
public class PropertyTable extends SkillData {
    private final short defaultFlags;
    private final StatModifier[] modifiers;

    public PropertyTable(DataInputStream in) throws IOException {
        super(in);
        defaultFlags = in.readShort();
        modifiers = new StatModifier[in.readByte()];
        for (int i = 0; i < modifiers.length; i++) {
            modifiers[i] = new StatModifier(in);
        }
    }

    public int getProperty(int prop, short level) {
        return valueOf(prop, level);
    }

    public int getOrderId() {
        return group();
    }

    public boolean isLimited() {
        // Any negative limit, such as -1, means unlimited; 0 still counts as limited.
        return limit() >= 0;
    }

    public int getLimit() {
        return limit();
    }

    public short getDefaultFlags() {
        return defaultFlags;
    }

    public StatModifier[] getModifiers() {
        // An empty modifier list is returned as null, so callers test for null rather than for
        // length.
        return modifiers.length > 0 ? modifiers : null;
    }
}
