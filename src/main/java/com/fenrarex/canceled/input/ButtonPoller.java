/*
 * Fans input queries out over four button channels, answering true as soon as any channel matches,
 * binds each new key to the first free channel, and evaluates script button conditions by slot
 * number. init must run first: until then the array holds nulls and every other method throws
 * NullPointerException.
 */
package com.fenrarex.canceled.input;

public final class ButtonPoller {

	private static ButtonChannel[] channels = new ButtonChannel[4];

	public static void init() {
		for (int i = 0; i < 4; i++) {
			channels[i] = new ButtonChannel();
			channels[i].reset();
		}
	}

	public static void resetAll() {
		for (int i = 0; i < 4; i++) {
			channels[i].reset();
		}
	}

	public static void pollAll() {
		for (ButtonChannel c : channels) {
			c.poll();
		}
	}

	/**
	 * Returns false only when no channel has any masked bit down.
	 */
	public static boolean isDown(int mask) {
		boolean result = false;
		for (ButtonChannel c : channels) {
			result = c.isDown(mask);
			if (result) { return true; }
		}
		return result;
	}

	public static boolean wasPressed(int mask) {
		boolean result = false;
		for (ButtonChannel c : channels) {
			result = c.wasPressed(mask);
			if (result) { return true; }
		}
		return result;
	}

	public static boolean isDoubleTapped(int mask) {
		boolean result = false;
		for (ButtonChannel c : channels) {
			result = c.isDoubleTapped(mask);
			if (result) { return true; }
		}
		return result;
	}

	public static boolean anyPressed() {
		boolean result = false;
		for (ButtonChannel c : channels) {
			result = c.anyPressed();
			if (result) { return true; }
		}
		return result;
	}

	/**
	 * When all four channels are already bound, the key is ignored.
	 */
	public static void bindKey(int keyCode) {
		for (ButtonChannel c : channels) {
			if (!c.isBound()) {
				c.bind(keyCode);
				break;
			}
		}
	}

	/**
	 * Every bound channel is asked, but only one whose bound key equals keyCode releases it.
	 */
	public static void unbindKey(int keyCode) {
		for (ButtonChannel c : channels) {
			if (c.isBound()) {
				c.unbind(keyCode);
			}
		}
	}

	/**
	 * Returns true when the test result equals negate and false when they differ; for example,
	 * slot 0, type 0 and negate false give false if bit 1 was just pressed on any channel. Type 3
	 * tests that no bit was newly pressed, and an unknown type counts as a false result.
	 */
	public static boolean checkCondition(byte slot, byte type, boolean negate) {
		boolean state = true;
		boolean result;

		switch (type) {
			case 0:
				result = ButtonPoller.wasPressed(toBitMask(slot));
				break;
			case 1:
				result = ButtonPoller.isDoubleTapped(toBitMask(slot));
				break;
			case 2:
				result = ButtonPoller.isDown(toBitMask(slot));
				break;
			case 3:
				result = !ButtonPoller.anyPressed();
				break;
			default:
				result = false;
				break;
		}
		if (result != negate) { state = false; }

		return state;
	}

	/**
	 * Slots 0-3 give bits 0-3, slot 4 gives bit 16, slots 5-16 give bits 4-15 and slots 17-31 give
	 * bits 17-31; any other slot gives -1, every bit set.
	 */
	private static int toBitMask(byte slot) {
		switch (slot) {
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 4;
			case 3:
				return 8;
			case 4:
				return 65536;
			case 5:
				return 16;
			case 6:
				return 32;
			case 7:
				return 64;
			case 8:
				return 128;
			case 9:
				return 256;
			case 10:
				return 512;
			case 11:
				return 1024;
			case 12:
				return 2048;
			case 13:
				return 4096;
			case 14:
				return 8192;
			case 15:
				return 16384;
			case 16:
				return 32768;
			case 17:
				return 131072;
			case 18:
				return 262144;
			case 19:
				return 524288;
			case 20:
				return 1048576;
			case 21:
				return 2097152;
			case 22:
				return 4194304;
			case 23:
				return 8388608;
			case 24:
				return 16777216;
			case 25:
				return 33554432;
			case 26:
				return 67108864;
			case 27:
				return 134217728;
			case 28:
				return 268435456;
			case 29:
				return 536870912;
			case 30:
				return 1073741824;
			case 31:
				return Integer.MIN_VALUE;
			default:
				return -1;
		}
	}

	/**
	 * Uses the same slot numbering as toBitMask and returns -1 for a slot outside 0-31.
	 */
	public static int toKeyCode(byte slot) {
		switch (slot) {
			case 0:
				return 19;
			case 1:
				return 20;
			case 2:
				return 21;
			case 3:
				return 22;
			case 4:
				return 66;
			case 5:
				return 144;

			case 6:
				return 8;
			case 7:
				return 9;
			case 8:
				return 10;
			case 9:
				return 11;
			case 10:
				return 12;
			case 11:
				return 13;
			case 12:
				return 14;
			case 13:
				return 15;
			case 14:
				return 16;
			case 15:
				return 17;
			case 16:
				return 76;

			case 17:
				return 29;
			case 18:
				return 30;
			case 19:
				return 31;
			case 20:
				return 32;
			case 21:
				return 33;
			case 22:
				return 34;
			case 23:
				return 35;
			case 24:
				return 36;
			case 25:
				return 37;
			case 26:
				return 38;
			case 27:
				return 39;
			case 28:
				return 40;
			case 29:
				return 41;
			case 30:
				return 42;
			case 31:
				return 43;
			default:
				return -1;
		}
	}
}
