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

/**
 * One projectile definition read from the effect file. Its sprites stay unset until updateSprite is
 * called.
 */
public class FrameData implements DataLoadable, Updatable {
   private FrameSequence[] sprites = new FrameSequence[3];
   private MotionPath subEffect;
   private ChildSpawner childA;
   private ChildSpawner childB;
   private ChildSpawner childC;
   private Effect[] startSprites;
   private Effect[] loopSprites;
   private Effect[] endSprites;
   private EffectManager owner;
   private short groupIndex;
   private short spriteIndex;
   private short spriteB;
   private short spriteC;
   private byte kind;
   private byte type;
   private byte blend;
   private byte priority;
   private int lifetime;
   private int duration;
   private int loopOffset;
   private short volume;
   private short soundId;
   private short angle;
   private short scaleX;
   private float scaleY;
   private float fadeTime;
   private short startTime;
   private short maskLow;
   private short maskHigh;
   private short extraValue;
   private int extraFlags;

   public FrameData(EffectManager owner) {
      this.owner = owner;
   }

   public void updateSprite(AnimationPlayer player) {
      player.reset();
   }

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      this.groupIndex = stream.readShort();
      this.spriteIndex = stream.readShort();
      this.spriteB = stream.readShort();
      this.kind = stream.readByte();
      this.type = stream.readByte();
      this.lifetime = stream.readInt();
      this.volume = stream.readShort();
      this.soundId = stream.readShort();
      // Type 6 stores a sub-effect reference in place of angle, scale and fade; whichever set is
      // skipped keeps its defaults.
      if (this.type == 6) {
         short groupIndex = stream.readShort();
         short subIndex = stream.readShort();
         // -1 in either index means no sub-effect.
         if (groupIndex != -1 && subIndex != -1) {
            this.subEffect = this.owner.getResources().getFrameDataTable(groupIndex)[subIndex];
         } else {
            this.subEffect = null;
         }
      } else {
         this.angle = stream.readShort();
         this.scaleX = stream.readShort();
         // Stored in thousandths; for example 1500 becomes 1.5. scaleX stays a raw short.
         this.scaleY = stream.readShort() / 1000.0F;
         this.fadeTime = stream.readShort() / 1000.0F;
      }

      this.startTime = stream.readShort();
      this.maskLow = stream.readShort();
      this.maskHigh = stream.readShort();
      this.spriteC = stream.readShort();
      this.blend = stream.readByte();
      this.duration = stream.readInt();
      this.loopOffset = stream.readInt();
      // A non-negative loop offset is made absolute; for example startTime 10 and offset 30 give
      // 40. Negative values are kept as read.
      if (this.loopOffset >= 0) {
         this.loopOffset += this.startTime;
      }

      this.priority = stream.readByte();
      if (stream.readBoolean()) {
         this.childA = new ChildSpawner(this.owner);
         this.childA.readFrom(stream);
      }

      if (stream.readBoolean()) {
         this.childB = new ChildSpawner(this.owner);
         this.childB.readFrom(stream);
      }

      // extraValue and extraFlags are present only with the third child spawner and stay 0
      // otherwise.
      if (stream.readBoolean()) {
         this.childC = new ChildSpawner(this.owner);
         this.childC.readFrom(stream);
         this.extraValue = stream.readShort();
         this.extraFlags = stream.readInt();
      }

      // The start, loop and end lists are read in that fixed order.
      this.startSprites = Effect.readAll(stream);
      this.loopSprites = Effect.readAll(stream);
      this.endSprites = Effect.readAll(stream);
   }

   public FrameSequence getSprite(int index) {
      return this.sprites[index];
   }

   /**
    * spriteIndex is zero-based while spriteB and spriteC are one-based.
    */
   public void updateSprite(AnimationTrack[] tracks) {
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
    * Returns null for an unset sprite slot.
    */
   public final ActionCommand getFrame(AnimationPlayer player, int index) {
      FrameSequence sequence = this.sprites[index];
      return sequence != null ? player.currentFrameOf(sequence) : null;
   }

   public MotionPath getSubEffect() {
      return this.subEffect;
   }

   public void releaseSprite(AnimationPlayer player, int index) {
      player.update(this.sprites[index], null);
   }

   /**
    * The index must name a bound sprite; for an unset slot getFrame returns null and the palette
    * lookup fails.
    */
   public void drawSpriteScaled(Canvas canvas, AnimationPlayer player, int index, int x, int y, float scale) {
      ActionCommand frame = this.getFrame(player, index);
      int palette = frame.getPaletteId();
      // The palette is set only for a valid frame, yet it is reset afterwards whenever palette is
      // not -1.
      if (frame.isValid() && palette != -1) {
         canvas.setPalette(palette);
      }

      player.drawSequenceScaled(canvas, this.sprites[index], x, y, false, 1.0F, 1.0F, scale, 0.0F, 0.0F);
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

      player.drawSequence(canvas, this.sprites[index], x, y, false, 1.0F, 1.0F);
      if (palette != -1) {
         canvas.setPalette(-1);
      }
   }

   /**
    * Only drops references; the child spawners and sub-effect are not disposed.
    */
   @Override
   public void dispose() {
      this.subEffect = null;
      this.sprites = null;
      this.childA = null;
      this.childB = null;
      this.childC = null;
      this.startSprites = null;
      this.loopSprites = null;
      this.endSprites = null;
   }

   public byte getKind() {
      return this.kind;
   }

   public byte getType() {
      return this.type;
   }

   public int getLifetime() {
      return this.lifetime;
   }

   public short getStartTime() {
      return this.startTime;
   }

   public short getExtraValue() {
      return this.extraValue;
   }

   public int getExtraFlags() {
      return this.extraFlags;
   }

   public short getVolume() {
      return this.volume;
   }

   public short getSoundId() {
      return this.soundId;
   }

   public short getAngle() {
      return this.angle;
   }

   public short getScaleX() {
      return this.scaleX;
   }

   public float getScaleY() {
      return this.scaleY;
   }

   public float getFadeTime() {
      return this.fadeTime;
   }

   /**
    * For example, maskLow 0x0001 and maskHigh 0x0008 give 0x00080001, so hasFlag(0x80000) is true.
    * The mask on the low half stops a negative short from sign-extending.
    */
   public boolean hasFlag(int flag) {
      // the two 16-bit halves form one 32-bit flag mask
      int bits = this.maskLow & 65535 | this.maskHigh << 16 & -65536;
      return (bits & flag) != 0;
   }

   public byte getBlend() {
      return this.blend;
   }

   public Effect[] getStartSprites() {
      return this.startSprites;
   }

   public Effect[] getLoopSprites() {
      return this.loopSprites;
   }

   public Effect[] getEndSprites() {
      return this.endSprites;
   }

   public int getDuration() {
      return this.duration;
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

   public int getLoopOffset() {
      return this.loopOffset;
   }

   public byte getPriority() {
      return this.priority;
   }
}
