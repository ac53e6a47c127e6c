// Stand-in for the maker's UI toolkit (com.fenrarex.ui.widget.WidgetAnimation): the animation player
// of an animation widget, i.e. an AnimationPlayer that also holds which action it shows, how it
// plays it (0 as fast as frames come, >0 wait `delay` ticks first) and whether it still runs.
package com.fenrarex.ui.widget;

import com.fenrarex.canceled.animation.ActionCommand;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.FrameSequence;

public class WidgetAnimation extends AnimationPlayer {
    public int delay;
    private short actionIndex;
    private int playMode;

    public WidgetAnimation(AnimationPack pack, short actionIndex, int playMode) {
        super(pack);
        this.actionIndex = actionIndex;
        this.playMode = playMode;
        this.delay = playMode;
    }

    public short getActionIndex() { return actionIndex; }
    public int getPlayMode() { return playMode; }
    /** Until the sequence has run to its end. */
    public boolean isPlaying() { return !hasReachedEnd(); }

    /** [0] current frame, [1] ticks spent on it. */
    public short[] getCounters() { return getIndices(); }

    public ActionCommand frameOf(FrameSequence seq) { return currentFrameOf(seq); }
}
