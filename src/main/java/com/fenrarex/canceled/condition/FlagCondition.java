/*
 * Checks an actor's result flags. One low-bit test and one high-bit group test must both pass, and
 * that combined outcome is compared with expected. load packs both selectors into one byte,
 * decoded by tens and units.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * 碰撞结果标志判定。
 * 读取的字节十位为 group，个位为 bit。
 * bit 判定碰撞结果的低三位（0 为第一位未置位，1、2 分别为第二、三位置位）。
 * group 判定碰撞结果的高位标志，0 为不限。
 */
public class FlagCondition extends ConditionBase {

    private byte group;
    private byte bit;
    private boolean expected;

    @Override
    protected boolean matches(GameActor actor) {
        int result = actor.getResultFlags();

        // A bit outside 0..2 leaves bitMatch false, and so does a group outside 0..6; the
        // condition then holds only when expected is false.
        boolean bitMatch = false, groupMatch = false;
        switch (bit) {
            case 0:
                // Code 0 is the inverse case: it passes when 0x1 is clear, while codes 1 and 2
                // need 0x2 and 0x4 set.
                if ((result & 1) == 0) {
                    bitMatch = true;
                }
                break;

            case 1:
                if ((result & 2) != 0) {
                    bitMatch = true;
                }
                break;

            case 2:
                if ((result & 4) != 0) {
                    bitMatch = true;
                }
                break;
        }
        switch (group) {
            case 0:
                groupMatch = true;
                break;
            // Groups 1 and 2 accept either of two bits (0x10 or 0x40, 0x20 or 0x80); groups 3 to 6
            // each need one of those four bits alone.
            case 1:
                if ((result & (0x10 | 0x40)) != 0) {
                    groupMatch = true;
                }
                break;
            case 2:
                if ((result & (0x20 | 0x80)) != 0) {
                    groupMatch = true;
                }
                break;
            case 3:
                if ((result & 0x20) != 0) {
                    groupMatch = true;
                }
                break;
            case 4:
                if ((result & 0x80) != 0) {
                    groupMatch = true;
                }
                break;
            case 5:
                if ((result & 0x10) != 0) {
                    groupMatch = true;
                }
                break;
            case 6:
                if ((result & 0x40) != 0) {
                    groupMatch = true;
                }
                break;
        }

        return expected == (bitMatch && groupMatch);
    }

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        expected = ds.readBoolean();
        // For example, code 21 gives group 2 and bit 1, which requires 0x2 plus 0x20 or 0x80.
        byte code = ds.readByte();
        group = (byte) (code / 10);
        bit = (byte) (code - group * 10);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
