/*
 * Skill action that shows a localized tip text on an actor. It loads a target id, a text id,
 * alignment, position, size and offset. Attach resolves the target with findTarget. Execute looks
 * the text up through Platform, passes the target through owner.getReplaceActor, and adds the tip
 * to that actor or, for a passive unit, to each child of the owner.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import com.fenrarex.canceled.platform.Platform;
import java.io.DataInputStream;
import java.util.List;

public class TipsTextAction extends SkillAction {

    private short targetId;
    private int textId;
    private byte align;
    private byte vAlign;
    private int posX;
    private int posY;
    private short width;
    private short height;
    private short offsetX;
    private short offsetY;

    @Override
    public void load(DataInputStream in) throws Exception {
        targetId = in.readShort();

        textId = in.readInt();
        align = in.readByte();
        vAlign = in.readByte();

        posX = in.readInt();
        posY = in.readInt();
        width = in.readShort();
        height = in.readShort();

        offsetX = in.readShort();
        offsetY = in.readShort();
    }

    @Override
    public void attach(GameActor owner) {
        super.attach(owner);
        target = findTarget(owner, targetId);
    }

    @Override
    public int execute(GameActor owner) {
        prepare(owner);

        // With no target found in attach the tip goes to the owner; otherwise the target passes
        // through the owner's getReplaceActor before use.
        GameActor resolvedTarget = target == null ? owner : owner.getReplaceActor(target);
        String text = Platform.getInstance().getText(textId);

        // A passive unit target spreads the tip to all of the owner's children.
        if (resolvedTarget instanceof PassiveUnit) {
            List<GameActor> children = owner.getChildren();
            // Only the first getChildCount entries of the list are visited.
            int count = owner.getChildCount();

            for (int i = 0; i < count; i++) {
                addTipText(children.get(i), text);
            }
        } else {
            addTipText(resolvedTarget, text);
        }

        return 0;
    }

    /**
     * Every recipient gets the same layout values read in load.
     */
    private void addTipText(GameActor actor, String text) {
        actor.addTipsText(text, posX, posY, align, vAlign, width, height, offsetX, offsetY);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
