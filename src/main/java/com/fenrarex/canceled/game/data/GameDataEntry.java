/*
 * Holds a value together with the time it was set. getValue adds whole elapsed seconds for timer
 * kinds. save writes getValue, so a timer's elapsed seconds are frozen into the saved number, and
 * load sets the value and restarts the clock.
 */
package com.fenrarex.canceled.game.data;

import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.addin.data.GameDataNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A system variate (an int). The kind (also its save type) tells where it is kept and when it
 * starts over: kind % 3 == 0 is saved in the system record ".a", 1 in the game snapshot ".si"
 * and updated at a new game, 2 is not saved and updated at every scene load. Kinds 3 to 5 are
 * the same as timers: their value grows by one every second after its last update or set.
 */
public class GameDataEntry extends GameDataNode {
    private final byte kind;
    private final int initial;
    private int value;
    private long since;

    public GameDataEntry(DataInputStream in) throws IOException {
        kind = in.readByte();
        initial = in.readInt();
        update();
    }

    /** entries written to the system record (save types 0 and 3) */
    public static int countTypeA() {
        return count(0);
    }

    /** entries written to the game snapshot (save types 1 and 4) */
    public static int countTypeB() {
        return count(1);
    }

    private static int count(int scope) {
        int n = 0;
        for (GameDataEntry e : GameData.getInstance().getGameDataEntries()) {
            // kind % 3 groups timers with plain values: scope 0 counts kinds 0 and 3, and scope 1
            // counts kinds 1 and 4.
            if (e.kind % 3 == scope) {
                n++;
            }
        }
        return n;
    }

    public byte getKind() {
        return kind;
    }

    public byte getSaveType() {
        return kind;
    }

    public int getValue() {
        // Example: set to 5, then read 2.5 seconds later, gives 7 for kind 3 and 5 for kind 0.
        // Integer division drops partial seconds, and every set restarts the count.
        return kind < 3 ? value : value + (int) ((System.currentTimeMillis() - since) / 1000);
    }

    public void setValue(int value) {
        this.value = value;
        since = System.currentTimeMillis();
    }

    /** starts over from the value of the data file */
    public void update() {
        setValue(initial);
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeInt(getValue());
    }

    public void load(DataInputStream in) throws IOException {
        setValue(in.readInt());
    }
}
