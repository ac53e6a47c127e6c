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
	
	/**
	 * Fill colour for the overlay drawn behind the target control; set by load().
	 */
	private int layer = Integer.MIN_VALUE;	
	private byte triggerMode = 0;			
	/**
	 * 0 until deactivate() runs, then 1; tryTrigger only fires while it is 0.
	 */
	private byte state;						
	private short flags;					              
	private ActionGroup sequence;			
	private TriggerManager manager;			
	private UiAddin animator;			
	private GameEngine gameControl;		
	private DisplayElement boundForm;		
	private Dialog boundControl;		
	private PaintEvent renderer;		
	private String controlName, controlPath;	// 所在窗体的名称和目标控件的路径
	private Condition condition;			
	private Object[] args;					// 判定条件的参数值列表
	private String[] argStrings;				// 判定条件的参数
	private short animationIndex, stateIndex;	// 读取动作动画所需参数
	private FrameSequence frame;			// 当前播放的控件上动作动画的某一状态
	
	private TouchListener mouseListener = new TouchListener() {
		@Override
		public void onTouch(Object sender, MouseEvent e) {
			// Modes 0 and 2 end on a type-1 event only inside the client area, and mode 1 ends on
			// any type-1 event. Any other event type ends every mode.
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
	
	public ControlTrigger(TriggerManager controller, ActionGroup sequence) {
		this.sequence = sequence;
		this.manager = controller;
		this.animator = controller.getResources();
		this.gameControl = Platform.getInstance();
	}

	/**
	 * 播放控件上的动作动画。
	 */
	public boolean tryTrigger(Dialog id, int code, int index) {

		// 表单未销毁且位于加载完成状态
		if (!id.isDisposed() && !id.isLoading() 
				&& controlName.equals(id.getName()) && state == 0) {
			
			// 根据路径获取目标控件
			DisplayElement form = null;
			// Flag bit 1 resolves the path inside the dialog; otherwise the path is run as a
			// script call that must return the control.
			if (EventOperations.testBits(flags, 1)) {
				form = id.getControl(controlPath);
			} else {
				try {
					form = (DisplayElement) gameControl.getJsRuntime().invokeFunction(controlPath, NO_ARGS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (form == null)
				return false;
			
			// 获取当前组件: 设置控件为当前组件，并规定条件的[0]参数为控件
			args[0] = form;
			if (condition.check(args)) {	
				// 开始触发条件，激活动作动画
				ButtonPoller.resetAll();
				if (EventOperations.testBits(flags, 4))
					gameControl.gamePause();	
				
				this.boundControl = id;
				this.boundForm = form;
				this.renderer = new PaintEvent();
				
				// 设置相关控件的状态为不响应事件
				setControlState(id, (byte) 1);
				boundForm.setState((byte) 2);
				
				// 该动画块为独占式：不响应鼠标事件，而由动画系统自己处理
				if (EventOperations.testBits(flags, 2)) {
					boundForm.addMouseInterceptor(mouseListener);
					boundForm.addTouchInterceptor(mouseListener);
				} else {
					boundForm.addMouseListener(mouseListener);
					boundForm.addTouchListener(mouseListener);
				}
					
				// Either index being -1 means no animation. A load failure leaves frame null, and
				// draw() then skips the animation.
				if (animationIndex != -1 && stateIndex != -1) {
					try {
						animator.loadAnimation(animationIndex);
						frame = animator.getAnimationPack().getTracks()[animationIndex].getChildren()[stateIndex];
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
	
	public Dialog getBoundControl() {
		return boundControl;
	}
	
	public ActionGroup getSequence() {
		return sequence;
	}
	
	private void setControlState(DisplayElement parent, byte state) {
		parent.setState(state);
		List<DisplayElement> children = parent.getControls();
		// A null child list marks a leaf.
		if (children != null)
			for (DisplayElement form : children)
				setControlState(form, state);
	}
	
	private void deactivate() {
		// State is raised before advance(), so isActivated() is already true when the manager
		// checks it.
		state ++;					// 动画播放结束
		sequence.advance();			// 推进动作组
		frame = null;							
		
		// Restores the target's parent form and all of its descendants to state 0.
		setControlState(boundForm.getParentForm(), (byte) 0);	
		if (EventOperations.testBits(flags, 2)) {
			boundForm.removeMouseInterceptor(mouseListener);
			boundForm.removeTouchInterceptor(mouseListener);
		} else {
			boundForm.removeMouseListener(mouseListener);
			boundForm.removeTouchListener(mouseListener);
		}
		
		animator.removeAnimationIfUnused(Short.valueOf(animationIndex));
		
		if (boundControl == gameControl.getCurrentForm())
			gameControl.gameResume();
	}

	/**
	 * Dims the whole canvas with the layer colour, paints the target on top at its screen
	 * position, then centres the animation on it. For example, x=100 and width 60 give a centre x
	 * of 130.
	 */
	public void draw(Canvas g, AnimationPlayer player) {
		
		int x = boundForm.getLeftToScreen();
		int y = boundForm.getTopToScreen();
		int dstW = boundForm.getWidth();
		int dstH = boundForm.getHeight();
		
		//	遮罩效果
		renderer.setCanvas(g);
		renderer.setBounds(x, y, dstW, dstH);
		g.setColor(layer);
		g.fillRect(0, 0, g.getWidth(), g.getHeight());
		
		g.translate(x, y);
		if (boundForm.isVisible()) 
			boundForm.paint(renderer);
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
			// args has one more slot than argStrings, so i + 1 stays in range.
			for (int i = 0; i < argStrings.length; i++) {
				args[i + 1] = null;
				argStrings[i] = null;
			}
		}
		
		args = null;
		argStrings = null;
		frame = null;
		sequence = null;
		gameControl = null;
		manager = null;
		animator = null;
		controlName = null;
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
		// expression, layer colour, trigger mode.
		controlName = data.readUTF();
		flags = data.readShort();
		controlPath = data.readUTF();
		animationIndex = data.readShort();
		stateIndex = data.readShort();

		// 解析表达式，获取条件函数名和参数。
		String str = data.readUTF();
		String[] tokens = str.split(",");
		String condition = tokens[0].trim();
		args = new Object[tokens.length];
		argStrings = new String[tokens.length - 1];
		// i is incremented inside the index, so argStrings[i-1] maps to args[i]. For example,
		// "near, 3, true, foo" gives args [null, 3, true, "foo"].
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
		this.condition = manager.getCondition(condition);
		layer = data.readInt();
		triggerMode = data.readByte();
	}

}
