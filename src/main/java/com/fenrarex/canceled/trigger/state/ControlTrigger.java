/*
 * Binds one action to a control on a named dialog. tryTrigger finds the control and checks the
 * condition with the control as first argument. On success it sets the dialog's controls to state
 * 1 and the target to 2, hooks a touch handler on the target and loads an animation state. draw
 * then dims the screen, repaints the target and plays that state over it until the handler calls
 * deactivate. deactivate restores the controls, unhooks the handler and advances the owning
 * ActionGroup.
 */
package com.fenrarex.canceled.trigger.state;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.input.ButtonPoller;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.FrameSequence;
import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;
import com.fenrarex.ui.event.TouchListener;
import com.fenrarex.engine.util.Collision;
import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;
import java.util.List;

/**
 * 动作触发类，根据触发条件和播放策略激活或销毁某一控件上的动作动画
 */
public class ControlTrigger implements DataLoadable, Updatable {
	
	private static final Object[] NO_ARGS = new Object[0];
	
	private int overlayColor = Integer.MIN_VALUE;	
	private byte triggerMode = 0;			
	/**
	 * Stays 0 until deactivate runs. tryTrigger fires only while it is 0, and isActivated reports
	 * when it is 1.
	 */
	private byte state;						
	/**
	 * Bits read with testBits: 1 selects a dialog path lookup over a script call, 2 selects
	 * interceptors over listeners, and 4 pauses the game on trigger.
	 */
	private short flags;					              
	private ActionGroup group;			
	private TriggerManager manager;			
	private UiAddin uiAddin;			
	private GameEngine engine;		
	private DisplayElement targetControl;		
	private Dialog boundDialog;		
	private PaintEvent renderer;		
	private String formName, controlPath;	// 所在窗体的名称和目标控件的路径
	private Condition condition;			
	private Object[] args;					// 判定条件的参数值列表
	private String[] argStrings;				// 判定条件的参数
	private short animationIndex, stateIndex;	// 读取动作动画所需参数
	private FrameSequence frame;			// 当前播放的控件上动作动画的某一状态
	
	private TouchListener mouseListener = new TouchListener() {
		@Override
		public void onTouch(Object sender, MouseEvent e) {
			// For type 1 events, modes 0 and 2 end the action only when isInClient is true, and
			// mode 1 always ends it. Any other mode leaves it running. Events of any other type
			// end it at once.
			if (e.getMouseType() == 1) {	
				switch (triggerMode) {
				case 0:
				case 2:
					if (e.isInClient())
						deactivate();
					break;
				case 1:
					deactivate();
					break;
				}
			} else 
				deactivate();
		}
	};
	
	public ControlTrigger(TriggerManager controller, ActionGroup group) {
		this.group = group;
		this.manager = controller;
		this.uiAddin = controller.getUiAddin();
		this.engine = Platform.getInstance();
	}

	/**
	 * 播放控件上的动作动画。
	 */
	public boolean tryTrigger(Dialog dialog, int groupIndex, int actionIndex) {

		// 表单未销毁且位于加载完成状态
		if (!dialog.isDisposed() && !dialog.isLoading() 
				&& formName.equals(dialog.getName()) && state == 0) {
			
			// 根据路径获取目标控件
			DisplayElement control = null;
			// With bit 1, controlPath is a path inside the dialog. Otherwise it names a script
			// function whose return value is the control, and a script failure is printed and
			// treated as no control.
			if (EventOperations.testBits(flags, 1)) {
				control = dialog.getControl(controlPath);
			} else {
				try {
					control = (DisplayElement) engine.getJsRuntime().invokeFunction(controlPath, NO_ARGS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (control == null)
				return false;
			
			// 获取当前组件: 设置控件为当前组件，并规定条件的[0]参数为控件
			args[0] = control;
			if (condition.check(args)) {	
				// 开始触发条件，激活动作动画
				ButtonPoller.resetAll();
				if (EventOperations.testBits(flags, 4))
					engine.gamePause();	
				
				this.boundDialog = dialog;
				this.targetControl = control;
				this.renderer = new PaintEvent();
				
				// 设置相关控件的状态为不响应事件
				setControlState(dialog, (byte) 1);
				targetControl.setState((byte) 2);
				
				// 该动画块为独占式：不响应鼠标事件，而由动画系统自己处理
				if (EventOperations.testBits(flags, 2)) {
					// The pair added here must match the pair deactivate removes; both choices
					// read bit 2 of the same flags.
					targetControl.addMouseInterceptor(mouseListener);
					targetControl.addTouchInterceptor(mouseListener);
				} else {
					targetControl.addMouseListener(mouseListener);
					targetControl.addTouchListener(mouseListener);
				}
					
				// A -1 in either index means no animation. A load or lookup failure is printed and
				// leaves frame unset, so draw shows the overlay without animation.
				if (animationIndex != -1 && stateIndex != -1) {
					try {
						uiAddin.loadAnimation(animationIndex);
						frame = uiAddin.getAnimationPack().getTracks()[animationIndex].getChildren()[stateIndex];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				return true;
			}
		} 
		return false;
	}
	
	public boolean isActivated() {
		return (state == 1);
	}
	
	public Dialog getBoundDialog() {
		return boundDialog;
	}
	
	public ActionGroup getGroup() {
		return group;
	}
	
	private void setControlState(DisplayElement parent, byte state) {
		parent.setState(state);
		List<DisplayElement> children = parent.getControls();
		if (children != null)
			for (DisplayElement child : children)
				setControlState(child, state);
	}
	
	/**
	 * Runs from the touch handler. Because advance follows the state change directly, a group that
	 * ends here is saved and its listener told before the controls are restored. Controls are
	 * reset from the target's parent form.
	 */
	private void deactivate() {
		state ++;					// 动画播放结束
		group.advance();			// 推进动作组
		frame = null;							
		
		setControlState(targetControl.getParentForm(), (byte) 0);	
		if (EventOperations.testBits(flags, 2)) {
			targetControl.removeMouseInterceptor(mouseListener);
			targetControl.removeTouchInterceptor(mouseListener);
		} else {
			targetControl.removeMouseListener(mouseListener);
			targetControl.removeTouchListener(mouseListener);
		}
		
		uiAddin.removeAnimationIfUnused(Short.valueOf(animationIndex));
		
		if (boundDialog == engine.getCurrentForm())
			engine.gameResume();
	}

	/**
	 * Dims the whole canvas with the overlay colour, paints the target on top at its screen
	 * position, then centres the animation on it. For example, x=100 and width 60 give a centre x
	 * of 130.
	 */
	public void draw(Canvas g, AnimationPlayer player) {
		
		int x = targetControl.getLeftToScreen();
		int y = targetControl.getTopToScreen();
		int dstW = targetControl.getWidth();
		int dstH = targetControl.getHeight();
		
		//	遮罩效果
		renderer.setCanvas(g);
		renderer.setBounds(x, y, dstW, dstH);
		g.setColor(overlayColor);
		g.fillRect(0, 0, g.getWidth(), g.getHeight());
		
		// Shifting the canvas by the target's screen position lets paint draw in the target's own
		// coordinates. The shift is undone before the animation, which is placed in screen
		// coordinates.
		g.translate(x, y);
		if (targetControl.isVisible()) 
			targetControl.paint(renderer);
		g.translate(-x, -y);
		
		// 动画效果
		if (frame != null) {	
			player.update(frame, null);
			player.drawCurrent(g, frame, x + (dstW >> 1), y + (dstH >> 1), false, 1f, 1f);
		}
	}

	@Override
	public void release() {
		if (args != null) {		
			args[0] = null;
			for (int i = 0; i < argStrings.length; i++) {
				args[i + 1] = null;
				argStrings[i] = null;
			}
		}
		
		args = null;
		argStrings = null;
		frame = null;
		group = null;
		engine = null;
		manager = null;
		uiAddin = null;
		formName = null;
		controlPath = null;
		condition.release();
		condition = null;
		mouseListener = null;
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
	}

	@Override
	public void load(DataInputStream data) throws Exception {
		// Read order: form name, flags, control path, animation index, state index, condition
		// expression, overlay colour, trigger mode.
		formName = data.readUTF();
		flags = data.readShort();
		controlPath = data.readUTF();
		animationIndex = data.readShort();
		stateIndex = data.readShort();

		// 解析表达式，获取条件函数名和参数。
		String expression = data.readUTF();
		// The expression is the condition name followed by its parameters, separated by commas.
		// For "isOpen, 3, true, menu" the name is isOpen, args becomes [control slot, 3, true,
		// "menu"], and argStrings holds the three trimmed texts.
		String[] tokens = expression.split(",");
		String conditionName = tokens[0].trim();
		args = new Object[tokens.length];
		argStrings = new String[tokens.length - 1];
		// i is advanced inside the body, so after the read argStrings[i - 1] is the text just
		// stored and args[i] is its slot one place further on.
		for (int i = 0; i < argStrings.length;) {
			argStrings[i] = tokens[++i].trim();
			
			//	参数类型解析
			if (Collision.isNumber(argStrings[i - 1])) {
				args[i] = Integer.parseInt(argStrings[i - 1]);
			} else if (argStrings[i - 1].equals("true")) {
				args[i] = true;
			} else if (argStrings[i - 1].equals("false")) {
				args[i] = false;
			} else
				args[i] = argStrings[i - 1];
		}
		this.condition = manager.getCondition(conditionName);
		overlayColor = data.readInt();
		triggerMode = data.readByte();
	}

}
