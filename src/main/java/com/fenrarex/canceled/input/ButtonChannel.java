/*
 * Tracks one bound key as a bit set of pressed buttons, queuing each bind and unbind so poll
 * consumes one state per call and derives newly pressed and double-tapped bits. The mapper and
 * double-tap window are static and shared by all channels; setMapper must run before bind or
 * unbind, and while the window is 0 no double tap is reported.
 */
package com.fenrarex.canceled.input;

public final class ButtonChannel {

	private static ValueMapper mapper;
	private static int doubleTapWindow;

	private int boundKey;
	public int latest;
	private int currentState;
	private int risingEdges;
	private int doubleTapped;
	private int lastPressed;
	private int framesSinceEdge;
	private int writeIndex;
	private int readIndex;
	// ring buffer of queued button states
	private int[] samples = new int[6];

	public ButtonChannel() { }

	public void reset() {
		currentState = 0;
		risingEdges = 0;
		doubleTapped = 0;
		lastPressed = 0;
		framesSinceEdge = 0;
		latest = 0;
		for (int i = 0; i < 6; i++) {
			samples[i] = 0;
		}
		readIndex = 0;
		writeIndex = 0;
		boundKey = 0;
	}

	public boolean isBound() {
		return boundKey != 0;
	}

	/**
	 * A keyCode of 0 leaves the channel reporting unbound; negative codes are mapped by absolute
	 * value but stored signed, so unbind must pass the same sign.
	 */
	public void bind(int keyCode) {
		boundKey = keyCode;
		int bit = mapBit(Math.abs(keyCode));
		latest |= bit;
		samples[writeIndex] = latest; writeIndex = (writeIndex + 1) % 6;
	}

	public void unbind(int keyCode) {
		if (boundKey == keyCode) {
			keyCode = Math.abs(keyCode);
			int bit = mapBit(keyCode);
			latest &= ~bit;
			samples[writeIndex] = latest; writeIndex = (writeIndex + 1) % 6;
			boundKey = 0;
		}
	}

	private int nextSample() {
		// An empty queue repeats latest; six writes without a poll wrap writeIndex onto readIndex,
		// and the queue then reads as empty.
		if (writeIndex == readIndex) { return latest; }

		int sample = samples[readIndex];
		readIndex = (readIndex + 1) % 6;
		return sample;
	}

	public void poll() {
		int sample = nextSample();
		// Bits down now but not on the last poll; state 0b01 followed by sample 0b11 gives rising
		// edges 0b10.
		risingEdges = sample & ~currentState;
		currentState = sample;
		framesSinceEdge++;

		if (risingEdges != 0) {
			// the same buttons pressed again within the window count as a double tap
			if (lastPressed != 0 && framesSinceEdge < doubleTapWindow && lastPressed == risingEdges) {
				doubleTapped = risingEdges;
				lastPressed = 0;
			}
			else {
				framesSinceEdge = 0;
				doubleTapped = 0;
				lastPressed = risingEdges;
			}
		}
		else if (doubleTapped != 0) {
			doubleTapped = 0;
		}
	}

	public boolean isDown(int bit) {
		return (currentState & bit) != 0;
	}

	public boolean anyPressed() {
		return risingEdges != 0;
	}

	public boolean isDoubleTapped(int bit) {
		return (doubleTapped & bit) != 0;
	}

	public boolean wasPressed(int bit) {
		// A bit of 0 asks whether nothing was newly pressed this poll.
		if (bit == 0 && risingEdges == 0) { return true; }
		return (risingEdges & bit) != 0;
	}

	public static int mapBit(int keyCode) {
		return mapper.map(keyCode);
	}

	public static void setMapper(ValueMapper mapper) {
		ButtonChannel.mapper = mapper;
	}

	public static void setDoubleTapWindow(int window) {
		ButtonChannel.doubleTapWindow = window;
	}
}
