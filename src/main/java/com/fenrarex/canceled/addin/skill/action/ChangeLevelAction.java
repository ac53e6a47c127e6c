/*
 * Switches the game to a stored scene and hero position through the platform singleton; the acting
 * actor plays no part.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short scene, short x, short y, byte direction. Loads that scene (level map) with the hero
 * at (x, y) facing direction, as GameEngine.switchGameLoad does.
 */
public class ChangeLevelAction extends SkillAction {

    private short scene;
    private short x;
    private short y;
    private byte direction;

    @Override
    public void load(DataInputStream in) throws Exception {
        // The fields are read in record order, big-endian as DataInputStream reads them, 7 bytes
        // in all.
        scene = in.readShort();
        x = in.readShort();
        y = in.readShort();
        direction = in.readByte();
    }

    @Override
    public int run(GameActor actor) {
        // Always returns 0.
        Platform.getInstance().switchGameLoad(scene, x, y, direction);
        return 0;
    }
}
