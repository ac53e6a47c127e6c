/*
 * Holds one script at a time and a cursor into its actions. execute starts the script at action 0,
 * and update continues from the cursor, so a yielded script resumes at the action after the one
 * that yielded. reset, freeze and release all end the run through end, which tells the runner only
 * once per run.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.scene.SceneView;
import com.fenrarex.canceled.engine.map.motion.ActorList;
import com.fenrarex.canceled.game.particle.ParticleEmitter;

/**
 * What a map event script runs on (GameActor). execute asks the runner to start the script set by
 * setScript; the actions then run in order until one yields (1), one stops the script (2) or none
 * is left. The runner resumes a yielded script through update (SceneView.isFinished).
 */
public abstract class ExecutionContext extends ActorList {

    private ParticleEmitter script;
    private SceneView interpreter;
    private boolean running;
    private int next;

    public void setScript(ParticleEmitter script) {
        this.script = script;
    }

    /** Starts the script when the runner lets it (trigger and conditions pass), up to its first yield. */
    public void execute(SceneView interpreter) {
        // A context that is already running ignores a second execute, so it never runs two scripts
        // at once.
        if (script == null || running || !interpreter.begin(this, script)) {
            return;
        }
        this.interpreter = interpreter;
        running = true;
        next = 0;
        update(0);
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs the script's next actions. */
    public void update(int deltaMs) {
        if (!running) {
            return;
        }
        while (next < script.getActionCount()) {
            // next is advanced before the action runs, so a yielding action is not repeated on
            // resume. Example: if action 2 yields, next is 3 and the following update starts at
            // action 3.
            byte result = script.getAction(next++).execute(this);
            if (result == 1) {
                return;
            }
            if (result == 2) {
                break;
            }
        }
        end();
    }

    /** Ends the running script where it stands. */
    public void freeze() {
        end();
    }

    private void end() {
        if (running) {
            running = false;
            interpreter.end(this);
        }
    }

    @Override
    public void reset() {
        super.reset();
        end();
    }

    @Override
    public void release() {
        end();
        script = null;
        interpreter = null;
        super.release();
    }
}
