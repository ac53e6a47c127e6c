/*
 * load is called once. It builds each condition and action through the factory from its type byte,
 * then lets that object read its own record. The runner then queries the script: getEvent for the
 * trigger, test for the conditions, and getActionCount with getAction to step through the actions.
 * dispose releases every action and drops both arrays, after which the query methods throw
 * NullPointerException.
 */
package com.fenrarex.canceled.game.particle;

import com.fenrarex.canceled.engine.script.ScriptAction;
import com.fenrarex.canceled.engine.script.ScriptCondition;
import com.fenrarex.canceled.engine.script.ScriptFactory;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * One map event script (the stage keeps them as its "particles", GameActor runs the one that
 * baseInfo[17] names). Record: byte trigger event, byte n, n x {byte condition type, record},
 * short m, m x {byte action type, record}; types are the ComponentFactory ids.
 */
public class ParticleEmitter {

    private byte event;
    private ScriptCondition[] conditions;
    private ScriptAction[] actions;

    public void load(DataInputStream dis, ScriptFactory factory) throws Exception {
        event = dis.readByte();
        // Counts are signed, so a script holds at most 127 conditions here and 32767 actions
        // below.
        conditions = new ScriptCondition[dis.readByte()];
        for (int i = 0; i < conditions.length; i++) {
            conditions[i] = factory.createCondition(dis.readByte());
            conditions[i].read(dis);
        }
        actions = new ScriptAction[dis.readShort()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = factory.createAction(dis.readByte());
            actions[i].load(dis);
        }
    }

    /** The trigger event handed to EventTrigger.isTriggered. */
    public byte getEvent() {
        return event;
    }

    /** True when every condition holds for the context. */
    public boolean test(ExecutionContext context) {
        // With no conditions the loop is skipped and test returns true.
        for (int i = 0; i < conditions.length; i++) {
            if (!conditions[i].test(context)) {
                return false;
            }
        }
        return true;
    }

    public int getActionCount() {
        return actions.length;
    }

    public ScriptAction getAction(int index) {
        return actions[index];
    }

    public void dispose() {
        // The null check lets dispose run on an emitter whose load failed before the action array
        // was created.
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                actions[i].release();
            }
        }
        actions = null;
        conditions = null;
    }
}
