/*
 * Carries one update request's key, url and callback name. getKey and getUrl supply the fetch, and
 * finish writes the fetched bytes under the record root and then reports the outcome to the
 * script.
 */
package com.fenrarex.canceled.addin.script.binding.trigger;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.transfer.device.RecordStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One resource update asked for by the script: the resource at url is fetched (by NetAddin) and
 * kept under key in the record folder; the script function then gets (key, true) or
 * (key, false).
 */
public class ResourceUpdate {
    private EventHost jsRuntime;
    private String key;
    private String url;
    private String jsFunction;

    public ResourceUpdate(EventHost jsRuntime, String key, String url, String jsFunction) {
        this.jsRuntime = jsRuntime;
        this.key = key;
        this.url = url;
        this.jsFunction = jsFunction;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    /** data is the fetched resource, or null when it could not be had */
    public void finish(byte[] data) {
        // ok stays false on null data or on any write failure, so the script hears back exactly
        // once for each finish call.
        boolean ok = false;
        if (data != null) {
            try {
                // key is joined directly onto the root path, so a key may contain folders; mkdirs
                // below creates them.
                File f = new File(RecordStore.getRootPath() + key);
                // The result of mkdirs is not checked; a folder that cannot be made shows up as
                // the exception from FileOutputStream.
                if (f.getParentFile() != null) f.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(f);
                out.write(data);
                out.close();
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the write attempt, whatever its outcome; a failing script call is only
        // printed.
        EventHost.tryCall(jsRuntime, jsFunction, key, ok);
    }
}
