/*
 * Holds one immutable short; getId and getItemId return the same value.
 */
package com.fenrarex.canceled.game.data;

/**
 * The effect (animation) id of one kind of a number style; -1 = none.
 */
public class SkillSlot {
    private final short id;

    public SkillSlot(short id) {
        this.id = id;
    }

    public short getId() {
        return id;
    }

    public short getItemId() {
        return id;
    }
}
