/*
 * Runs the game's JavaScript on Rhino in one shared global scope held in scope. init builds the
 * scope, and start loads a script into it and exposes the engine. invokeFunction, fireEvent,
 * callScript and tryCall all call a named global function in that scope. Each method that touches
 * scope is synchronized, and each enters a Rhino Context on the calling thread and exits it in a
 * finally block. reset and dispose drop the scope: start rebuilds it, but invokeFunction throws
 * until init or start runs again.
 */
package com.fenrarex.canceled.addin.script;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.transfer.platform.ResourceLoader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The script runtime (JavaScript on Rhino). start runs the game's main script "<name>.js" from
 * the game folder with the engine in the global "engine"; the script drives the engine through
 * its public methods, and the engine and the UI call the script's functions by name. Calls may
 * come from any thread; they run one at a time.
 */
public class EventHost extends Addin {
    /**
     * The global scope that holds every loaded script's functions and state; it is null after
     * reset or dispose.
     */
    private Scriptable scope;

    public EventHost() {
        init();
    }

    @Override
    public void bindEngine(GameEngine engine) {
        register(this);
    }

    /**
     * Enters a Rhino context on the current thread at ES6 language level; every caller pairs this
     * with Context.exit() in a finally block.
     */
    private static Context enter() {
        Context cx = ContextFactory.getGlobal().enterContext();
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** a fresh global scope */
    public synchronized void init() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    /** loads and runs the script name with engine as its global "engine" */
    public synchronized void start(String name, Object engine) throws Exception {
        // After reset or dispose the scope is rebuilt here, so start works again, but the state of
        // any earlier script is gone.
        if (scope == null) init();
        Context cx = enter();
        Reader in = new InputStreamReader(ResourceLoader.open(name + ".js"), "UTF-8");
        try {
            // engine is set before evaluation so that the script's top-level code can already use
            // it; javaToJS wraps the Java object so the script reaches its public methods.
            ScriptableObject.putProperty(scope, "engine", Context.javaToJS(engine, scope));
            // Errors in the script report the script's name, with line numbers counted from 1.
            cx.evaluateReader(scope, in, name, 1, null);
        } finally {
            in.close();
            Context.exit();
        }
    }

    /** calls the script function name with args; returns its result as a Java value (null for none) */
    public synchronized Object invokeFunction(String name, Object... args) {
        if (scope == null) throw new IllegalStateException("script runtime released");
        Context cx = enter();
        try {
            Object f = ScriptableObject.getProperty(scope, name);
            // A missing name, or a global that is not a function, fails with
            // IllegalArgumentException, which tryCall prints.
            if (!(f instanceof Function)) throw new IllegalArgumentException("no script function " + name);
            // A null varargs array counts as no arguments.
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            // The scope serves both as the call's scope and as its this object.
            Object r = ((Function) f).call(cx, scope, scope, jsArgs);
            // A Java object returned by the script is unwrapped back to itself, and undefined
            // becomes null; any other value passes as Rhino returns it.
            if (r instanceof Wrapper) return ((Wrapper) r).unwrap();
            return r instanceof Undefined ? null : r;
        } finally {
            Context.exit();
        }
    }

    /** invokeFunction on host; a call that fails is printed, not thrown, and gives null */
    public static Object tryCall(EventHost host, String name, Object... args) {
        try {
            return host.invokeFunction(name, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object fireEvent(String name, Object... args) {
        return invokeFunction(name, args);
    }

    public Object callScript(String name, Object[] args) {
        return invokeFunction(name, args);
    }

    /** forgets the scripts and their state; init makes a new global scope */
    public synchronized void reset() {
        scope = null;
    }

    @Override
    public synchronized void dispose() {
        scope = null;
    }
}
