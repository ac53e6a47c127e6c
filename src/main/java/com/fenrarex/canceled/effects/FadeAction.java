package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.addin.render.RenderAddin;

/**
 * 使用图像或颜色在固定时间内从指定的初始值到指定的渐变值
 */
public class FadeAction extends BaseAction {

    private int index;
    private int color;
    private float value;
    private float step;
    private short endValue;
    private byte mode;

    /**
     * Configures the fade parameters.
     * 
     * @param index Index of the picture or effect.
     * @param color the tint color.
     * @param startValue initial value (percent)
     * @param endValue target value (percent)
     * @param duration change time (unit: frame)
     * @param mode mode (0: color, 1: alpha)
     */
    public void setup(final int index, final int color, final short startValue, final short endValue,
            final short duration, final byte mode) {
        this.index = index;
        this.color = color;
        this.mode = mode;
        // Stored as a fraction, so a start of 50 percent becomes 0.5.
        this.value = startValue / 100.0f;
        this.endValue = endValue;
        // The step is (endValue - startValue) / duration as a fraction, so going from 0 to 100
        // over 50 frames gives 0.02.
        this.step = (float) (this.endValue - startValue) / duration / 100.0f;
    }

    @Override
    public void onTick() {
        final GameEngine engine = Platform.getInstance();
        // The direction follows the sign of the step, and a zero step takes the descending branch.
        if (this.step > 0.0f) {
            // endValue is in percent, so value is scaled back by 100 for the comparison.
            if (this.value * 100.0f >= this.endValue) {
                engine.switchToScene(1);
                return;
            }
        } else {
            if (this.value * 100.0f <= this.endValue) {
                engine.switchToScene(1);
                return;
            }
        }
        this.value += this.step;    // Calculate the next frame value.
        final RenderAddin render = engine.getRenderAddin();
        // A mode other than 0 or 1 applies nothing, but the view is still refreshed.
        switch (this.mode) {
        case 0:
            render.setColor(this.index, this.color, this.value);
            break;
        case 1:
            render.setAlpha(this.index, this.color, this.value);
            break;
        }
        this.owner.refreshView();
    }
}
