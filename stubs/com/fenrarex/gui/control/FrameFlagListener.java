// Stand-in for the maker's UI toolkit (com.fenrarex.gui.control.FrameFlagListener): told when the
// animation drawn on a control reaches a given frame.
package com.fenrarex.gui.control;

import com.fenrarex.gui.core.Handler;

public abstract class FrameFlagListener implements Handler {
    public abstract void onFrameFlag(Object sender, int frame);
}
