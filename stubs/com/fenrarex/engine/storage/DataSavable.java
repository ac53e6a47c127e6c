/*
 * Stand-in for DataSavable of the maker's framework library (outside the engine): an object that
 * writes itself to a binary stream. Written from its implementors, which override the write as
 * save or writeRecord; save passes on to writeRecord.
 */
package com.fenrarex.engine.storage;

import java.io.DataOutputStream;

public interface DataSavable {
    default void save(DataOutputStream out) throws Exception {
        writeRecord(out);
    }

    default void writeRecord(DataOutputStream out) throws Exception {
    }
}
