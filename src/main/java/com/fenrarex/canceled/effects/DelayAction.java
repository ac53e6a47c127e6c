package com.fenrarex.canceled.effects;

/**
 * 动作延迟的功能实现类
 */
public class DelayAction extends BaseAction {

    private int delay;  // Delay for rendering. Uses "frame" as a unit.

    /**
     * Sets the number of frames delayed.
     * @param delay Number of delay frames.
     */
    public void setDelay(final int delay) {
        this.delay = delay;
    }

    @Override
    public void onTick() {
        // Counts down one frame per tick, then hands over to BaseAction's tick. A zero or negative
        // delay goes there at once.
        if (this.delay > 0) {
            this.delay--;
            this.owner.refreshView();
        } else {
            super.onTick();
        }
    }
}
