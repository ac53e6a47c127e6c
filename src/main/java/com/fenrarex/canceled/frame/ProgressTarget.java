/*
 * Stores min, max and a target value, while shown holds what is actually drawn. When setValues got
 * a frame count, onPaint moves shown toward value by one step per painted frame.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.ui.event.PaintEvent;

/**
 * A progress bar (type 11 of a form file): the share of value between min and max is filled from
 * the left of the client rectangle in the fore colour, over the control's own painting. With a
 * frame count the bar moves to a new value over that many painted frames.
 */
public class ProgressTarget extends UiControl {
    private int min;
    private int max;
    private int value;
    private int shown;
    private int from;
    private int frames;
    private int frame;

    public void setValues(int min, int max, int value) {
        setValues(min, max, value, 0);
    }

    public void setValues(int min, int max, int value, int frames) {
        this.min = min;
        this.max = max;
        // With a frame count, the animation starts from what is shown now, so a new target set
        // mid-animation carries on from there; without one, shown jumps to value at once.
        this.from = frames > 0 ? shown : value;
        this.value = value;
        this.frames = frames;
        this.frame = 0;
        if (frames <= 0) {
            shown = value;
        }
    }

    @Override
    protected void onPaint(PaintEvent e) {
        super.onPaint(e);
        if (frame < frames) {
            // The step is linear. Example: from 0 to value 100 over 4 frames gives 25, 50, 75,
            // 100; frame stops at frames, so shown ends exactly on value.
            shown = from + (value - from) * ++frame / frames;
        }
        // Equal min and max draw no bar, which keeps the width division from dividing by zero.
        if (max == min) {
            return;
        }
        // part is clamped to 0..max-min, so values outside the range draw an empty or full bar.
        // The width is computed in long so width*part cannot overflow int.
        int part = Math.max(0, Math.min(max - min, shown - min));
        Canvas g = e.getGraphics();
        int w = (int) ((long) getClientRectangle().width * part / (max - min));
        g.setColor(getForeColor());
        g.fillRect(getClientRectangle().x, getClientRectangle().y, w, getClientRectangle().height);
    }

    @Override
    public Object clone() {
        ProgressTarget c = new ProgressTarget();
        c.copyFrom(this);
        return c;
    }
}
