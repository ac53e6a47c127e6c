/*
 * Implements TipCallback by drawing one track of the UiAddin singleton's shared animation pack.
 * The pack is loaded for this painter's id lazily, on the first getAnimationPack call.
 */
package com.fenrarex.canceled.core.data;

import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.AnimationTrack;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.ui.tips.TipCallback;

/**
 * A UI painter of the game data: the icon animation that an item slot shows, a track of the UI
 * animation pack (-1 none).
 */
public class Painter implements TipCallback {
    protected short animationId;
    private boolean loaded;

    public Painter(short animationId) {
        this.animationId = animationId;
    }

    @Override
    public AnimationPack getAnimationPack() {
        UiAddin ui = UiAddin.getInstance();
        // loaded turns true only when loadAnimation reports success, so a failed load is tried
        // again on the next call. An id of -1 never triggers a load.
        if (!loaded && animationId != -1) {
            loaded = ui.loadAnimation(animationId);
        }
        return ui.getAnimationPack();
    }

    @Override
    public boolean isHidden() {
        // -1 is the same no-icon marker that the load guard checks.
        return animationId == -1;
    }

    @Override
    public void drawAnimation(Canvas g, AnimationPlayer player, int x, int y, int scaleX, int scaleY) {
        // Goes through getAnimationPack, so the load happens before the lookup. The id indexes the
        // pack's track array directly, and a null track draws nothing.
        AnimationTrack track = getAnimationPack().getTracks()[animationId];
        if (track != null) {
            player.updateTrack(track, 0, null, false);
            player.drawTrack(g, track, 0, x, y, false, scaleX, 1.0f);
        }
    }
}
