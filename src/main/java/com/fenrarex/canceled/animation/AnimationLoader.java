/*
 * Keeps every AnimationPack opened through it in a pool, so that disposing the add-in disposes all
 * of them. It registers itself with the engine when handleEvent runs and ignores node events.
 */
package com.fenrarex.canceled.animation;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.core.scene.Node;

import java.util.ArrayList;
import java.util.List;

public final class AnimationLoader extends Addin {
    private List<AnimationPack> pool = new ArrayList<AnimationPack>();
    
    public AnimationLoader() {}
    
    public AnimationPack open(String path) {
        AnimationPack pack = new AnimationPack(path);
        pool.add(pack);
        
        return pack;
    }

    @Override
    public void handleEvent(GameEngine engine) {
        super.register(this);
    }
    
    @Override
    public void onNodeEvent(Node node, Object payload) {
    }
    
    @Override
    public void dispose() {
        for (AnimationPack pack : pool)
            pack.dispose();
        
        pool.clear();
        // After dispose the pool is null, so open can no longer add packs.
        pool = null;
    }
}
