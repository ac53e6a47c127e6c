/*
 * load reads the rules once, building conditions and skill actions through the cache's skill
 * factory; after that the script controls every actor with its id. When the actor differs from the
 * last one, onUpdate first rebinds by running init on every condition and attach on every action.
 * It then walks the rules in order and runs the actions of each rule whose conditions all hold.
 * release frees every condition and action and drops the arrays, so the script must be loaded
 * again before any further use.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.skill.AbstractCondition;
import com.fenrarex.canceled.addin.skill.SkillFactory;
import com.fenrarex.canceled.engine.control.ActorController;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * An actor-controller script (cached per id by ResourceCache): a list of rules, each a set of
 * conditions and the actions run, in order, on every tick in which all conditions hold. Record:
 * short rule count; per rule byte n, n x {byte condition type, record}, byte m,
 * m x {byte action type, record}; types are the ClassRegistry ids. An action returning nonzero
 * ends its rule for that tick. One script serves every actor of its id; it is bound again
 * whenever another actor comes.
 */
public class Script implements ActorController {

    private final ResourceCache cache;
    private short id;
    private AbstractCondition[][] conditions;
    private SkillAction[][] actions;
    private GameActor bound;

    public Script(ResourceCache cache) {
        this.cache = cache;
    }

    public void load(short id, DataInputStream dis) throws Exception {
        SkillFactory factory = cache.getFactory();
        this.id = id;
        // The rule count is a short, but the condition and action counts in each rule are signed
        // bytes, so a rule holds at most 127 of each.
        int rules = dis.readShort();
        conditions = new AbstractCondition[rules][];
        actions = new SkillAction[rules][];
        for (int r = 0; r < rules; r++) {
            conditions[r] = new AbstractCondition[dis.readByte()];
            for (int i = 0; i < conditions[r].length; i++) {
                conditions[r][i] = factory.createCondition(dis.readByte());
                conditions[r][i].load(dis);
            }
            actions[r] = new SkillAction[dis.readByte()];
            for (int i = 0; i < actions[r].length; i++) {
                actions[r][i] = factory.createSkillAction(dis.readByte());
                actions[r][i].load(dis);
            }
        }
    }

    public short getId() {
        return id;
    }

    @Override
    public void onNotify(GameActor actor) {
        bound = actor;
        for (int r = 0; r < conditions.length; r++) {
            for (int i = 0; i < conditions[r].length; i++) {
                conditions[r][i].init(actor);
            }
            for (int i = 0; i < actions[r].length; i++) {
                actions[r][i].attach(actor);
            }
        }
    }

    @Override
    public void onUpdate(GameActor actor) {
        // Binding touches every rule, so when actors alternate on the same script the full rebind
        // happens on each tick.
        if (actor != bound) {
            onNotify(actor);
        }
        for (int r = 0; r < conditions.length; r++) {
            if (holds(r, actor)) {
                for (int i = 0; i < actions[r].length; i++) {
                    // A nonzero result skips only the rest of this rule; later rules are still
                    // checked on the same tick.
                    if (actions[r][i].execute(actor) != 0) {
                        break;
                    }
                }
            }
        }
    }

    private boolean holds(int rule, GameActor actor) {
        for (int i = 0; i < conditions[rule].length; i++) {
            // The first false condition stops the check, so the later conditions of the rule are
            // not evaluated on that tick.
            if (!conditions[rule][i].evaluate(actor)) {
                return false;
            }
        }
        return true;
    }

    public void release() {
        for (int r = 0; r < conditions.length; r++) {
            for (int i = 0; i < conditions[r].length; i++) {
                conditions[r][i].release();
            }
            for (int i = 0; i < actions[r].length; i++) {
                actions[r][i].release();
            }
        }
        conditions = null;
        actions = null;
        bound = null;
    }
}
