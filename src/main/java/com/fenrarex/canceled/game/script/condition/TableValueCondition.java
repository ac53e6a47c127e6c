/*
 * Holds when the state of one table entry in gameData, chosen by tableIndex, equals an expected
 * byte. There is no operator here, only an equality test.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.canceled.game.data.TableEntry;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

public class TableValueCondition extends Condition {
    private short tableIndex;
    private byte expected;

    @Override
    public void read(DataInputStream dis) throws Exception {
        tableIndex = dis.readShort();
        // expected is one signed byte, so states outside -128 to 127 never match.
        expected = dis.readByte();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        return ((TableEntry) gameData.getTableEntries()[tableIndex]).getState() == expected;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
