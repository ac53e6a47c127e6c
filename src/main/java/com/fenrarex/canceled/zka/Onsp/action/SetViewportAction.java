/*
 * Script action that loads an optional rectangle and, on execute, sets it as the view area of the
 * context actor's stage, passing null when the record held none; release drops the rectangle.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.core.geom.shape.Rect;

/**
 * 設置地圖區域（無區域時清除）
 */
public class SetViewportAction extends Action {
    /**
     * False leaves area null, and execute then clears the stage's view by passing null.
     */
    private boolean hasArea;
    private Rect area;

    @Override
    public void load(DataInputStream dis) throws Exception {
        // The four shorts are present only when hasArea is true; otherwise the record is one byte
        // and area stays null.
        hasArea = dis.readBoolean();
        if (hasArea) {
            // A new Rect each load, so reloading never changes a rectangle already given to
            // setView by an earlier execute.
            area = new Rect();
            area.x = dis.readShort();
            area.y = dis.readShort();
            area.width = dis.readShort();
            area.height = dis.readShort();
        }
    }

    @Override
    public byte execute(ExecutionContext gc) {
        // gc must be a GameActor; only its stage is used.
        GameActor actor = (GameActor) gc;
        LevelMap map = actor.getStage();
        // After release, area is null even if hasArea is still true, so an execute then passes
        // null either way.
        map.setView(hasArea ? area : null);
        return 0;
    }

    @Override
    public void release() {
        super.release();
        // Done after the base release; the action has no area again until load runs.
        area = null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
