/*
 * Keeps at most one running script context. begin admits a context only when none runs, no script
 * ended in this frame, some evaluator reports the script's event and the script's test passes. end
 * releases the context, and isFinished advances it by one step per frame. Factories read the
 * script files and are disposed with this addin, and every listener is called each time a script
 * is admitted.
 */
package com.fenrarex.canceled.addin.scene;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.addin.logic.SceneReturnListener;
import com.fenrarex.canceled.engine.script.ScriptFactory;
import com.fenrarex.canceled.game.particle.ParticleEmitter;
import com.fenrarex.canceled.game.script.EventTrigger;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Addin 5, the map event script runner. It reads a map's event scripts with the registered
 * factory, lets one script run at a time: a script starts when an evaluator fires its trigger
 * event and its conditions hold; the listeners are then told (the engine enters the base scene),
 * and the base scene steps the script through isFinished until it ends.
 */
public class SceneView extends Addin {

    private List<EventTrigger> evaluators = new ArrayList<EventTrigger>();
    private List<ScriptFactory> factories = new ArrayList<ScriptFactory>();
    private List<SceneReturnListener> listeners = new ArrayList<SceneReturnListener>();
    private ExecutionContext current;
    private int lastFrame;
    /**
     * Starts at -1, a frame number begin never meets while frameCount is zero or above.
     */
    private int endFrame = -1;

    @Override
    public void attach(GameEngine engine) {
        // Publishes this runner to linked addins from attach, the fourth bind hook.
        super.bind(this);
    }

    public void addEvaluator(EventTrigger evaluator) {
        evaluators.add(evaluator);
    }

    public void addFactory(ScriptFactory factory) {
        factories.add(factory);
    }

    public void addListener(SceneReturnListener listener) {
        listeners.add(listener);
    }

    /** Reads the event scripts of a map: short count, then count ParticleEmitter records. */
    public ParticleEmitter[] loadParticles(String name) throws Exception {
        // The finally below closes the stream even when a record fails to read.
        DataInputStream dis = new DataInputStream(ResourceLoader.openStream(name));
        try {
            ParticleEmitter[] scripts = new ParticleEmitter[dis.readShort()];
            for (int i = 0; i < scripts.length; i++) {
                scripts[i] = new ParticleEmitter();
                // Only the first registered factory is used; with none registered this throws
                // IndexOutOfBoundsException.
                scripts[i].load(dis, factories.get(0));
            }
            return scripts;
        } finally {
            dis.close();
        }
    }

    /**
     * Lets context run script when no other script runs (nor ended in this frame, so a script that
     * ends at once is not started over and over within one frame) and its trigger and conditions
     * pass.
     */
    public boolean begin(ExecutionContext context, ParticleEmitter script) {
        if (current != null || endFrame == Platform.getInstance().frameCount) {
            return false;
        }
        boolean triggered = false;
        // Stops at the first evaluator that reports the event. With no evaluators nothing is
        // triggered, and begin refuses.
        for (int i = 0; i < evaluators.size() && !triggered; i++) {
            triggered = evaluators.get(i).isTriggered(script.getEvent(), context);
        }
        // current is set before the condition test, so a getReplaceActorID(-1) call made during
        // the test already resolves to this context's actor. A failed test clears current again.
        current = context;
        if (!triggered || !script.test(context)) {
            current = null;
            return false;
        }
        // Recording the start frame keeps isFinished from stepping the script in the frame it
        // began: a script begun in frame 10 gets its first update in frame 11.
        lastFrame = Platform.getInstance().frameCount;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReturn();
        }
        return true;
    }

    public void end(ExecutionContext context) {
        // Only the running context can end itself; ending any other context is ignored.
        if (current == context) {
            current = null;
            endFrame = Platform.getInstance().frameCount;
        }
    }

    /**
     * Called by the base scene handlers each tick: resumes the running script once per frame (not
     * in the frame it yielded in) and tells whether no script runs any more.
     */
    public boolean isFinished() {
        int frame = Platform.getInstance().frameCount;
        if (current != null && frame != lastFrame) {
            lastFrame = frame;
            // The script takes one step of 1 per frame, however often isFinished is called within
            // that frame.
            current.update(1);
        }
        return current == null;
    }

    /** The stage object index of a script's actor id: -1 is the actor running the script. */
    public int getReplaceActorID(int id) {
        if (id == -1 && current != null) {
            // The running context must be a GameActor, or the cast throws ClassCastException.
            // indexOf gives -1 when the actor is not among its stage's objects.
            GameActor actor = (GameActor) current;
            LevelMap map = actor.getStage();
            return map.getObjects().indexOf(actor);
        }
        // Any other id, and -1 when no script runs, comes back unchanged.
        return id;
    }

    @Override
    public void dispose() {
        // Every factory is disposed before the lists are cleared, so each one is disposed once
        // here.
        for (int i = 0; i < factories.size(); i++) {
            factories.get(i).dispose();
        }
        factories.clear();
        evaluators.clear();
        listeners.clear();
        current = null;
    }
}
