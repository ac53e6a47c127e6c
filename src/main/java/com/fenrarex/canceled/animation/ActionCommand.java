/*
 * Reads one animation frame from a pack stream and then answers queries about it: timing, sound,
 * flags, move-command parameters, attack data and collision boxes placed at a world position. read
 * must run before any getter, box query or draw, because parts and boxes are filled only there.
 * The box queries and getHitBox return shared scratch objects that each call overwrites, while
 * getBoundingRect allocates a new Rect. Facing 3 mirrors boxes horizontally around x, and every
 * other facing places them as stored.
 */
package com.fenrarex.canceled.animation;

import com.fenrarex.canceled.engine.animation.HitBox;
import com.fenrarex.canceled.sprite.SpritePart;
import com.fenrarex.canceled.zka.xkmg.unit.AttackData;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.SoundPlayer;

import java.io.DataInputStream;

/**
 * One frame of a sequence: the sprite parts drawn for it, how long it lasts, the sound and the
 * events it triggers, the move command it gives to movers, and its boxes.
 * <p>
 * Record: short id, short delay, short sound (-1 none), short palette (-1 none), byte flags
 * (1 active, 2 trigger), byte commandType, byte type, and when type is not 0 four shorts of
 * parameters, short offsetX, short offsetY, short scale in tenths; then short moveStep, int tint
 * (-1 none), int value, short x, y, width, height of the bounds, byte box mask with 4 shorts
 * (x, y, width, height, relative to the origin) for each set bit: 1 mouse, 2 attack area, 4 body,
 * 8 touch, 16 hurt, 32 hit box (followed by a byte type); when commandType is not 0 the attack
 * data: byte hitMode, short stunTime, short hitType, int statusFlags, short hurtState, guardState,
 * dodgeState, deathState, int hurtTint, byte hurtTintTime; last short n and n sprite parts.
 * The boxes are mirrored for facing 3.
 */
public class ActionCommand extends Frame implements AttackData {
    /**
     * These are indices into boxes and also bit positions in the box mask: bit 1 << BOX_BODY, for
     * example, marks the body box as present.
     */
    private static final int BOX_MOUSE = 0, BOX_AREA = 1, BOX_BODY = 2, BOX_TOUCH = 3, BOX_HURT = 4;
    /**
     * The sequence this frame belongs to, cleared by dispose.
     */
    private FrameSequence owner;
    private short id;
    private short delay;
    /**
     * -1 means no sound; trigger also skips any index outside the sounds array.
     */
    private short soundIndex = -1;
    private short paletteId = -1;
    /**
     * Bit 1 marks the frame as active, and bit 2 marks it as having a trigger.
     */
    private byte flags;
    private byte commandType;
    private byte type;
    /**
     * Read only when type is not 0, so otherwise they stay 0, like the offsets and scale below.
     */
    private short shakeType, shakeDistance, shakeRepeat, shakeFrames;
    private short offsetX, offsetY, scaleTenths;
    private short moveStep;
    private int tint = -1;
    private int value;
    private short boundX, boundY, boundWidth, boundHeight;
    /**
     * One entry per box kind, each {x, y, width, height} relative to the origin, or null when its
     * mask bit was clear.
     */
    private short[][] boxes = new short[5][];
    /**
     * Present only when mask bit 32 is set. placedHitBox is created alongside it as the reusable
     * result of getHitBox.
     */
    private HitBox hitBox;
    private byte hitMode;
    /**
     * When commandType is 0, read skips the attack block, so these fields stay 0 and hurtTint
     * stays -1.
     */
    private short stunTime, hitType, hurtState, guardState, dodgeState, deathState;
    private int statusFlags;
    private int hurtTint = -1;
    private byte hurtTintTime;
    private SpritePart[] parts;
    /**
     * The scratch rectangle returned by every box query. A caller that needs to keep one result
     * must copy it before the next query.
     */
    private Rect placed = new Rect();
    private HitBox placedHitBox;

    public ActionCommand(FrameSequence owner) {
        this.owner = owner;
    }

    public ActionCommand read(DataInputStream in, AnimationPack pack) throws Exception {
        // The pack is bound before any field is read.
        setPack(pack);
        id = in.readShort();
        delay = in.readShort();
        soundIndex = in.readShort();
        paletteId = in.readShort();
        flags = in.readByte();
        commandType = in.readByte();
        type = in.readByte();
        // The seven optional shorts are in the stream only for a non-zero type, so reading them
        // otherwise would misalign every later field.
        if (type != 0) {
            shakeType = in.readShort();
            shakeDistance = in.readShort();
            shakeRepeat = in.readShort();
            shakeFrames = in.readShort();
            offsetX = in.readShort();
            offsetY = in.readShort();
            scaleTenths = in.readShort();
        }
        moveStep = in.readShort();
        tint = in.readInt();
        value = in.readInt();
        boundX = in.readShort();
        boundY = in.readShort();
        boundWidth = in.readShort();
        boundHeight = in.readShort();
        byte mask = in.readByte();
        // Bits 1, 2, 4, 8 and 16 are tested in index order, so the boxes must appear in the stream
        // in that order. Example: mask 20 reads the body box and then the hurt box.
        for (int i = 0; i < boxes.length; i++) {
            if ((mask & (1 << i)) != 0) {
                boxes[i] = new short[] {in.readShort(), in.readShort(), in.readShort(), in.readShort()};
            }
        }
        // Bit 32 lies beyond the loop's last bit, 1 << 4, and its box carries a fifth value, the
        // type byte, after the four shorts.
        if ((mask & 32) != 0) {
            hitBox = new HitBox(in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readByte());
            placedHitBox = new HitBox(0, 0, 0, 0, 0);
        }
        // The attack block is governed by commandType, not by type.
        if (commandType != 0) {
            hitMode = in.readByte();
            stunTime = in.readShort();
            hitType = in.readShort();
            statusFlags = in.readInt();
            hurtState = in.readShort();
            guardState = in.readShort();
            dodgeState = in.readShort();
            deathState = in.readShort();
            hurtTint = in.readInt();
            hurtTintTime = in.readByte();
        }
        // The part count comes last. A count of 0 gives an empty array, so the draw loops do
        // nothing.
        parts = new SpritePart[in.readShort()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = SpritePart.read(in);
        }
        return this;
    }

    @Override
    public void dispose() {
        parts = null;
        boxes = null;
        owner = null;
        setPack(null);
    }

    public FrameSequence getOwner() {
        return owner;
    }

    public short getId() {
        return id;
    }

    public short getDelay() {
        return delay;
    }

    public short getSoundIndex() {
        return soundIndex;
    }

    /**
     * Widening from short keeps -1 meaning no palette.
     */
    public int getPaletteId() {
        return paletteId;
    }

    public boolean isActive() {
        return (flags & 1) != 0;
    }

    public boolean isValid() {
        // The same test as isActive, bit 1 of flags.
        return isActive();
    }

    public boolean hasTrigger() {
        return (flags & 2) != 0;
    }

    /** Starts the frame's sound unless it is already playing. */
    public void trigger(SoundPlayer[] sounds) {
        // The three checks guard the array access: a -1 index, a missing array or an index past
        // its end plays nothing.
        if (soundIndex >= 0 && sounds != null && soundIndex < sounds.length) {
            SoundPlayer s = sounds[soundIndex];
            // A sound that is already playing is left running rather than started again.
            if (s != null && !s.isPlaying()) {
                s.start();
            }
        }
    }

    /** A frame with a move command is handed to the mover (ActionHandler). */
    public boolean hasCommand() {
        // This is judged by type, not commandType, so a frame can carry attack data without a move
        // command, and the reverse.
        return type != 0;
    }

    public byte getCommandType() {
        return commandType;
    }

    public byte getType() {
        return type;
    }

    public short getShakeType() {
        return shakeType;
    }

    public short getShakeDistance() {
        return shakeDistance;
    }

    public short getShakeRepeat() {
        return shakeRepeat;
    }

    public short getShakeFrames() {
        return shakeFrames;
    }

    public short getOffsetX() {
        return offsetX;
    }

    public short getOffsetY() {
        return offsetY;
    }

    public short getScaleTenths() {
        return scaleTenths;
    }

    public short getMoveStep() {
        return moveStep;
    }

    public int getTint() {
        return tint;
    }

    public int getValue() {
        return value;
    }

    public short getBoundX() {
        return boundX;
    }

    public short getBoundY() {
        return boundY;
    }

    public short getBoundWidth() {
        return boundWidth;
    }

    public short getBoundHeight() {
        return boundHeight;
    }

    /** 0: the frame hits nothing. */
    public byte getHitMode() {
        return hitMode;
    }

    public short getStunTime() {
        return stunTime;
    }

    public short getHitType() {
        return hitType;
    }

    public int getStatusFlags() {
        return statusFlags;
    }

    public short getHurtState() {
        return hurtState;
    }

    public short getGuardState() {
        return guardState;
    }

    public short getDodgeState() {
        return dodgeState;
    }

    public short getDeathState() {
        return deathState;
    }

    public int getHurtTint() {
        return hurtTint;
    }

    public byte getHurtTintTime() {
        return hurtTintTime;
    }

    public SpritePart[] getParts() {
        return parts;
    }

    /** Places a box given relative to the origin at x, y; facing 3 mirrors it. Reused per call. */
    private Rect place(Rect r, int bx, int by, int bw, int bh, short x, short y, short dir) {
        // Mirroring uses the box's far edge. Example: bx 4 and bw 10 at x 100 give r.x 104
        // normally, and 100 - 14 = 86 for facing 3, so the box spans 86..96, the reflection of
        // 104..114 around 100.
        r.x = dir == 3 ? x - (bx + bw) : x + bx;
        r.y = y + by;
        r.width = bw;
        r.height = bh;
        return r;
    }

    private Rect box(int kind, short x, short y, short dir) {
        short[] b = boxes[kind];
        // A missing box yields a zero-size rectangle at (x, y) for either facing, still held in
        // the shared scratch Rect.
        return b == null ? place(placed, 0, 0, 0, 0, x, y, dir) : place(placed, b[0], b[1], b[2], b[3], x, y, dir);
    }

    public Rect getMouseRect(short x, short y, short dir) {
        return box(BOX_MOUSE, x, y, dir);
    }

    public Rect getAttackArea(short x, short y, short dir) {
        return box(BOX_AREA, x, y, dir);
    }

    public Rect getBodyRect(short x, short y, short dir) {
        return box(BOX_BODY, x, y, dir);
    }

    public Rect getTouchRect(short x, short y, short dir) {
        return box(BOX_TOUCH, x, y, dir);
    }

    public Rect getHurtRect(short x, short y, short dir) {
        return box(BOX_HURT, x, y, dir);
    }

    /** The frame bounds placed at x, y (a fresh Rect, so two can be compared). */
    public Rect getBoundingRect(short x, short y, short dir) {
        // The bounds are mirrored for facing 3 in the same way as the boxes.
        return place(new Rect(), boundX, boundY, boundWidth, boundHeight, x, y, dir);
    }

    public Rect getRect(short x, short y, short dir) {
        return getBoundingRect(x, y, dir);
    }

    /** An empty box of type 0 when the frame has none. Reused per call. */
    public HitBox getHitBox(short x, short y, short dir) {
        if (hitBox == null) {
            // Without a hit box, a new HitBox is allocated on each call instead of reusing
            // placedHitBox.
            return new HitBox(x, y, 0, 0, 0);
        }
        // place runs after the copy and overwrites x, y, width and height with the placed values,
        // so the position comes from place while other copied fields are kept.
        hitBox.copyHitBoxTo(placedHitBox);
        place(placedHitBox, hitBox.x, hitBox.y, hitBox.width, hitBox.height, x, y, dir);
        return placedHitBox;
    }

    public void draw(Canvas g, int x, int y, boolean flip, float scaleX, float scaleY) {
        // Drawing goes straight to drawDirect, with the parts drawn in the order they were read.
        drawDirect(g, x, y, flip, scaleX, scaleY);
    }

    public void drawDirect(Canvas g, int x, int y, boolean flip, float scaleX, float scaleY) {
        for (int i = 0; i < parts.length; i++) {
            parts[i].draw(g, x, y, flip, scaleX, scaleY);
        }
    }

    public void drawScaled(Canvas g, int x, int y, boolean flip, float scaleX, float scaleY, float angle, float pivotX, float pivotY) {
        // The same loop as drawDirect, also passing the rotation angle and the pivot to each part.
        for (int i = 0; i < parts.length; i++) {
            parts[i].draw(g, x, y, flip, scaleX, scaleY, angle, pivotX, pivotY);
        }
    }
}
