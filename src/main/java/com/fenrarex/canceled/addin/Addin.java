/*
 * Gives every engine addin the same two-stage life. bindEngine runs the bind hooks once, and any
 * publish, register, onLoaded or bind call forwards its data to each linked receiver, which then
 * runs all seven receive hooks with the sender. The receivers list is the only state these paths
 * share, and release empties it. The animation helpers all go through the pack in loader, so that
 * field must be set before any of them is used.
 */
package com.fenrarex.canceled.addin;

import com.fenrarex.base.host.Host;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.core.context.Context;
import com.fenrarex.core.event.Message;
import com.fenrarex.core.loading.LoadUnit;
import com.fenrarex.core.scene.Node;
import com.fenrarex.engine.core.AddinHost;
import com.fenrarex.framework.core.ResourceHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the 16 engine addins. The container links them (a.link(b): b receives what a
 * publishes), then the engine binds them in index order; each addin publishes itself (or a
 * resource it opened) from its bind hook, and every linked receiver gets it through its receive
 * hook. The bind, receive, publish and release hooks stand under several names in the addins;
 * each name is called here, so whichever one an addin overrides is reached.
 */
public abstract class Addin implements Node, AddinHost, LoadUnit, Message, Host, Context, ResourceHost {
    /** the animation pack this addin loads its animations into (set by the addin itself) */
    protected AnimationPack loader;
    /**
     * The list keeps link order and may hold the same receiver twice. Each entry is called once
     * per publication, so linking b twice makes b receive everything twice.
     */
    private List<Addin> receivers = new ArrayList<Addin>();

    /** this addin's publications go to receiver from now on */
    public void link(Addin receiver) {
        receivers.add(receiver);
    }

    /**
     * The six hooks always run in this order, so an addin can rely in load on what it set up in
     * init. A subclass that overrides bindEngine skips all six unless it calls super.
     */
    public void bindEngine(GameEngine engine) {
        handleEvent(engine);
        init(engine);
        load(engine);
        attach(engine);
        onLoad(engine);
        onEnter(engine);
    }

    // bind hooks
    public void handleEvent(GameEngine engine) {
    }

    public void init(GameEngine engine) {
    }

    public void load(GameEngine engine) {
    }

    public void attach(GameEngine engine) {
    }

    public void onLoad(GameEngine engine) {
    }

    public void onEnter(GameEngine engine) {
    }

    /** hands data to every linked receiver */
    public void publish(Object data) {
        // size() is read on every pass, so a receiver linked while the loop runs is still reached
        // in the same publication.
        for (int i = 0; i < receivers.size(); i++) {
            receivers.get(i).receive(this, data);
        }
    }

    public void register(Object data) {
        publish(data);
    }

    public void onLoaded(Object data) {
        publish(data);
    }

    public void bind(Object data) {
        publish(data);
    }

    /**
     * Every receive hook gets the same sender and data, in this order. The sender is passed under
     * each interface type so that an override of any one signature is reached. Both casts always
     * hold because Addin implements AddinHost and Host.
     */
    private void receive(Addin sender, Object data) {
        onNodeEvent(sender, data);
        attach((AddinHost) sender, data);
        attach((Host) sender, data);
        onUnitLoaded(sender, data);
        notify(sender, data);
        inject(sender, data);
        setResource(sender, data);
    }

    // receive hooks
    public void onNodeEvent(Node sender, Object data) {
    }

    public void attach(AddinHost sender, Object data) {
    }

    public void attach(Host sender, Object data) {
    }

    public void onUnitLoaded(LoadUnit sender, Object data) {
    }

    public void notify(Message sender, Object data) {
    }

    public void inject(Context sender, Object data) {
    }

    public void setResource(ResourceHost sender, Object data) {
    }

    /**
     * dispose runs while the links still exist, so a subclass can still publish from dispose
     * before the receivers are dropped.
     */
    public void release() {
        dispose();
        receivers.clear();
    }

    public void dispose() {
    }

    public AnimationPack getAnimationPack() {
        return loader;
    }

    // animations of this addin, in its animation pack
    public boolean loadAnimation(short animationId) {
        // All four load methods answer false in the base class, so nothing is loaded unless a
        // subclass overrides them.
        return false;
    }

    public boolean loadAnimation(short animationId, boolean unlock, boolean sync) {
        return false;
    }

    public boolean loadAnimations(short... animationIds) {
        return false;
    }

    public boolean loadAnimations(boolean unlock, boolean sync, short... animationIds) {
        return false;
    }

    public void loadMLGs(int... ids) {
    }

    /** loads one track of the pack from folder; its tables are read when unlock, its sounds when sync */
    protected boolean loadAnimationFrom(String folder, short animationId, boolean unlock, boolean sync) {
        try {
            // Any exception, including one from a null loader, is printed and turned into false,
            // so callers learn of a failure only from the result.
            getAnimationPack().loadTrack(folder, animationId, unlock, sync);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected boolean loadAnimationsFrom(String folder, boolean unlock, boolean sync, short... animationIds) {
        try {
            getAnimationPack().loadIndices(folder, unlock, sync, animationIds);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void loadMLGsFrom(String folder, int... ids) {
        try {
            // A failure is only printed; the caller gets no result to tell it apart from success.
            getAnimationPack().loadTables(folder, ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The short forms pass sync as true. Unlike the load helpers these calls are not wrapped in a
     * try, so with loader null they throw.
     */
    public void disposeAnimation(short animationId) {
        disposeAnimation(animationId, true);
    }

    public void disposeAnimation(short animationId, boolean sync) {
        getAnimationPack().unloadTrack(animationId, sync);
    }

    public void disposeAnimations(short... animationIds) {
        disposeAnimations(true, animationIds);
    }

    public void disposeAnimations(boolean sync, short... animationIds) {
        getAnimationPack().unloadTracks(sync, animationIds);
    }
}
