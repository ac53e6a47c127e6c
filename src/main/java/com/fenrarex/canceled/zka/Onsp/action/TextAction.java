package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.TextPager;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

/**
 * Script action that hands its loaded text settings to the scene 9 handler and switches to that
 * scene.
 */
public class TextAction extends Action {
    private short flags, level;
    private int duration;
    private byte priority, mode;
    private short width, height;
    private short columns;
    private String text;
    private short param;

    @Override
    public void load(DataInputStream dis) throws Exception {
        flags = dis.readShort();
        level = dis.readShort();
        duration = dis.readInt();
        priority = dis.readByte();
        mode = dis.readByte();
        width = dis.readShort();
        height = dis.readShort();
        columns = dis.readShort();
        // The text reference is read between columns and param, but it is resolved only after
        // param is read. Only the resolved string is kept.
        int ref = dis.readInt();
        param = dis.readShort();
        text = Platform.resetForLoad().getText(ref);
    }

    @Override
    public byte execute(ExecutionContext context) {
        ((TextPager) Platform.resetForLoad().getSceneHandler(9)).show(this);
        Platform.resetForLoad().switchToScene(9);
        // Returns 1 after handing control to scene 9.
        return 1;
    }

    @Override
    public void release() {
        super.release();
        text = null;
    }

    /**
     * @return the level
     */
    public short getLevel() {
        return level;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @return the priority
     */
    public byte getPriority() {
        return priority;
    }

    /**
     * @return the mode
     */
    public byte getMode() {
        return mode;
    }

    /**
     * @return the width
     */
    public short getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public short getHeight() {
        return height;
    }

    /**
     * @return the columns
     */
    public short getColumns() {
        return columns;
    }

    /**
     * @return the text
     */
    public String getText2() {
        return text;
    }

    /**
     * Each of these tests one flag bit: masks 1, 2 and 4.
     */
    public boolean hasFlagBit1() {
        return EventOperations.testBits(flags, 1);
    }

    public boolean hasFlagBit2() {
        return EventOperations.testBits(flags, 2);
    }

    public boolean hasFlagBit4() {
        return EventOperations.testBits(flags, 4);
    }

    public short getParam() {
        return param;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
