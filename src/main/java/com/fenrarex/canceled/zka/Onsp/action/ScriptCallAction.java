/*
 * Script action that calls a named function in the platform's script runtime. load turns a text
 * entry into a function name and an argument list, converting numeric pieces to Integers. Each
 * execute first replaces the arguments written "this", "true" and "false" with the execution
 * context and Booleans, then invokes the function. Any exception from the call is printed and
 * swallowed.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.engine.util.Collision;

/**
 * 執行函數呼叫
 */
public class ScriptCallAction extends Action {
    private Object[] args;
    /**
     * The runtime is fetched when the object is constructed, before load runs, and is kept until
     * release.
     */
    private EventHost handler = Platform.getInstance().getJsRuntime();
    private String name;
    private String[] argTexts;

    @Override
    public void load(DataInputStream dis) throws Exception {
        int textId = dis.readInt();
        String text = Platform.getInstance().getText(textId);

        // The text is split on commas and each piece is trimmed, so "move, 3, this" gives name
        // "move" and argTexts "3" and "this".
        String[] parts = text.split(",");
        name = parts[0].trim();

        args = new Object[parts.length - 1];
        argTexts = new String[parts.length - 1];

        for (int i = 0; i < parts.length - 1; i++) {
            argTexts[i] = parts[i + 1].trim();
            if (Collision.isNumeric(argTexts[i])) {
                // Pieces accepted by Collision.isNumeric become Integers; all others stay as their
                // trimmed text.
                args[i] = Integer.parseInt(argTexts[i]);
            } else {
                args[i] = argTexts[i];
            }
        }
    }

    @Override
    public byte execute(ExecutionContext gc) {
        try {
            // This substitution runs on every execute and writes into the shared args array, so
            // "this" becomes the context of the current call.
            if (argTexts.length > 0) {
                for (int i = 0; i < argTexts.length; i++) {
                    String argText = argTexts[i];
                    if (argText.equals("this")) {
                        args[i] = gc;
                    } else if (argText.equals("true")) {
                        args[i] = true;
                    } else if (argText.equals("false")) {
                        args[i] = false;
                    }
                }
            }
            handler.invokeFunction(name, args);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void release() {
        super.release();
        // args and argTexts are built with the same length, so one loop clears both.
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                args[i] = null;
                argTexts[i] = null;
            }
        }
        args = null;
        argTexts = null;
        handler = null;
        name = null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
