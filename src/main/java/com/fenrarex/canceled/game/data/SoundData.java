/*
 * Holds one immutable int, set only by the constructor.
 */
package com.fenrarex.canceled.game.data;

/**
 * A sound of the game data: the id of the sound resource it plays.
 */
public class SoundData {
    private final int value;

    public SoundData(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
