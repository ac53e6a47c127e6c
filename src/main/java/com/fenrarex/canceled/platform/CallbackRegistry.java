/*
 * Hands out one Callback per script function name, created on first lookup and kept in a static
 * map. Invoking it forwards its arguments to the platform's script runtime under that name.
 */
package com.fenrarex.canceled.platform;

import com.fenrarex.ui.util.Callback;

import java.util.HashMap;

/**
 * Callbacks by script function name: each calls its script function with the value it is
 * invoked with. One callback per name is kept.
 */
public class CallbackRegistry {
    private static final HashMap<String, Callback> callbacks = new HashMap<String, Callback>();

    /**
     * Synchronized on the class, so two threads looking up a new name cannot both create and store
     * a callback.
     */
    public static synchronized Callback lookup(final String jsFunction) {
        Callback callback = callbacks.get(jsFunction);
        if (callback == null) {
            callback = new Callback() {
                @Override
                public void invoke(Object... args) {
                    Platform.getInstance().getJsRuntime().invokeFunction(jsFunction, args);
                }
            };
            callbacks.put(jsFunction, callback);
        }
        return callback;
    }
}
