/*
 * Converts one int into another; ButtonChannel uses it to turn key codes into state bits.
 */
package com.fenrarex.canceled.input;

public interface ValueMapper {
	int map(int value);
}
