// Stand-in for the framework's local file writer: a DataOutputStream over a file under the record
// root (RecordStore.getRootPath()), the same root Platform.newDataInputStream reads from.
package com.fenrarex.engine.storage;

import com.fenrarex.transfer.device.RecordStore;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class LocalDataOutputStream extends DataOutputStream {
    public LocalDataOutputStream(String path) {
        super(open(new File(RecordStore.getRootPath() + path)));
    }

    private static OutputStream open(File f) {
        try {
            f.getAbsoluteFile().getParentFile().mkdirs();
            return new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }
}
