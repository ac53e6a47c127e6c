// Stand-in for the host platform's record store: records of one key (e.g. ".si") kept as files
// <root>/record/<id><key>. The root is the system property "fenrarex.storage" (default
// <tmp>/fenrarex-storage); Application.loadFile/saveFile and ResourceLoader.getFile use it too.
package com.fenrarex.transfer.device;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class RecordStore {
    public static final String PROPERTY = "fenrarex.storage";
    private final String key;

    private RecordStore(String key) {
        this.key = key;
    }

    public static String getRootPath() {
        String root = System.getProperty(PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "fenrarex-storage").getPath());
        return root.endsWith(File.separator) ? root : root + File.separator;
    }

    public static RecordStore open(String key) {
        return new RecordStore(key);
    }

    private File file(int id) {
        return new File(getRootPath() + "record" + File.separator + id + key);
    }

    public boolean exists(int id) {
        return file(id).isFile();
    }

    public void delete(int id) throws IOException {
        File f = file(id);
        if (!f.isFile()) throw new FileNotFoundException("no record " + id + key);
        Files.delete(f.toPath());
    }

    public void write(int id, byte[] data, int off, int len) throws IOException {
        File f = file(id);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Arrays.copyOfRange(data, off, off + len));
    }

    public void setRecord(int id, byte[] data, int off, int len) throws IOException {
        write(id, data, off, len);
    }

    /** The record's bytes, or null when there is none. */
    public byte[] read(int id) throws IOException {
        File f = file(id);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    public byte[] getRecord(int id) throws IOException {
        return read(id);
    }

    public void close() {
    }
}
