/*
 * Keeps an ordered list of condition entries, each keyed by an actor or actor id, a kind byte and
 * a param, and each holding the bindings that show the value for that key. Callers register
 * bindings with addBinding or addBindingById, push a change through update, and detach controls
 * with removeDisplay or whole keys with the remove methods. Entries made by id still match
 * actor-based lookups once ConditionEntry resolves the id to a live actor. No method may be called
 * after dispose, since the list is then null.
 */
package com.fenrarex.canceled.zka.binding.trigger;

import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.canceled.zka.binding.BindingBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.addin.script.EventHost;

import java.util.ArrayList;
import java.util.List;

public class ActorBindingGroup extends BindingBase {

    /**
     * Insertion order matters: update fires the earliest matching entry, and the remove methods
     * drop the latest.
     */
    private List<ConditionEntry> entries = new ArrayList<ConditionEntry>();

    public ActorBindingGroup(EventHost host, String functionName) {
        super(host, functionName);
    }

    /**
     * Only the first matching entry fires. If no entry matches, the base class tells the script
     * handler with the same key.
     */
    public void update(GameActor actor, byte kind, int param) {
        // matches may also refresh an entry's cached actor from its id, so this scan can change
        // entry state even when nothing fires.
        for (int i = 0, count = entries.size(); i < count; i++) {
            ConditionEntry entry = entries.get(i);
            if (entry.matches(actor, kind, param)) {
                entry.fire();
                return;
            }
        }
        super.update(actor, kind, param);
    }

    public void addBinding(GameActor actor, byte kind, int param, Binding binding) {
        // A key already present gets the new binding appended to its entry rather than a new
        // entry.
        for (int i = 0, count = entries.size(); i < count; i++) {
            ConditionEntry entry = entries.get(i);
            if (entry.matches(actor, kind, param)) {
                entry.addBinding(binding);
                return;
            }
        }
        ConditionEntry entry = new ConditionEntry(actor, kind, param);
        entry.addBinding(binding);
        entries.add(entry);
    }

    public void removeBinding(GameActor actor, byte kind, int param) {
        // Scanning from the end removes the most recently added matching entry, and only that one.
        for (int i = entries.size() - 1; i > -1; i--) {
            ConditionEntry entry = entries.get(i);
            if (entry.matches(actor, kind, param)) {
                entries.remove(i);
				entry.dispose();
                break;
            }
        }
    }

	public void setDigitalIndexForActor(DisplayElement control, GameActor actor, byte kind, int param,short index)
	{
		for (int i = 0, count = entries.size(); i < count; i++)
		{
			ConditionEntry entry = entries.get(i);
			if (!entry.matches(actor,kind,param)) continue;

			ArrayList<Binding> bindingList = entry.getBindings();
			for (Binding binding : bindingList)
			{
				// Controls are compared by reference; other binding types on the same control are
				// left untouched.
				if (binding.getDisplay() != control) continue;
				if (binding instanceof DigitalTextBinding) ((DigitalTextBinding)binding).setDigitalIndex(index);
			}
			// Only the first matching entry is changed, in line with update firing only the first.
			break;
		}
	}

    public void addBindingById(short actorId, byte kind, int param, Binding binding) {
        for (int i = 0, count = entries.size(); i < count; i++) {
            ConditionEntry entry = entries.get(i);
            if (entry.matchesId(actorId, kind, param)) {
                entry.addBinding(binding);
                return;
            }
        }
        ConditionEntry entry = new ConditionEntry(actorId, kind, param);
        entry.addBinding(binding);
        entries.add(entry);
    }

    public void removeBindingById(short actorId, byte kind, int param) {
        for (int i = entries.size() - 1; i > -1; i--) {
            ConditionEntry entry = entries.get(i);
            if (entry.matchesId(actorId, kind, param)) {
                entries.remove(i);
                entry.dispose();
                break;
            }
        }
    }

	public void setDigitalIndexForId(DisplayElement control, short actorId, byte kind, int param,short index)
	{
		for (int i = 0, count = entries.size(); i < count; i++)
		{
			ConditionEntry entry = entries.get(i);
			if (!entry.matchesId(actorId,kind,param)) continue;

			ArrayList<Binding> bindingList = entry.getBindings();
			for (Binding binding : bindingList)
			{
				if (binding.getDisplay() != control) continue;
				if (binding instanceof DigitalTextBinding) ((DigitalTextBinding)binding).setDigitalIndex(index);
			}
			break;
		}
	}

    public void removeDisplay(DisplayElement control) {
        for (int i = entries.size() - 1; i > -1; i--) {
            ConditionEntry entry = entries.get(i);
            // Both loops run backwards so that removing an item does not shift the indices still
            // to be visited.
            for (int index = entry.getBindings().size() - 1; index > -1; index--) {
                 Binding binding = entry.getBindings().get(index);
                 if (binding.getDisplay() == control) entry.removeBinding(index);
            }
            // An entry left with no bindings is dropped and disposed, so a key whose controls were
            // all removed no longer stops update from reaching the base class.
            if (entry.getBindings().size() == 0) {
                entries.remove(i);
                entry.dispose();
            }
        }
    }

    public void clearAll() {
        // Unlike removeDisplay and dispose, this path empties and drops the entries without
        // disposing them.
        for (ConditionEntry entry : entries) entry.clearBindings();
        entries.clear();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (entries != null) {
            for (ConditionEntry entry : entries) entry.dispose();
            entries.clear();
            entries = null;
        }
    }
}
