/*
 * Checks ButtonPoller's static key state: bindKey and unbindKey record a key going down or up, and
 * pollAll turns what was recorded into the state read by isDown, wasPressed, isDoubleTapped and
 * checkCondition. Because that state is static and shared by every test, setUp rebuilds it first.
 * BitMaskMapper turns key codes into channel bits: RIGHT is bit 8, as the last assertion shows,
 * and the tests read UP, DOWN, LEFT and ENTER as bits 1, 2, 4 and 65536.
 */
package com.fenrarex.canceled.input;

import com.fenrarex.canceled.president.BitMaskMapper;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The key rules under GameEngine.keyPressed/keyReleased: four channels, polls, edges, double taps. */
public class ButtonPollerTest {
    private static final int RIGHT = 22, LEFT = 21, UP = 19, DOWN = 20, ENTER = 66;

    @Before
    public void setUp() {
        // init comes before the mapper and the window are set, so each test starts with no held
        // keys, whatever the test before it left.
        ButtonPoller.init();
        ButtonChannel.setMapper(new BitMaskMapper());
        // The double-tap window is 16 polls; the late-press case below waits 20 polls to fall
        // outside it.
        ButtonChannel.setDoubleTapWindow(16);
    }

    @Test
    public void aHeldKeyIsDownFromTheNextPollAndPressedOnlyOnce() {
        ButtonPoller.bindKey(RIGHT);
        assertFalse(ButtonPoller.isDown(8));
        ButtonPoller.pollAll();
        assertTrue(ButtonPoller.isDown(8));
        assertTrue(ButtonPoller.wasPressed(8));
        // The test reads condition 2 on slot 3 as RIGHT being held, and condition 1 on the same
        // slot (further down) as RIGHT being double-tapped.
        assertTrue("slot 3 held", ButtonPoller.checkCondition((byte) 3, (byte) 2, true));
        ButtonPoller.pollAll();
        assertTrue(ButtonPoller.isDown(8));
        assertFalse(ButtonPoller.wasPressed(8));
        // LEFT was never bound, so its release must not clear a channel that RIGHT holds.
        ButtonPoller.unbindKey(LEFT);
        ButtonPoller.pollAll();
        assertTrue("another key's release leaves it down", ButtonPoller.isDown(8));
        ButtonPoller.unbindKey(RIGHT);
        ButtonPoller.pollAll();
        assertFalse(ButtonPoller.isDown(8));
        assertTrue("slot 3 not held", ButtonPoller.checkCondition((byte) 3, (byte) 2, false));
    }

    @Test
    public void aTapBetweenTwoPollsIsSeenAndFourKeysAreHeldAtMost() {
        ButtonPoller.bindKey(ENTER);
        // The press and the release both come before any poll, yet the next poll must still report
        // the press.
        ButtonPoller.unbindKey(ENTER);
        ButtonPoller.pollAll();
        assertTrue("the tap is seen", ButtonPoller.wasPressed(65536));
        ButtonPoller.pollAll();
        assertFalse(ButtonPoller.isDown(65536));
        // Five keys go down, but there are only four channels: the first four take them and ENTER
        // gets none.
        for (int key : new int[] {UP, DOWN, LEFT, RIGHT, ENTER}) ButtonPoller.bindKey(key);
        ButtonPoller.pollAll();
        assertTrue(ButtonPoller.isDown(1) && ButtonPoller.isDown(2) && ButtonPoller.isDown(4) && ButtonPoller.isDown(8));
        assertFalse("a fifth key is dropped", ButtonPoller.isDown(65536));
        // resetAll only takes effect at the next poll, which then shows nothing held.
        ButtonPoller.resetAll();
        ButtonPoller.pollAll();
        assertFalse(ButtonPoller.isDown(1));
    }

    @Test
    public void aSecondPressWithinTheWindowIsADoubleTapForOnePoll() {
        ButtonPoller.bindKey(RIGHT);
        ButtonPoller.pollAll();
        ButtonPoller.unbindKey(RIGHT);
        ButtonPoller.pollAll();
        assertFalse(ButtonPoller.isDoubleTapped(8));
        ButtonPoller.bindKey(RIGHT);
        ButtonPoller.pollAll();
        assertTrue(ButtonPoller.isDoubleTapped(8));
        assertTrue(ButtonPoller.checkCondition((byte) 3, (byte) 1, true));
        ButtonPoller.pollAll();
        assertFalse("one poll only", ButtonPoller.isDoubleTapped(8));
        // Here the window is counted from this press, which is the second in a row; the 20 polls
        // that follow run past the 16-poll window, so the next press starts over.
        ButtonPoller.unbindKey(RIGHT);
        ButtonPoller.bindKey(RIGHT);
        ButtonPoller.unbindKey(RIGHT);
        for (int i = 0; i < 20; i++) ButtonPoller.pollAll();
        ButtonPoller.bindKey(RIGHT);
        ButtonPoller.pollAll();
        assertFalse("too late", ButtonPoller.isDoubleTapped(8));
        assertEquals(8, ButtonChannel.mapBit(RIGHT));
    }
}
