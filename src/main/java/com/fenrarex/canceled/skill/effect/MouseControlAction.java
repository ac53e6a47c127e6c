/*
 * Moves a target unit from touch input in one of two ways. Mode 1 drags the unit by the pointer's
 * movement, and mode 0 steps it toward the pointer's map position. applyTo reads the platform's
 * current touch event on each call and does nothing when there is none or when the mode is neither
 * 0 nor 1. Press, release and drag events (mouse types 0, 1 and 2) switch a shared dragging flag.
 * pointX and pointY hold the last pointer position in mode 1 but the per-step displacement in mode
 * 0, so mixing modes on one instance mixes these meanings.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class MouseControlAction extends TargetedAction implements DataLoadable {
	private boolean dragging;
	private byte mode;

	private int pointX;
	private int pointY;
	private int stepsLeft;

	@Override
	public void load(DataInputStream dis) throws Exception {
		targetId = dis.readShort();
		mode = dis.readByte();
	}

	@Override
	protected void applyTo(GameActor self, GameActor target) {
		MouseEvent mouseEvent = Platform.getInstance().getTouchInput();
		if (mouseEvent != null) {
			switch (mode) {
			case 0: // 鼠标移动
				handleMouseMove(target, mouseEvent);
				break;
			case 1: // 鼠标控制
				dragUnit(target, mouseEvent);
				break;
			}
		}
	}

	private void dragUnit(GameActor target, MouseEvent touchInput) {
		switch (touchInput.getMouseType()) {
		case 0:
			// Press records the pointer as the anchor that later drag deltas are measured from.
			pointX = touchInput.getX();
			pointY = touchInput.getY();
			dragging = true;
			break;
		case 1:
			dragging = false;
			break;
		case 2:
			if (dragging) {
				// 计算鼠标移动量
				int mouseMoveX = touchInput.getX() - pointX;
				int mouseMoveY = touchInput.getY() - pointY;
				// 角色位置加上移动量
				target.baseInfo[7] += mouseMoveX;
				target.baseInfo[8] += mouseMoveY;
				// 记录鼠标位置
				pointX = touchInput.getX();
				pointY = touchInput.getY();
			}
			break;
		}
	}

	private void handleMouseMove(GameActor target, MouseEvent touchInput) {
		// The pointer is turned into map coordinates by adding the map offsets, then truncated to
		// short to match the unit's position slots.
		short currentMoveX, currentMoveY;
		// 获得鼠标的移动坐标
		currentMoveX = (short) (TileMap.getTargetX() + touchInput.getX());
		currentMoveY = (short) (TileMap.getCameraY() + touchInput.getY());
		// 设置角色移动目标点
		switch (touchInput.getMouseType()) {
		case 0: // 鼠标按下, 启动拖拽模式
			dragging = true;
			// A press while steps remain only takes one step. A new path is planned only when no
			// steps are left, and planning does not move the unit.
			if (!consumeStep(target)) { // 没有剩余步数
				// 计算移动步长与步数
				planSteps(target, currentMoveX, currentMoveY);
			}
			break;
		case 1: // 鼠标松开, 关闭拖拽模式并清除剩余步数
			stepsLeft = 0;
			dragging = false;
			break;
		case 2: // 鼠标拖拽
			if (dragging) {
				// Each drag event takes one planned step. Once the steps run out, every later drag
				// snaps the unit onto the pointer.
				if (!consumeStep(target)) {
					// 步数走完后直接设置到鼠标位置
					target.baseInfo[7] = currentMoveX;
					target.baseInfo[8] = currentMoveY;
				}
			}
			break;
		}
	}

	/**
	 * Splits the distance to the touch point into whole steps of baseInfo[15] length along one
	 * angle. A distance of 100 with step length 30 gives 3 steps, and a later drag snap covers the
	 * remaining 10. A step length of 0 leaves no steps, which avoids dividing by zero and makes
	 * the first drag snap directly.
	 */
	private void planSteps(GameActor target, int touchX, int touchY) {
		short x1 = target.baseInfo[7];
		short y1 = target.baseInfo[8];
		// 求移动坐标与人物坐标之间的距离
		int deltaX = touchX - x1;
		int deltaY = touchY - y1;
		int newAngle = Collision.angleOf(deltaX, deltaY);
		int newDist = Collision.distanceOf(deltaX, deltaY);
		// 求出人物在x方向与y方向一个周期的位移
		short stepLength = target.baseInfo[15];

		pointX = Collision.stepX(stepLength, newAngle);
		pointY = Collision.stepY(stepLength, newAngle);

		// 求出需要的循环周期
		if (stepLength != 0)
			stepsLeft = newDist / stepLength;
		else {
			stepsLeft = 0;
		}
	}

	/**
	 * Reports whether a step was taken, so that callers know to plan a path or snap instead.
	 */
	private boolean consumeStep(GameActor target) {
		if (stepsLeft == 0) {
			// 步数已用完
			return false;
		}
		stepsLeft--;
		target.baseInfo[7] += pointX;
		target.baseInfo[8] += pointY;
		return true;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
