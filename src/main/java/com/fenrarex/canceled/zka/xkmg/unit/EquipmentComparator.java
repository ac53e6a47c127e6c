/*
 * Single-method interface; Sorters returns implementations that tell whether a goes after b.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

/**
 * Two-item predicate; each implementation decides what true means.
 */
public interface EquipmentComparator {
	public boolean compare( com.fenrarex.canceled.game.data.EquipmentItem a , com.fenrarex.canceled.game.data.EquipmentItem b );
}
