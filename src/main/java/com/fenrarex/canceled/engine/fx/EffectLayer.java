/*
 * Keeps entries in one list in insertion order and draws them in that order within a pass. add
 * (map owners) and play (UI targets) both lead into put, and the same effect object can be held
 * only once. The draw entry points share one private loop whose pass mask picks behind or front
 * entries. Each drawn entry is updated first, so every pass call advances its effects one step.
 * Positions are stored differently per owner kind and turned into screen coordinates at draw time.
 */
package com.fenrarex.canceled.engine.fx;

import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.fx.engine.particle.Effect;
import com.fenrarex.fx.engine.particle.EffectTarget;
import com.fenrarex.graphics.particle.system.ParticleEffect;
import com.fenrarex.graphics.particle.system.ParticleOwner;
import com.fenrarex.transfer.graphics.Canvas;

import java.util.ArrayList;

/**
 * The particle effects attached to one owner: an actor on the map (ParticleOwner, drawn relative
 * to the camera) or a UI control (EffectTarget, drawn at its effect position). Each draw pass
 * advances its effects one tick. An ended effect is removed, and its listener told, when it was
 * added with autoRemove; otherwise it starts again. Behind effects are drawn before the owner,
 * the others after it. A following effect keeps its offset to the owner; the others stay where
 * they were started.
 */
public class EffectLayer {
    private ArrayList<Entry> entries = new ArrayList<Entry>();

    /**
     * One attached effect with its owner, stored position and flags. The listener is typed as
     * Object so either listener interface fits.
     */
    private static class Entry {
        ParticleEffect effect;
        Object owner;
        int x, y;
        boolean autoRemove, behind, follow;
        Object listener;
    }

    public boolean add(ParticleEffect effect, ParticleOwner owner, int x, int y, boolean autoRemove, boolean behind, boolean follow, ParticleEffect.FinishListener listener) {
        // A non-following effect stores the absolute map point: an owner at (200, 100) with offset
        // (10, -20) stores (210, 80). A following effect stores only the offset, and the owner's
        // position is added on each draw.
        return put(effect, owner, follow ? x : owner.getX() + x, follow ? y : owner.getY() + y, autoRemove, behind, follow, listener);
    }

    public boolean play(Effect effect, EffectTarget target, int x, int y, boolean autoRemove, boolean behind, boolean follow, Effect.Listener listener) {
        // UI targets always store the raw offset, which is added to the target's effect position
        // at draw time.
        return put(effect, target, x, y, autoRemove, behind, follow, listener);
    }

    private boolean put(ParticleEffect effect, Object owner, int x, int y, boolean autoRemove, boolean behind, boolean follow, Object listener) {
        // indexOf compares by identity. Adding an effect that is already held returns false and
        // leaves the existing entry, its owner and its flags unchanged.
        if (effect == null || indexOf(effect) >= 0) {
            return false;
        }
        Entry e = new Entry();
        e.effect = effect;
        e.owner = owner;
        e.x = x;
        e.y = y;
        e.autoRemove = autoRemove;
        e.behind = behind;
        e.follow = follow;
        e.listener = listener;
        // Reset on every add, so an effect reused after a finished entry plays from its beginning.
        effect.reset();
        return entries.add(e);
    }

    private int indexOf(ParticleEffect effect) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).effect == effect) {
                return i;
            }
        }
        return -1;
    }

    public void remove(ParticleEffect effect) {
        int i = indexOf(effect);
        if (i >= 0) {
            // Removing by hand calls no listener; only autoRemove endings notify.
            entries.remove(i);
        }
    }

    public void stop(Effect effect) {
        remove(effect);
    }

    public void drawBehind(Canvas g) {
        draw(g, 1);
    }

    public void drawFront(Canvas g) {
        draw(g, 2);
    }

    public void draw(Canvas g) {
        draw(g, 3);
    }

    /** pass: 1 behind effects, 2 front effects, 3 all. */
    private void draw(Canvas g, int pass) {
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            // Behind entries need bit 1 and front entries need bit 2, so pass 3 matches every
            // entry.
            if ((pass & (e.behind ? 1 : 2)) == 0) {
                continue;
            }
            if (!e.effect.update()) {
                if (e.autoRemove) {
                    // i-- keeps the loop from skipping the entry that moves into the freed index.
                    // The listener is told only after the removal.
                    entries.remove(i--);
                    finished(e);
                    continue;
                }
                // Without autoRemove the effect loops: it is reset and still drawn in this same
                // pass.
                e.effect.reset();
            }
            int x = e.x;
            int y = e.y;
            boolean mirror = false;
            if (e.owner instanceof ParticleOwner) {
                ParticleOwner o = (ParticleOwner) e.owner;
                if (e.follow) {
                    x += o.getX();
                    // Following map effects also add the owner's height offset, which
                    // non-following effects never get.
                    y += o.getY() + o.getHeightOffset();
                }
                // Subtracts the TileMap camera terms to turn map coordinates into screen
                // coordinates.
                x -= TileMap.getTargetX() + TileMap.getAccumulatedX() - TileMap.getOffsetX();
                y -= TileMap.getCameraY() + TileMap.getAccumulatedY() - TileMap.getOffsetY();
                mirror = o.isMirrored();
            } else {
                EffectTarget t = (EffectTarget) e.owner;
                x += t.getEffectX();
                y += t.getEffectY();
            }
            e.effect.draw(g, x, y, mirror);
        }
    }

    private void finished(Entry e) {
        // Picks the call by the listener's interface and casts the owner to the matching type. A
        // null listener matches neither branch, so nothing is called.
        if (e.listener instanceof ParticleEffect.FinishListener) {
            ((ParticleEffect.FinishListener) e.listener).onFinished((ParticleOwner) e.owner, e.effect);
        } else if (e.listener instanceof Effect.Listener) {
            ((Effect.Listener) e.listener).onFinished((EffectTarget) e.owner, (Effect) e.effect);
        }
    }

    public void release() {
        entries.clear();
    }

    /**
     * Same as release.
     */
    public void dispose() {
        release();
    }
}
