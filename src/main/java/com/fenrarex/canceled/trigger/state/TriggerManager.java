/*
 * Loads all action groups from the trigger data file, restores which ones were finished, and runs
 * them frame by frame. execute looks for the first unfinished group whose current action fires on
 * any open form and makes that action active. draw then either paints that action or, once it has
 * ended, asks its group for the next one. Conditions and step listeners are script bindings
 * created on demand and cached by name, and finished groups are recorded through SavedProgress.
 */
package com.fenrarex.canceled.trigger.state;

import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.trigger.script.binding.ControlCondition;
import com.fenrarex.canceled.trigger.script.binding.StepListenerBinding;
import com.fenrarex.core.context.Context;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 在窗体/对话中指定的动作组事件触发器；
 * 在游戏中对整个游戏画面产生效果。
 */
public class TriggerManager extends Addin {
	
	private ActionGroup[] groups;
	private ControlTrigger activeAction;
	/**
	 * Index into groups of the active action, passed to tryTrigger as its groupIndex.
	 */
	private int activeIndex = -1;
	private SavedProgress savedProgress;

	private HashMap<String, Condition> conditions;
	private HashMap<String, StepListener> listeners;

	private AnimationPlayer player;	
	private EventHost scriptHost;		
	private UiAddin uiAddin;
	
	/**
	 * Cached by name, so triggers that share a condition also share one binding. The conditions
	 * map exists only after onLoad has read at least one group.
	 */
	public Condition getCondition(String name) {
		Condition condition = conditions.get(name);
		if (condition == null) {
			condition = new ControlCondition(scriptHost, name);
			conditions.put(name, condition);
		}
		return condition;
	}
	

	/**
	 * Called while groups load, so the map is created here on first use.
	 */
	public StepListener getListener(String name) {
		if (listeners == null)
			listeners = new HashMap<>();
		StepListener listener = listeners.get(name);
		if (listener == null) {
			listener = new StepListenerBinding(scriptHost, name);
			listeners.put(name, listener);
		}
		return listener;
	}
	
	public void execute() {
		if (groups == null) return;
		
		List<Dialog> forms = uiAddin.getForms();
		// Groups are tried in array order and forms in getForms order. The first action that fires
		// wins and the scan stops, so at most one action starts per call.
		for (int i = 0; i < groups.length; i++) {
			ActionGroup group = groups[i];
			if (!group.isFinished()) {
				for (Dialog form : forms) {
					// 激活相应控件的动作
					ControlTrigger action = group.tryActivate(form, i);
					if (action != null) {
						activeAction = action;
						activeIndex = i;
						player.reset();
						return;
					}
				}
			}
		}
	}
	
	public void draw(Canvas g, Dialog activeForm) {	
		// 动作动画相关的状态事件
		if (activeAction != null && activeForm == activeAction.getBoundDialog()) {
			if (activeAction.isActivated()) {
				// 若组中尚有动作：激活下一个条件满足的动作
				activeAction 
					= activeAction.getGroup().tryActivate(activeForm, activeIndex);
				player.reset();		
			} else
				activeAction.draw(g, player);
		}
	}

	public UiAddin getUiAddin() {
		return uiAddin;
	}

	public void saveGroup(ActionGroup group) {
		savedProgress.saveGroupId(group.getGroupId());
	}
	
	
	/*
	 * 管理器的生命周期方法
	 */
	
	@Override
	public void onLoad(GameEngine game) {
		try (InputStream is 
				= ResourceLoader.open(ResourceLoader.appendDataPath(new StringBuilder()).toString())) {
			DataInputStream data = new DataInputStream(is);
			
			int count = data.readInt();		// 事件组数量
			// With zero groups nothing else is created and groups stays null, so execute returns
			// at once.
			if (count > 0) {
				groups = new ActionGroup[count];
				conditions = new HashMap<>();
				
				player = new AnimationPlayer(uiAddin.getAnimationPack());
				
				// 读取数据文件中关于事件组的设定，初始化它们
				for (int i = 0; i < count; i++) {
					int id = data.readInt();
					groups[i] = new ActionGroup(this, id);
					groups[i].load(data);
				}
				
				// 创建保存管理器
				savedProgress = new SavedProgress(groups);
			}

			data.close();
			is.close();
		} catch (Exception e) {
			// A group that failed to load leaves no group at all, so execute() does nothing.
			groups = null;
			e.printStackTrace();
		}
		
		// Runs whether or not loading succeeded.
		super.publish(this);
	}
	
	@Override
	public void inject(Context context, Object attr) {
		// onLoad() and the ControlTrigger constructor read uiAddin and scriptHost, so both must be
		// injected before onLoad().
		if (attr instanceof UiAddin)
			uiAddin = (UiAddin) attr;
		else if (attr instanceof EventHost) 
			scriptHost = (EventHost) attr;
	}
	
	@Override
	public void release() {
		uiAddin = null;
		scriptHost = null;
		activeAction = null;
		activeIndex = -1;
		if (savedProgress != null) {
			savedProgress.release();
			savedProgress = null;
		}
		if (groups != null) {
			for (ActionGroup group : groups)
				if (group != null) group.release();
			groups = null;
		}
		if (conditions != null) {
			conditions.clear();
			conditions = null;
		}
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		if (player != null) {
			player.dispose();
			player = null;
		}
	}
	
}
