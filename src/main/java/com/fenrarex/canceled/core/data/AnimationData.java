/*
 * Holds a gauge definition read field by field from a stream and draws it either through an
 * animation track or as plain filled rectangles. The pack is opened on the first getResource call
 * and then kept, so getTrack and the draw methods share one loaded pack. Each track draw method
 * picks one of four sequence indices and clips it to a width proportional to value over max.
 * drawUnit skips the track and fills two rectangles from the unit's properties and position.
 */
package com.fenrarex.canceled.core.data;

import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.AnimationTrack;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A unit gauge (AnimatedUnit): a bar of width x height drawn offsetY above the unit, showing
 * properties[0] of properties[1]. With a track (resourceId = track index in the pack at path,
 * -1 none) it draws the track's sequences: background, eased value and current value (both cut
 * to their share of the width) and frame; without one, plain bars in backColor and barColor.
 * Type 0 is always drawn, type 1 only for loopLimit draws; duration is the number of steps the
 * eased value takes to follow a loss, frameDelay the draws between steps.
 */
public class AnimationData {
    private final byte type;
    private final String path;
    private final short resourceId;
    /**
     * The sequence ids in the order background, eased value, current value and frame; drawPart
     * selects one by part 0 to 3.
     */
    private final short[] sequences;
    private final short duration;
    private final short loopLimit;
    private final short frameDelay;
    private final short offsetY;
    private final short width;
    private final short height;
    private final int backColor;
    private final int barColor;
    /**
     * Null until getResource first opens it.
     */
    private AnimationPack pack;

    public AnimationData(DataInputStream in) throws IOException {
        type = in.readByte();
        path = in.readUTF();
        resourceId = in.readShort();
        sequences = new short[] {in.readShort(), in.readShort(), in.readShort(), in.readShort()};
        duration = in.readShort();
        loopLimit = in.readShort();
        frameDelay = in.readShort();
        offsetY = in.readShort();
        width = in.readShort();
        height = in.readShort();
        backColor = in.readInt();
        barColor = in.readInt();
    }

    public byte getType() {
        return type;
    }

    public short getResourceId() {
        return resourceId;
    }

    public AnimationPack getResource() {
        // The pack is cached even when loadTrack throws, so a failed track load is not retried on
        // later calls.
        if (pack == null) {
            pack = GameData.getInstance().openPack(path);
            try {
                pack.loadTrack(path, resourceId, true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pack;
    }

    public AnimationTrack getTrack() {
        // A resourceId of -1 returns before getResource runs, so no pack is opened. Otherwise
        // getResource has set pack before pack.getTracks() is read.
        if (resourceId == -1 || getResource().getTracks() == null) {
            return null;
        }
        return pack.getTracks()[resourceId];
    }

    public short getDuration() {
        return duration;
    }

    public short getLoopLimit() {
        return loopLimit;
    }

    public short getFrameDelay() {
        return frameDelay;
    }

    public short getOffsetY() {
        return offsetY;
    }

    private void drawPart(Canvas g, AnimationPlayer player, int part, int x, int y, int value, int max) {
        // Example: width 40, value 30 and max 120 give 40 * 30 / 120 = 10 pixels. value is clamped
        // to 0..max first, integer division rounds down, and max 0 or less shows the full width.
        int w = max > 0 ? width * Math.max(0, Math.min(value, max)) / max : width;
        // The clip box spans from x - width/2 for w pixels across and from y - height up to y, so
        // only that part of the track's drawing shows.
        g.setClip(x - width / 2, y - height, w, height);
        player.drawTrack(g, getTrack(), sequences[part], x, y, false, 1.0f, 1.0f);
        // Resetting the clip keeps later drawing from being cut to the gauge area.
        g.resetClip();
    }

    public void drawStatic(Canvas g, AnimationPlayer player, int x, int y) {
        // Value 1 of max 1 draws the background at full width.
        drawPart(g, player, 0, x, y, 1, 1);
    }

    public void drawAt(Canvas g, AnimationPlayer player, int x, int y, int value, int max) {
        drawPart(g, player, 1, x, y, value, max);
    }

    public void drawLoop(Canvas g, AnimationPlayer player, int x, int y, int value, int max) {
        drawPart(g, player, 2, x, y, value, max);
    }

    public void drawEnd(Canvas g, AnimationPlayer player, int x, int y) {
        // Value 1 of max 1 draws the frame at full width.
        drawPart(g, player, 3, x, y, 1, 1);
    }

    public void drawUnit(Canvas g, GameActor unit, int cameraX, int cameraY) {
        // The bar is centred on baseInfo[7] and raised by offsetY plus its own height above
        // baseInfo[8], both shifted into screen space by the camera.
        int x = unit.baseInfo[7] - cameraX - width / 2;
        int y = unit.baseInfo[8] - cameraY - offsetY - height;
        int max = unit.properties[1];
        g.setColor(backColor);
        g.fillRect(x, y, width, height);
        g.setColor(barColor);
        // Example: width 30, properties[0] 50 and properties[1] 200 fill 30 * 50 / 200 = 7 pixels
        // (7.5 rounded down). A max of 0 or less fills nothing here, unlike drawPart, which then
        // shows the full width.
        g.fillRect(x, y, max > 0 ? width * Math.max(0, Math.min(unit.properties[0], max)) / max : 0, height);
    }
}
