/*
 * Holds one ordered sequence of ControlTriggers read from the trigger data and walks it with a
 * cursor. tryActivate tests only the action at the cursor, and advance, called by that action when
 * it ends, moves the cursor on. When the cursor reaches the end, the group's id is saved through
 * the owning TriggerManager and the optional StepListener is told. finish jumps straight to the
 * end without saving and is used to restore progress.
 */
package com.fenrarex.canceled.trigger.state;

import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * 动作组。
 *
 */
public class ActionGroup implements DataLoadable, Updatable {
	
	private ControlTrigger[] actions;		
	private int groupId;			
	/**
	 * Cursor into actions. It equals actions.length once the group is done, so a group loaded with
	 * zero actions counts as finished at once.
	 */
	private short index;			
	private TriggerManager owner;			
	private StepListener listener;

	public ActionGroup(TriggerManager owner, int groupId) {
		this.groupId = groupId;
		this.owner = owner;
	}

	/** 激活相应控件的动作 */
	public ControlTrigger tryActivate(Dialog dialog, int groupIndex) {
		if (index >= actions.length) return null; 
		ControlTrigger action = actions[index];		
		if (action != null && action.tryTrigger(dialog, groupIndex, index))
			return action;
		return null;
	}

	/** 推进动作组 */
	public void advance() {
		index++; 
		if (isFinished()) {
			owner.saveGroup(this);
			if (listener != null) listener.onStep(groupId);
		}
	}
	public boolean isFinished() {
		return index == actions.length;
	}
	public void finish() {
		index = (short) actions.length;
	}
	
	public boolean matchesId(int id) { 
		return groupId == id; 
	}
	public int getGroupId() { 
		return groupId; 
	}
	
	@Override
	public void release() {
		for (ControlTrigger action : actions)
			if (action != null) action.release();
		actions = null;
		owner = null;
		if (listener != null) {
			listener.release(); 
			listener = null;
		}
	}

	@Override
	public void load(DataInputStream data) throws Exception {
		String listenerName = data.readUTF();		// 事件监听组件的名称 
		if (!listenerName.equals("")) {				
			listener = owner.getListener(listenerName);		
		}
		int count = data.readInt();			// 该动作组中的动作数量
		actions = new ControlTrigger[count];
		for (int i = 0; i < count; i++) {
			actions[i] = new ControlTrigger(owner, this);
			actions[i].load(data);
		}
	}

}
