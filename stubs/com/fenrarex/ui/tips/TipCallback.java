// Stand-in for the maker's UI toolkit (com.fenrarex.ui.tips.TipCallback): a "UI painter", an object
// that draws an animation of its own pack for a notice or on a control.
package com.fenrarex.ui.tips;

import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.transfer.graphics.Canvas;

public interface TipCallback {
    /** The pack the painter's animation is played from (null: nothing to play). */
    AnimationPack getAnimationPack();

    /** While true nothing of the painter is drawn. */
    boolean isHidden();

    /** Draws the current frame of player centred at (x, y); scaleX/scaleY are whole-number factors. */
    void drawAnimation(Canvas g, AnimationPlayer player, int x, int y, int scaleX, int scaleY);
}
