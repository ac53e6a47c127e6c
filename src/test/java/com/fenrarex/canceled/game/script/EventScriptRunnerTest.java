/*
 * Tests the scene view's event script runner with hand-built scripts. script() serialises a
 * trigger event, a condition and a list of action types, and its ScriptFactory turns type n into
 * an action that logs its position and returns n. start() attaches the script to a bare
 * ExecutionContext and executes it against one SceneView whose evaluator and return listener are
 * set in the instance initializer; frames advance by incrementing Platform's frameCount.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.logic.SceneReturnListener;
import com.fenrarex.canceled.addin.scene.SceneView;
import com.fenrarex.canceled.engine.script.ScriptAction;
import com.fenrarex.canceled.engine.script.ScriptCondition;
import com.fenrarex.canceled.engine.script.ScriptFactory;
import com.fenrarex.canceled.game.particle.ParticleEmitter;
import com.fenrarex.canceled.platform.Platform;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The map event script runner's rules (SceneView, ParticleEmitter, ExecutionContext): the trigger
 * and every condition must hold; one script runs at a time; an action's result 0 goes on, 1 yields
 * until the next frame, 2 ends the script.
 */
public class EventScriptRunnerTest {

    /**
     * Minimal context with every position and movement method stubbed to zero, false or nothing;
     * only script state is exercised.
     */
    static class Context extends ExecutionContext {
        @Override public void refresh() { }
        @Override public short getBaseX() { return 0; }
        @Override public short getBaseY() { return 0; }
        @Override public boolean fall(float m, byte mode, boolean g, float a, boolean instant) { return false; }
        @Override public short getHeightOffset() { return 0; }
    }

    /**
     * Each action appends the list's size before the add, so entries read 0, 1, 2, ... in run
     * order across all scripts of a test.
     */
    private final List<Integer> ran = new ArrayList<>();
    /**
     * Read by the condition and evaluator at call time, so a test can flip them between starts.
     */
    private boolean conditionHolds = true, triggered = true;
    /**
     * Counts onReturn calls from the view's listener.
     */
    private int returns;
    private final SceneView view = new SceneView();

    /** Condition type 0 holds while conditionHolds; action type n returns n and logs its position. */
    private ParticleEmitter script(int... results) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 4 is the only event the evaluator below accepts; the short count and the bytes after it
        // become the actions, each type doubling as its result.
        out.writeByte(4);
        out.writeByte(1);
        out.writeByte(0);
        out.writeShort(results.length);
        for (int r : results) out.writeByte(r);
        ParticleEmitter script = new ParticleEmitter();
        script.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), new ScriptFactory() {
            public ScriptCondition createCondition(int type) {
                return new ScriptCondition() {
                    public void read(DataInputStream dis) { }
                    public boolean test(ExecutionContext c) { return conditionHolds; }
                };
            }
            public ScriptAction createAction(final int type) {
                return new ScriptAction() {
                    public void load(DataInputStream dis) { }
                    // The cast turns the action type into the byte result, so type 2 returns 2.
                    public byte execute(ExecutionContext c) { ran.add(ran.size()); return (byte) type; }
                    public void release() { }
                };
            }
            public void dispose() { }
        });
        return script;
    }

    private Context start(ParticleEmitter script) {
        Context c = new Context();
        c.setScript(script);
        // execute runs synchronously up to the first yield or stop, which is why ran can be
        // checked right after start.
        c.execute(view);
        return c;
    }

    {
        // The trigger holds only while triggered is true and only for event 4.
        view.addEvaluator((event, context) -> triggered && event == 4);
        view.addListener(new SceneReturnListener() {
            public void onReturn() { returns++; }
        });
    }

    @Test
    public void aYieldWaitsForTheNextFrameAndAStopSkipsTheRest() throws Exception {
        // Results 0, 1, 0, 2, 0: the first goes on and the second yields; next frame the third
        // goes on and the fourth ends the script, so the fifth never runs.
        Context c = start(script(0, 1, 0, 2, 0));
        assertEquals("[0, 1]", ran.toString());
        assertEquals(1, returns);
        assertFalse("resumed in the frame it yielded in", view.isFinished());
        assertEquals(2, ran.size());
        // Only after frameCount moves does isFinished resume the yielded script; the earlier call
        // in the same frame left it waiting.
        Platform.getInstance().frameCount++;
        assertTrue(view.isFinished());
        assertEquals("[0, 1, 2, 3]", ran.toString());
        assertFalse(c.isRunning());
    }

    @Test
    public void aFailedConditionOrTriggerSkipsTheScriptAndOnlyOneRunsAtATime() throws Exception {
        conditionHolds = false;
        // A failing condition means the script never starts and no action runs.
        assertFalse(start(script(0)).isRunning());
        conditionHolds = true;
        triggered = false;
        assertFalse(start(script(0)).isRunning());
        assertEquals(0, ran.size());
        assertEquals(0, returns);
        triggered = true;
        Context first = start(script(1, 0));
        // Refused because first is still waiting on its yield.
        Context second = start(script(0));
        assertTrue(first.isRunning());
        assertFalse(second.isRunning());
        assertEquals(1, ran.size());
        Platform.getInstance().frameCount++;
        assertTrue(view.isFinished());
        // The view will not start a script in the frame the last one ended; a frame later it does,
        // giving three actions: first's two and this one.
        assertFalse("started again in the frame the last one ended", start(script(0)).isRunning());
        Platform.getInstance().frameCount++;
        start(script(0));
        assertEquals("started a frame later", 3, ran.size());
    }
}
