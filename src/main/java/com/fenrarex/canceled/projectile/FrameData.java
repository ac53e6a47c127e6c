/*
 * Holds one projectile definition from the effect data. readFrom consumes a fixed-order record:
 * sprite indices, kind, type, power, offsets, then either a motion path reference or speed,
 * direction and acceleration, then timing, a flag mask, hit data, layer, up to three optional
 * child spawners and three effect lists. bindSprites must run afterwards to turn the stored
 * indices into FrameSequence slots. getFrame, advanceSprite and the draw methods then work on
 * those slots through an AnimationPlayer supplied by the caller. The remaining fields are only
 * read back through getters.
 */
package com.fenrarex.canceled.projectile;

import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.canceled.animation.ActionCommand;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.AnimationTrack;
import com.fenrarex.canceled.animation.FrameSequence;
import com.fenrarex.canceled.zka.xkmg.effects.Effect;
import com.fenrarex.canceled.engine.util.MotionPath;
import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;

public class FrameData implements DataLoadable, Updatable {
   /**
    * Slot 0 is the main sprite, and slots 1 and 2 are optional. All three are null until
    * bindSprites, and unused slots stay null.
    */
   private FrameSequence[] sprites = new FrameSequence[3];
   private MotionPath motionPath;
   private ChildSpawner childA;
   private ChildSpawner childB;
   private ChildSpawner childC;
   private Effect[] hitEffects;
   private Effect[] dodgeEffects;
   private Effect[] blockEffects;
   private EffectManager owner;
   /**
    * Selects the AnimationTrack in bindSprites. spriteIndex is zero-based, while spriteB and
    * spriteC are one-based.
    */
   private short groupIndex;
   private short spriteIndex;
   private short spriteB;
   private short spriteC;
   private byte kind;
   private byte type;
   private byte hitProperty;
   private byte layer;
   private int power;
   private int hitValue;
   /**
    * After readFrom, a non-negative value is counted from time 0 rather than from startTime.
    */
   private int endFrame;
   private short offsetX;
   private short offsetY;
   private short speed;
   private short direction;
   private float accelX;
   private float accelY;
   private short startTime;
   /**
    * Lower and upper 16 bits of the flag mask tested by hasFlag.
    */
   private short maskLow;
   private short maskHigh;
   private short spawnInterval;
   private int spawnLimit;

   public FrameData(EffectManager owner) {
      this.owner = owner;
   }

   public void resetSprite(AnimationPlayer player) {
      player.reset();
   }

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // Every field is read in this exact order, so changing or skipping one read shifts all the
      // fields after it.
      this.groupIndex = stream.readShort();
      this.spriteIndex = stream.readShort();
      this.spriteB = stream.readShort();
      this.kind = stream.readByte();
      this.type = stream.readByte();
      this.power = stream.readInt();
      this.offsetX = stream.readShort();
      this.offsetY = stream.readShort();
      // Type 6 stores a motion path reference in place of speed, direction and acceleration;
      // whichever set is skipped keeps its defaults.
      if (this.type == 6) {
         // This local shadows the field. The groupIndex field read above is left unchanged.
         short groupIndex = stream.readShort();
         short subIndex = stream.readShort();
         // -1 in either index means no motion path.
         if (groupIndex != -1 && subIndex != -1) {
            // Looks up entry subIndex of table groupIndex in the attached EffectPlayer, which must
            // already be set on the owner.
            this.motionPath = this.owner.getResources().getFrameDataTable(groupIndex)[subIndex];
         } else {
            this.motionPath = null;
         }
      } else {
         this.speed = stream.readShort();
         this.direction = stream.readShort();
         // Stored in thousandths; for example 1500 becomes 1.5. direction stays a raw short.
         this.accelX = stream.readShort() / 1000.0F;
         this.accelY = stream.readShort() / 1000.0F;
      }

      this.startTime = stream.readShort();
      this.maskLow = stream.readShort();
      this.maskHigh = stream.readShort();
      this.spriteC = stream.readShort();
      this.hitProperty = stream.readByte();
      this.hitValue = stream.readInt();
      this.endFrame = stream.readInt();
      // A non-negative end frame is made absolute; for example startTime 10 and end frame 30
      // give 40. Negative values are kept as read.
      if (this.endFrame >= 0) {
         this.endFrame += this.startTime;
      }

      this.layer = stream.readByte();
      // Each child spawner is preceded by a presence flag. An absent spawner stays null.
      if (stream.readBoolean()) {
         this.childA = new ChildSpawner(this.owner);
         this.childA.readFrom(stream);
      }

      if (stream.readBoolean()) {
         this.childB = new ChildSpawner(this.owner);
         this.childB.readFrom(stream);
      }

      // spawnInterval and spawnLimit are present only with the third child spawner and stay 0
      // otherwise.
      if (stream.readBoolean()) {
         this.childC = new ChildSpawner(this.owner);
         this.childC.readFrom(stream);
         this.spawnInterval = stream.readShort();
         this.spawnLimit = stream.readInt();
      }

      // The hit, dodge and block lists are read in that fixed order.
      this.hitEffects = Effect.readAll(stream);
      // Each of these calls consumes its own list from the stream, so the three lists must follow
      // each other directly.
      this.dodgeEffects = Effect.readAll(stream);
      this.blockEffects = Effect.readAll(stream);
   }

   public FrameSequence getSprite(int index) {
      return this.sprites[index];
   }

   public void bindSprites(AnimationTrack[] tracks) {
      // The main sprite has no none value, so spriteIndex is always used directly. An out-of-range
      // track or sprite index throws. For example, spriteB 3 selects set[2].
      FrameSequence[] set = tracks[this.groupIndex].getChildren();
      this.sprites[0] = set[this.spriteIndex];
      // the optional second and third sprites are stored one-based; 0 means none
      if (this.spriteB != 0) {
         this.sprites[1] = set[this.spriteB - 1];
      }

      if (this.spriteC != 0) {
         this.sprites[2] = set[this.spriteC - 1];
      }
   }

   /**
    * Returns null for an empty slot. The draw methods use the result without a null check, so they
    * need a sprite in the requested slot.
    */
   public final ActionCommand getFrame(AnimationPlayer player, int index) {
      FrameSequence sequence = this.sprites[index];
      return sequence != null ? player.currentFrameOf(sequence) : null;
   }

   public MotionPath getMotionPath() {
      return this.motionPath;
   }

   public void advanceSprite(AnimationPlayer player, int index) {
      // Steps the player along the sprite in the given slot.
      player.update(this.sprites[index], null);
   }

   public void drawSpriteRotated(Canvas canvas, AnimationPlayer player, int index, int x, int y, float angle) {
      ActionCommand frame = this.getFrame(player, index);
      // The palette is applied only for a valid frame. It is reset to -1 after drawing whenever it
      // is not -1, even if it was never applied.
      int palette = frame.getPaletteId();
      if (frame.isValid() && palette != -1) {
         canvas.setPalette(palette);
      }

      // Draws with scale 1 on both axes and the given angle.
      player.drawSequenceScaled(canvas, this.sprites[index], x, y, false, 1.0F, 1.0F, angle, 0.0F, 0.0F);
      if (palette != -1) {
         canvas.setPalette(-1);
      }
   }

   public void drawSprite(Canvas canvas, AnimationPlayer player, int index, int x, int y) {
      ActionCommand frame = this.getFrame(player, index);
      int palette = frame.getPaletteId();
      if (frame.isValid() && palette != -1) {
         canvas.setPalette(palette);
      }

      // Same as drawSpriteRotated, but with no angle.
      player.drawSequence(canvas, this.sprites[index], x, y, false, 1.0F, 1.0F);
      if (palette != -1) {
         canvas.setPalette(-1);
      }
   }

   /**
    * Only drops references; the child spawners and motion path are not disposed.
    */
   @Override
   public void dispose() {
      this.motionPath = null;
      this.sprites = null;
      this.childA = null;
      this.childB = null;
      this.childC = null;
      this.hitEffects = null;
      this.dodgeEffects = null;
      this.blockEffects = null;
   }

   public byte getKind() {
      return this.kind;
   }

   public byte getType() {
      return this.type;
   }

   public int getPower() {
      return this.power;
   }

   public short getStartTime() {
      return this.startTime;
   }

   public short getSpawnInterval() {
      return this.spawnInterval;
   }

   public int getSpawnLimit() {
      return this.spawnLimit;
   }

   public short getOffsetX() {
      return this.offsetX;
   }

   public short getOffsetY() {
      return this.offsetY;
   }

   public short getSpeed() {
      return this.speed;
   }

   public short getDirection() {
      return this.direction;
   }

   public float getAccelX() {
      return this.accelX;
   }

   public float getAccelY() {
      return this.accelY;
   }

   public boolean hasFlag(int flag) {
      // the two 16-bit halves form one 32-bit flag mask
      int bits = this.maskLow & 65535 | this.maskHigh << 16 & -65536;
      return (bits & flag) != 0;
   }

   public byte getHitProperty() {
      return this.hitProperty;
   }

   public Effect[] getHitEffects() {
      return this.hitEffects;
   }

   public Effect[] getDodgeEffects() {
      return this.dodgeEffects;
   }

   public Effect[] getBlockEffects() {
      return this.blockEffects;
   }

   public int getHitValue() {
      return this.hitValue;
   }

   public ChildSpawner getChildA() {
      return this.childA;
   }

   public ChildSpawner getChildB() {
      return this.childB;
   }

   public ChildSpawner getChildC() {
      return this.childC;
   }

   public int getEndFrame() {
      return this.endFrame;
   }

   public byte getLayer() {
      return this.layer;
   }
}
