/*
 * Adapts a variadic Callback to a typed onLoad: args[0] is the sender, and args[1] is cast to
 * LoadEvent.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.ui.util.Callback;

public abstract class AbstractLoadHandler implements Callback
{
    @Override
    public void invoke(Object... args)
    {
        onLoad(args[0], (LoadEvent) args[1]);
    }

    public abstract void onLoad(Object sender, LoadEvent e);
}
