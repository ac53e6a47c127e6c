/*
 * Loads a table of effect groups from a resource and plays them as pooled Projectile objects. load
 * reads nested ActionSet, FrameSet and FrameData records into frameGroups. playGroup selects a
 * FrameSet, playFrame resolves the start position, and playSprites initializes one projectile per
 * FrameData entry from the shared effects pool. process updates and renderAll draws the active
 * projectiles, and the stop methods deactivate them by owner and phase. A pool entry is reused
 * once its getActorLayer returns false.
 */
package com.fenrarex.canceled.projectile;

import com.fenrarex.base.host.Host;
import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.animation.ActionCommand;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.game.fx.EffectPlayer;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class EffectManager extends Addin {
   /**
    * Indexed by groupIndex in playGroup. It is null before load and after dispose.
    */
   private ActionSet[] frameGroups;
   private AnimationPack pack;
   private EffectPlayer resources;
   /**
    * Shared pool of projectiles. Entries are only appended by getEffect and only removed by reset
    * and dispose, so indices stay stable between those calls.
    */
   private ArrayList<Projectile> effects = new ArrayList<>();

   public int playGroup(
      int groupIndex,
      int frameIndex,
      int x,
      int y,
      GameActor actor,
      GameActor target,
      byte type,
      short scale,
      short rotation,
      boolean directionFromRight,
      boolean damageFriendly,
      boolean damageEnemy,
      boolean startVisible,
      boolean willCharge,
      boolean ensureBackground,
      boolean usableWhenForbidden,
      boolean includeDarkness,
      boolean withDustAtEnd,
      boolean withPhysics,
      boolean screenRelative,
      boolean ceilingRelative,
      boolean fixedSpeed,
      boolean continuousHit,
      boolean deathResistance,
      boolean useEffect,
      int priority,
      PropertyTable table,
      short time,
      boolean doubleMode
   ) {
      // An out-of-range groupIndex or frameIndex throws here. Every other argument is passed
      // through unchanged.
      return this.playFrame(
         this.frameGroups[groupIndex].getFrame(frameIndex),
         x,
         y,
         actor,
         target,
         type,
         scale,
         rotation,
         directionFromRight,
         damageFriendly,
         damageEnemy,
         startVisible,
         willCharge,
         ensureBackground,
         usableWhenForbidden,
         includeDarkness,
         withDustAtEnd,
         withPhysics,
         screenRelative,
         ceilingRelative,
         fixedSpeed,
         continuousHit,
         deathResistance,
         useEffect,
         priority,
         table,
         time,
         doubleMode
      );
   }

   /**
    * Returns the number of projectiles started, or 0 when nothing was played or when
    * deathResistance is set.
    */
   public int playFrame(
      FrameSet frameSet,
      int x,
      int y,
      GameActor actor,
      GameActor target,
      byte type,
      short scale,
      short rotation,
      boolean directionFromRight,
      boolean damageFriendly,
      boolean damageEnemy,
      boolean startVisible,
      boolean willCharge,
      boolean ensureBackground,
      boolean usableWhenForbidden,
      boolean includeDarkness,
      boolean withDustAtEnd,
      boolean withPhysics,
      boolean screenRelative,
      boolean ceilingRelative,
      boolean fixedSpeed,
      boolean continuousHit,
      boolean deathResistance,
      boolean useEffect,
      int priority,
      PropertyTable table,
      short time,
      boolean doubleMode
   ) {
      // With deathResistance the projectiles are still started, but the result is 0. The offsets
      // are Short.MIN_VALUE and followOwner is false.
      if (deathResistance) {
         // place at the given coordinates as they are, without actor-relative offsets
         this.playSprites(
            frameSet,
            actor,
            target,
            false,
            Short.MIN_VALUE,
            Short.MIN_VALUE,
            x,
            y,
            type,
            scale,
            rotation,
            directionFromRight,
            damageFriendly,
            damageEnemy,
            startVisible,
            willCharge,
            ensureBackground,
            usableWhenForbidden,
            includeDarkness,
            withDustAtEnd,
            withPhysics,
            screenRelative,
            ceilingRelative,
            fixedSpeed,
            continuousHit,
            useEffect,
            priority,
            table,
            time,
            doubleMode
         );
         return 0;
      } else {
         boolean fromActor;
         short posX;
         short posY;
         short offsetX;
         short offsetY;
         // Integer.MIN_VALUE for either coordinate means: center on the actor's current frame bounds
         if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
            // Without a valid current command, or with empty bounds, nothing is played and 0 is
            // returned.
            ActionCommand parent = actor.getCurrentCommand(true);
            if (parent == null || !parent.isValid()) {
               return 0;
            }

            Rect bounds = actor.getBounds(parent);
            if (bounds.isEmpty()) {
               return 0;
            }

            // The center is found by halving with a shift. For example, bounds x 100 and width 41
            // give 100 + 20 = 120. The cast to short wraps values outside the short range.
            posX = (short)(bounds.x + (bounds.width >> 1));
            posY = (short)(bounds.y + (bounds.height >> 1));
            offsetX = 0;
            offsetY = 0;
            fromActor = false;
         } else {
            // Here x and y are offsets from the actor. For example, an actor at 200 with x 16
            // starts at 216, the raw 16 is kept as the offset, and followOwner is true.
            posX = (short)(actor.getX() + x);
            posY = (short)(actor.getY() + y);
            offsetX = (short)x;
            offsetY = (short)y;
            fromActor = true;
         }

         return this.playSprites(
            frameSet,
            actor,
            target,
            fromActor,
            offsetX,
            offsetY,
            posX,
            posY,
            type,
            scale,
            rotation,
            directionFromRight,
            damageFriendly,
            damageEnemy,
            startVisible,
            willCharge,
            ensureBackground,
            usableWhenForbidden,
            includeDarkness,
            withDustAtEnd,
            withPhysics,
            screenRelative,
            ceilingRelative,
            fixedSpeed,
            continuousHit,
            useEffect,
            priority,
            table,
            time,
            doubleMode
         );
      }
   }

   private int playSprites(
      FrameSet frameSet,
      GameActor actor,
      GameActor target,
      boolean followOwner,
      short offsetX,
      short offsetY,
      int x,
      int y,
      byte type,
      short scale,
      short rotation,
      boolean directionFromRight,
      boolean damageFriendly,
      boolean damageEnemy,
      boolean startVisible,
      boolean willCharge,
      boolean ensureBackground,
      boolean usableWhenForbidden,
      boolean includeDarkness,
      boolean withDustAtEnd,
      boolean withPhysics,
      boolean screenRelative,
      boolean ceilingRelative,
      boolean fixedSpeed,
      boolean continuousHit,
      boolean useEffect,
      int priority,
      PropertyTable table,
      short time,
      boolean doubleMode
   ) {
      // One projectile is initialized per entry, and the entry count is returned. An empty frame
      // set starts nothing and returns 0.
      FrameData[] entries = frameSet.getFrames();

      for (int i = 0; i < entries.length; i++) {
         // The entry index is the pool search start. Entry i therefore always lands in a slot at
         // index i or higher, because after entry i the pool holds at least i + 1 items.
         Projectile effect = this.getEffect(i);
         effect.init(
            followOwner,
            offsetX,
            offsetY,
            (short)x,
            (short)y,
            entries[i],
            actor,
            target,
            type,
            scale,
            rotation,
            directionFromRight,
            damageFriendly,
            damageEnemy,
            startVisible,
            willCharge,
            ensureBackground,
            usableWhenForbidden,
            includeDarkness,
            withDustAtEnd,
            withPhysics,
            screenRelative,
            ceilingRelative,
            fixedSpeed,
            continuousHit,
            useEffect,
            priority,
            table,
            time,
            doubleMode
         );
      }

      return entries.length;
   }

   /**
    * Returns the first free projectile at or after index. When none is free it appends a new one,
    * built with whatever pack is attached at that moment.
    */
   public Projectile getEffect(int index) {
      Projectile effect = this.findInactive(index);
      if (effect == null) {
         effect = new Projectile(this, this.pack);
         this.effects.add(effect);
      }

      return effect;
   }

   /**
    * Mode 0 stops effects whose isBeforeStart is true, mode 1 stops the others, and mode 2
    * stops both. Other modes do nothing, and a null parent matches every owner.
    */
   public void stopEffects(GameActor parent, byte mode) {
      switch (mode) {
         case 0:
            this.stopPending(parent);
            break;
         case 1:
            this.stopStarted(parent);
            break;
         case 2:
            this.stopAllFor(parent);
      }
   }

   private void stopPending(GameActor parent) {
      // The size is read once, so projectiles added to the pool during the loop are not visited.
      for (int i = 0, size = this.effects.size(); i < size; i++) {
         Projectile effect = this.effects.get(i);
         // Only active projectiles are considered. A null parent matches every owner.
         if ((effect.getOwner() == parent || parent == null) && effect.getActorLayer() && effect.isBeforeStart()) {
            effect.setActive(false);
         }
      }
   }

   private void stopStarted(GameActor parent) {
      for (int i = 0, size = this.effects.size(); i < size; i++) {
         Projectile effect = this.effects.get(i);
         if ((effect.getOwner() == parent || parent == null) && effect.getActorLayer() && !effect.isBeforeStart()) {
            effect.setActive(false);
         }
      }
   }

   private void stopAllFor(GameActor parent) {
      for (int i = 0, size = this.effects.size(); i < size; i++) {
         Projectile effect = this.effects.get(i);
         if ((effect.getOwner() == parent || parent == null) && effect.getActorLayer()) {
            effect.setActive(false);
         }
      }
   }

   /**
    * Matches every owner, which is the same as stopEffects with a null parent and mode 2.
    */
   public void stopAll() {
      for (int i = 0, size = this.effects.size(); i < size; i++) {
         Projectile effect = this.effects.get(i);
         if (effect.getActorLayer()) {
            effect.setActive(false);
         }
      }
   }

   /**
    * The scan runs from start to the end of the pool, looking for a projectile whose getActorLayer
    * is false. It returns null when start is at or past the pool size.
    */
   private Projectile findInactive(int start) {
      for (int i = start; i < this.effects.size(); i++) {
         Projectile effect = this.effects.get(i);
         if (!effect.getActorLayer()) {
            return effect;
         }
      }

      return null;
   }

   /**
    * Returns the pool list itself, so changes made by callers affect the pool directly.
    */
   public ArrayList<Projectile> getEffects() {
      return this.effects;
   }

   /**
    * An EffectPlayer must be attached before this runs. FrameData records of type 6 that name a
    * motion path call getResources while they are being read.
    */
   @Override
   public void load(GameEngine engine) {
      String file = ResourceLoader.buildPath(new StringBuilder()).toString();

      try (InputStream input = ResourceLoader.open(file)) {
         DataInputStream data = new DataInputStream(input);
         // Layout: a 32-bit group count, then each ActionSet in turn, each nesting its FrameSets
         // and their FrameData records.
         int count = data.readInt();
         this.frameGroups = new ActionSet[count];

         for (int i = 0; i < count; i++) {
            this.frameGroups[i] = new ActionSet(this);
            this.frameGroups[i].readFrom(data);
         }
      } catch (Exception e) {
         // Read errors are only printed. frameGroups may then stay null or be partly filled.
         e.printStackTrace();
      }

      // Registration happens whether or not loading succeeded.
      super.register(this);
   }

   @Override
   public void dispose() {
      // A failed load leaves the array null, or its later entries null.
      for (int i = 0; this.frameGroups != null && i < this.frameGroups.length; i++) {
         if (this.frameGroups[i] != null) {
            this.frameGroups[i].dispose();
         }
         this.frameGroups[i] = null;
      }

      this.frameGroups = null;

      // Each projectile is reset before the pool is dropped. Because effects is null afterwards,
      // the pool methods cannot be used after dispose.
      for (int i = 0; i < this.effects.size(); i++) {
         this.effects.get(i).reset();
      }

      this.effects.clear();
      this.effects = null;
   }

   /**
    * Unlike dispose, this keeps frameGroups and an empty pool, so effects can still be played
    * afterwards.
    */
   public void reset() {
      for (int i = 0; i < this.effects.size(); i++) {
         Projectile effect = this.effects.get(i);
         effect.reset();
      }

      this.effects.clear();
   }

   @Override
   public void attach(Host host, Object obj) {
      // Objects of other types are ignored. A later object of the same type replaces the earlier
      // one.
      if (obj instanceof AnimationPack) {
         this.pack = (AnimationPack)obj;
      } else if (obj instanceof EffectPlayer) {
         this.resources = (EffectPlayer)obj;
      }
   }

   public EffectPlayer getResources() {
      return this.resources;
   }

   /**
    * The size is read once before the loop. Only active projectiles that pass the overlap test
    * against the left, top, width and height area are drawn, with offsetX and offsetY passed on to
    * draw.
    */
   public void renderAll(Canvas canvas, int offsetX, int offsetY, int left, int top, int width, int height) {
      for (int i = 0, size = this.effects.size(); i < size; i++) {
         Projectile effect = this.effects.get(i);
         if (effect.getActorLayer() && effect.overlaps(left, top, width, height)) {
            effect.draw(canvas, offsetX, offsetY);
         }
      }
   }

   /**
    * Each active projectile is updated once and receives the whole pool. Projectiles appended
    * during this pass wait until the next call.
    */
   public void process(LevelMap map) {
      for (int i = 0, size = this.effects.size(); i < size; i++) {
         Projectile effect = this.effects.get(i);
         // Mode 0 skips the 2048 flag check, so every active projectile qualifies.
         if (this.isActive(effect, (short)0)) {
            effect.update(map, this.effects);
         }
      }
   }

   /**
    * Mode 0 needs only an active projectile; any other mode also requires flag 2048 on the object
    * returned by getFrameData.
    */
   private boolean isActive(Projectile effect, short mode) {
      return effect.getActorLayer() && (mode == 0 || effect.getFrameData().hasFlag(2048));
   }
}
