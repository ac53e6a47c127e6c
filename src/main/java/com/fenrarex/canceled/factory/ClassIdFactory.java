/*
 * Maps a numeric class id to a new game actor bound to the given world, and offers a reflective
 * way to get a factory instance. The param argument is not read, and invoke returns null for any
 * method number.
 */
package com.fenrarex.canceled.factory;

import com.fenrarex.canceled.map.GameWorld;
import com.fenrarex.canceled.zka.xkmg.unit.ActiveUnit;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.GuardedUnit;
import com.fenrarex.canceled.zka.xkmg.unit.MinionUnit;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.canceled.zka.xkmg.unit.TemplateUnit;
import com.fenrarex.canceled.zka.xkmg.unit.UnitFactory;

public class ClassIdFactory implements UnitFactory {

	public static Class<?> selfClass = ClassIdFactory.class;

	/**
	 * Instantiates whatever class selfClass holds at call time, so reassigning that public field
	 * changes the result; on an instantiation or access failure it prints the stack trace and
	 * returns null.
	 */
	public static UnitFactory newInstance() {
		try {
			return (UnitFactory) selfClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public GameActor create(GameWorld world, short clsId, short param) {
		// Ids 0-2 and 6-8 each build an actor; ids 3, 4 and 5 and any unlisted id throw
		// NullPointerException, the default case with a message naming the id.
		switch (clsId) {
			case 0:
				return new PlayerInventory(world);
			case 1:
				return new ActiveUnit(world);
			case 2:
				return new GuardedUnit(world);
			case 3:
				throw new NullPointerException();
			case 4:
				throw new NullPointerException();
			case 5:
				throw new NullPointerException();
			case 6:
				return new MinionUnit(world);
			case 7:
				return new TemplateUnit(world);
			case 8:
				return new PassiveUnit(world);
			default:
				throw new NullPointerException("classID = " + clsId + "的对象不存在！");
		}
	}

	@Override
	public Object invoke(int method, Object... args) {
		return null;
	}
}
