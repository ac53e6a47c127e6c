/*
 * Stand-in for DataLoadable of the maker's framework library (outside the engine): an object that
 * reads itself from a binary stream. Written from its implementors, which override the read under
 * the names load, readFrom, readData or readRecord; each name passes on to the next, so a call
 * under any of them reaches the one the class overrides.
 */
package com.fenrarex.engine.data;

import java.io.DataInputStream;

public interface DataLoadable {
    default void load(DataInputStream in) throws Exception {
        readFrom(in);
    }

    default void readFrom(DataInputStream in) throws Exception {
        readData(in);
    }

    default void readData(DataInputStream in) throws Exception {
        readRecord(in);
    }

    default void readRecord(DataInputStream in) throws Exception {
    }
}
