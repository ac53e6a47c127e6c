/*
 * Script action that carries one page of dialog text with its styling, portrait and choice
 * settings. Execute hands the action itself to the scene 9 handler, which can read each setting
 * through the getters and flag tests, then switches to that scene and returns 1.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.TextPager;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

public class TextAction extends Action {
    private short flags, titleRecord;
    private int textColor;
    private byte fontSize, mode;
    private short dialogId, portraitActorId;
    private short portraitSequence;
    private String text;
    private short choiceTable;

    @Override
    public void load(DataInputStream dis) throws Exception {
        flags = dis.readShort();
        titleRecord = dis.readShort();
        textColor = dis.readInt();
        fontSize = dis.readByte();
        mode = dis.readByte();
        dialogId = dis.readShort();
        portraitActorId = dis.readShort();
        portraitSequence = dis.readShort();
        // The text reference is read between portraitSequence and choiceTable, but it is resolved
        // only after choiceTable is read. Only the resolved string is kept.
        int ref = dis.readInt();
        choiceTable = dis.readShort();
        // Resolving the text here means the lookup happens once per load rather than on every
        // execute.
        text = Platform.getInstance().getText(ref);
    }

    @Override
    public byte execute(ExecutionContext context) {
        ((TextPager) Platform.getInstance().getSceneHandler(9)).show(this);
        Platform.getInstance().switchToScene(9);
        return 1;
    }

    @Override
    public void release() {
        // Dropping the text after the base release makes getText return null until load runs
        // again.
        super.release();
        text = null;
    }

    /**
     * @return the titleRecord
     */
    public short getTitleRecord() {
        return titleRecord;
    }

    /**
     * @return the textColor
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * @return the fontSize
     */
    public byte getFontSize() {
        return fontSize;
    }

    /**
     * @return the mode
     */
    public byte getMode() {
        return mode;
    }

    /**
     * @return the dialogId
     */
    public short getDialogId() {
        return dialogId;
    }

    /**
     * @return the portraitActorId
     */
    public short getPortraitActorId() {
        return portraitActorId;
    }

    /**
     * @return the portraitSequence
     */
    public short getPortraitSequence() {
        return portraitSequence;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * The raw flags short has no getter; each of these three methods tests one single-bit mask (1,
     * 2 or 4) through EventOperations.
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

    public short getChoiceTable() {
        return choiceTable;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
