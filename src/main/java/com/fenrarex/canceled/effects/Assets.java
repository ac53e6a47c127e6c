/*
 * A holder of static methods only, with a private constructor. Each method forwards to the
 * Platform singleton, except loadSound, which builds a path through ResourceLoader and wraps it in
 * a new SoundHandle. Nothing is cached: every call asks Platform again, so the results follow the
 * current scene.
 */
package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.game.data.NamedEntry;
import com.fenrarex.canceled.map.GameWorld;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.transfer.audio.SoundHandle;
import com.fenrarex.transfer.platform.ResourceLoader;

/**
 * Shortcuts of the script actions to the engine's resources: the scene addin, whose animation
 * pack the actors are drawn from, the actors of the scene by id, the named tables of the game
 * data, and sounds by id (the file res/sound/<id>).
 */
public final class Assets {
    private Assets() {
    }

    public static GameWorld getResources() {
        return Platform.getInstance().getSceneAddin();
    }

    /** The actor with that id in the current scene, or null. */
    public static GameActor getActor(short id) {
        // Platform returns a general object, which is cast here. A non-actor object with that id
        // would make the cast throw.
        return (GameActor) Platform.getInstance().getActor(id);
    }

    public static NamedEntry[] getTables() {
        return Platform.getInstance().getGameDataAddin().getTables();
    }

    /** A new handle on sound id, playing loops times per start (-1: until stopped). */
    public static SoundHandle loadSound(short id, int loops) {
        // Two folder segments are appended in order and the numeric id comes last, so the id ends
        // the path string.
        StringBuilder sb = ResourceLoader.appendFolder(new StringBuilder(), (byte) 6);
        SoundHandle sound = new SoundHandle(ResourceLoader.appendFolder(sb, (byte) 10).append(id).toString());
        // Each call creates its own handle, so two calls for the same id give two independent
        // objects, each with its own loop count.
        sound.setLoopCount(loops);
        return sound;
    }
}
