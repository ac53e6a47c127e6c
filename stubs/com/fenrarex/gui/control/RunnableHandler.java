// Stand-in for the maker's UI toolkit (com.fenrarex.gui.control.RunnableHandler): work a control
// runs once per painted frame while the handler is added.
package com.fenrarex.gui.control;

import com.fenrarex.gui.core.Handler;

public abstract class RunnableHandler implements Handler {
    public abstract void run(Object sender);
}
