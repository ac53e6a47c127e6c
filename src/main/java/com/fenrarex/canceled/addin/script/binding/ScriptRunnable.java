/*
 * A Runnable bound to a script function name, together with the call helper that the whole package
 * shares. run checks paused and removed, then goes through call, as every listener based on
 * ScriptCall does.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;

/**
 * A main-loop task of the UI addin: each run calls the script function of its name, unless it is
 * paused; removed marks it for disposal on the next pass. The static call helper is what every
 * Script* listener of this package uses to call its function.
 */
public class ScriptRunnable implements Runnable {
    /**
     * While this is true, run does nothing, but the task keeps its place.
     */
    public boolean paused;
    public boolean removed;
    private EventHost host;
    private String name;

    public ScriptRunnable(EventHost host, String name, int index) {
        this.host = host;
        this.name = name;
    }

    /**
     * Compares by name; after dispose (name null) it matches nothing, not even null.
     */
    public boolean matches(String name) {
        return this.name != null && this.name.equals(name);
    }

    @Override
    public void run() {
        if (!paused && !removed) {
            call(host, null, name);
        }
    }

    /**
     * After dispose, run reaches call with a null host, which returns at once.
     */
    public void dispose() {
        host = null;
        name = null;
    }

    /**
     * Calls the script function name with args, the owner first when there is one. A failing
     * script call is printed, not thrown, so one bad handler does not stop the frame.
     */
    static Object call(EventHost host, Object owner, String name, Object... args) {
        // A null host or name gives null without calling anything.
        if (host == null || name == null) {
            return null;
        }
        Object[] a = args;
        // For example, owner o with args (c, e) becomes (o, c, e); with no owner, args passes on
        // unchanged.
        if (owner != null) {
            a = new Object[args.length + 1];
            a[0] = owner;
            System.arraycopy(args, 0, a, 1, args.length);
        }
        return EventHost.tryCall(host, name, a);
    }
}
