/*
 * Runs one projectile through a per-tick life driven by its FrameData: init places and aims it,
 * update handles timing, animation, attacks and movement, and draw renders it. The phase field
 * holds the requested state (0 moving, 1 seek, 2 done), and update copies it into state at the
 * start of the next tick, restarting the animation. On each tick with a current frame command, the
 * owner is asked to attack with a power built from frame data, owner properties, scalePercent and
 * a property table. Three hit handlers react to hits, dodges and blocks. Collisions, walls, the
 * end of the animation and leaving the view move the projectile to phase 1 or 2 or deactivate it,
 * spawning child effects along the way. init must run before setActive, update or draw, because
 * they read frameData, which the constructor leaves null.
 */
package com.fenrarex.canceled.projectile;

import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.animation.ActionCommand;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.effects.Effect;
import com.fenrarex.canceled.engine.map.motion.ActionHandler;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.engine.util.MotionPath;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.engine.util.Collision;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.core.lifecycle.Updatable;

import java.util.ArrayList;
import java.util.List;

/**
 * As an ActionHandler it exposes its truncated position through getBaseX and getBaseY, and
 * forwards refresh to its owner. Per-definition options come from frameData.hasFlag, while
 * per-shot options live in the flags bit set that init fills.
 */
public class Projectile
   extends ActionHandler
   implements Updatable {
   /**
    * Values of state used by the dispatch at the end of update; other places compare state and
    * phase with the literals 0, 1 and 2.
    */
   private final static int STATE_MOVING = 0;
   private final static int STATE_SEEK = 1;
   private final static int STATE_DONE = 2;
   /**
    * Supplies the follow-up projectile that the hit handler places on a struck target.
    */
   private EffectManager manager;
   private FrameData frameData;
   /**
    * Requested state. The hit handler, the end frame, wall checks, animation end and projectile
    * collisions write it, and update applies it one tick later by copying it into state.
    */
   private int phase;
   /**
    * State that the current tick runs. setActive sets it to 0, so the -1 here only holds before
    * the first init.
    */
   private int state = -1;
   /**
    * When true, update skips the frame counter, start delay, end frame, spawn interval and
    * attacks, so only animation and movement run; only the follow-up set up by the hit handler
    * sets it.
    */
   private boolean done;
   /**
    * Set to -1 by setActive and raised at the start of each non-done update, so the first update
    * sees 0; compared against the start time and end frame.
    */
   private int frameCount;
   private float posX;
   private float posY;
   private float velX;
   private float velY;
   /**
    * Passed unchanged to attackArea and to every spawned child.
    */
   private byte attackType;
   /**
    * Power given at init; passed to attackTarget, attackArea and children as a separate argument
    * from the per-tick computed power, and never changed here.
    */
   private short power;
   private GameActor owner;
   private GameActor target;
   private boolean active;
   private int zOrder = -1;
   /**
    * When true, the start-time anchor uses the owner position plus offsetX and offsetY, and
    * syncPosition uses the owner position instead of its defense center.
    */
   private boolean followOwner;
   private short offsetX;
   private short offsetY;
   /**
    * Percent multiplier applied to the attack power; Short.MIN_VALUE disables scaling.
    */
   private short scalePercent;
   /**
    * Current homing speed for type 1 movement, starting at getSpeed() and raised by getAccelX()
    * each tick in moveHomingTo.
    */
   private float speed;
   /**
    * Rotation in degrees used by drawSpriteRotated when frame flag 16384 is set; it is the heading
    * plus 90.
    */
   private float angle;
   private AnimationPlayer animState;
   /**
    * Position in the motion path for type 6 movement; init sets it to 0 for types 0, 2, 3, 5 and
    * 6.
    */
   private int animIndex;
   private List<GameActor> children;
   /**
    * Counts non-done ticks after the start delay; it drives the interval spawning of childC and is
    * never reset here.
    */
   private int ticks;
   private AnimationPack pack;
   /**
    * Per-shot option bits written by setFlagBit from init's booleans and tested with
    * EventOperations.testBits in update and spawnChild.
    */
   private short flags;

   /**
    * Optional table whose entry for the attack kind changes the power in update; null skips that
    * step.
    */
   private PropertyTable propertyTable;
   /**
    * Default handed to getProperty together with the property id.
    */
   private short defaultProperty;
   /**
    * Chooses between multiplying the power (true) and adding to it (false) when the property table
    * is applied.
    */
   private boolean multiplyProperty;
   /**
    * Handlers passed to every attack call; they capture this projectile, so they read frameData at
    * the time of the hit.
    */
   private GameActor.HitHandler hitListener;
   private GameActor.HitHandler dodgeListener;
   private GameActor.HitHandler blockListener;

   /**
    * Builds the three hit handlers, stores the manager and animation pack, and creates the
    * AnimationPlayer used for all sprite stepping and drawing.
    */
   public Projectile(EffectManager manager, AnimationPack pack) {
      this.hitListener = new GameActor.HitHandler() {
         @Override
         public void onHit(GameActor player, AttributeSource source, GameActor target) {
            // Runs only while the projectile is moving and has not yet switched to phase 1. With
            // frame flag 8 and a target lacking the Integer.MIN_VALUE flag, this projectile keeps
            // flying and a follow-up is placed on the target. Otherwise it switches to phase 1. In
            // both cases childA spawns.
            if (Projectile.this.state == 0 && Projectile.this.phase != 1) {
               boolean followUp = Projectile.this.frameData.hasFlag(8);
               if (followUp && !target.checkFlag(Integer.MIN_VALUE)) {
                  if (followUp && target != null) {
                     // spawn a follow-up projectile at the hit target
                     Projectile proj = Projectile.this.manager.getEffect(0);
                     proj.active = true;
                     proj.owner = Projectile.this.owner;
                     proj.frameCount = Projectile.this.frameCount;
                     proj.posX = (float)target.getX();
                     proj.posY = (float)target.getY();
                     // done plus phase 1 makes the follow-up's next update switch it to state 1
                     // and only play sprite 1 at the target until checkTarget deactivates it.
                     proj.done = true;
                     proj.state = 0;
                     proj.frameData = Projectile.this.frameData;
                     // Same reset-then-bind order that setActive and init use for a fresh
                     // projectile.
                     proj.frameData.resetSprite(proj.animState);
                     proj.frameData.bindSprites(proj.pack.getTracks());
                     proj.phase = 1;
                  }
               }
               else {
                  Projectile.this.phase = 1;
               }
               Projectile.this.spawnChild(Projectile.this.frameData.getChildA());
            }
            byte property = Projectile.this.frameData.getHitProperty();
            // Adds the frame data's hit value to the target's property indexed by getHitProperty(),
            // on every hit, including hits after the state check above fails.
            target.setPropertyValue(property, target.properties[property] + Projectile.this.frameData.getHitValue(), true, player.baseInfo[27]);
            // Hit effects run after the property change, with the attacker and source as received
            // by the handler.
            Effect[] effects = Projectile.this.frameData.getHitEffects();
            if (effects != null) {
               for (int k = 0, n = effects.length; k < n; k++) {
                  effects[k].apply(player, source, target);
               }
            }
         }

      };
      // Unlike the hit handler, dodges and blocks only apply the frame data's effect lists and
      // change no state.
      this.dodgeListener = new GameActor.HitHandler() {
         @Override
         public void onHit(GameActor player, AttributeSource source, GameActor target) {
            Effect[] effects = Projectile.this.frameData.getDodgeEffects();
            if (effects != null) {
               for (int n = 0; n < effects.length; ++n) {
                  effects[n].apply(player, source, target);
               }
            }
         }
      };
      this.blockListener = new GameActor.HitHandler() {
         @Override
         public void onHit(GameActor player, AttributeSource source, GameActor target) {
            final Effect[] effects = Projectile.this.frameData.getBlockEffects();
            if (effects != null) {
               for (int n = 0; n < effects.length; ++n) {
                  effects[n].apply(player, source, target);
               }
            }
         }
      };
      this.manager = manager;
      this.pack = pack;
      this.animState = new AnimationPlayer(pack);
   }

   /**
    * Returns the active flag, which setActive, runAllActions, checkTarget, checkExpired and reset
    * change.
    */
   public boolean getActorLayer() {
      return this.active;
   }

   /**
    * Resets timing and state so that the next update raises frameCount to 0. Because state and
    * phase are both 0, the next update does not restart the animation.
    */
   public void setActive(boolean enabled) {
      this.active = enabled;
      this.frameCount = -1;
      this.state = 0;
      this.phase = 0;
      this.done = false;
      this.frameData.resetSprite(this.animState);
      if (enabled) {
         // The children list exists only while active and only when flags 8 and 8192 are both set;
         // it is handed to attackArea.
         if (this.frameData.hasFlag(8) && this.frameData.hasFlag(8192)) {
            this.children = new ArrayList<>();
         }
      }
      else if (this.children != null) {
         this.children.clear();
         this.children = null;
      }
   }

   public FrameData getFrameData() {
      return this.frameData;
   }

   /**
    * Sets or clears one bit of flags; bitFlag is expected to be a single-bit mask.
    */
   private void setFlagBit(int bitFlag, boolean isSet) {
      if (isSet) {
         this.flags = EventOperations.setBits(this.flags, bitFlag);
      }
      else {
         this.flags = EventOperations.clearBits(this.flags, bitFlag);
      }
   }

   /**
    * Order matters: frameData is set before setActive, the flags before aiming, and bindSprites
    * runs last. The booleans map to bits in a non-sequential way: f4 becomes 8192 (the HP-ignore
    * bit), f5 becomes 8 (inverted into wreckGround), and f15 becomes 16384 (lock-on, also passed
    * to children).
    */
   public void init(boolean followOwner, short offsetX, short offsetY, short x, short y, FrameData moveData, GameActor owner, GameActor target, byte attackType, short scalePercent, short power, boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7, boolean f8, boolean f9, boolean f10, boolean f11, boolean f12, boolean f13, boolean f14, boolean f15, int zOrder, PropertyTable table, short bonus, boolean isScaled) {
      this.followOwner = followOwner;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      // frameData must be assigned before setActive, which reads it.
      this.frameData = moveData;
      setActive(true);
      this.owner = owner;
      this.target = target;
      this.attackType = attackType;
      this.power = power;
      this.scalePercent = scalePercent;
      this.propertyTable = table;
      this.defaultProperty = bonus;
      this.multiplyProperty = isScaled;
      setFlagBit(1, f1);
      setFlagBit(2, f2);
      setFlagBit(4, f3);
      setFlagBit(8192, f4);
      setFlagBit(8, f5);
      setFlagBit(16, f6);
      setFlagBit(32, f7);
      setFlagBit(64, f8);
      setFlagBit(128, f9);
      setFlagBit(256, f10);
      setFlagBit(512, f11);
      setFlagBit(1024, f12);
      setFlagBit(2048, f13);
      setFlagBit(4096, f14);
      setFlagBit(16384, f15);
      // The start point is x, y offset by getOffsetX() and getOffsetY(); x and y are rebound to it
      // so aiming starts from the offset point.
      this.posX = moveData.getOffsetX() + x;
      this.posY = moveData.getOffsetY() + y;
      x = (short)this.posX;
      y = (short)this.posY;
      this.zOrder = zOrder;
      // Types 0, 2, 3, 5 and 6 use getSpeed() as a fixed speed. Type 1 also keeps it as the homing
      // speed and falls back to the current sprite when there is no target. Type 4 derives speed
      // from distance. Other types leave velX and velY as they were.
      switch (this.frameData.getType()) {
         case 0:
         case 2:
         case 3:
         case 5:
         case 6:
            this.animIndex = 0;
            setVelocityTowards(x, y, target, moveData.getSpeed());
            break;
         case 1:
            setVelocityTowards(x, y, target == null ? LevelMap.getCurrentSprite() : target, moveData.getSpeed());
            this.speed = moveData.getSpeed();
            break;
         case 4:
            setVelocityToTarget(x, y, target == null ? LevelMap.getCurrentSprite() : target);
            break;
         default:
            break;
      }
      // Binds the definition's sprites to this pack's tracks once aiming is done; the follow-up in
      // the hit handler repeats the same call.
      this.frameData.bindSprites(this.pack.getTracks());
   }

   /**
    * Aims from the start point at the actor's baseInfo[7] and baseInfo[8], with the angle
    * normalised to [0, 2π). Example: a target 100 right and 100 below with magnitude 5 gives π/4,
    * velX and velY about 3.54, and a rotation angle of 135. Without an actor, getDirection()
    * degrees are used, so 180 gives velX of -magnitude.
    */
   private void setVelocityTowards(short startX, short startY, GameActor actor, double magnitude) {
      if (actor != null) {
         short targetX = actor.baseInfo[7];
         double angleRad = Math.atan2(actor.baseInfo[8] - startY, targetX - startX);
         if (angleRad < 0.0D) {
            angleRad += 6.283185307179586;
         }
         if (this.frameData.hasFlag(16384)) {
            this.angle = (float)(57.29577951308232 * angleRad) + 90.0F;
         }
         this.velX = (float)(magnitude * Math.cos(angleRad));
         this.velY = (float)(magnitude * Math.sin(angleRad));
      }
      else {
         // no target: fly along the configured angle in degrees
         double dir = this.frameData.getDirection() * Math.PI / 180.0;
         if (this.frameData.hasFlag(16384)) {
            this.angle = (float)(57.29577951308232 * dir) + 90.0F;
         }
         this.velX = (float)(magnitude * Math.cos(dir));
         this.velY = (float)(magnitude * Math.sin(dir));
      }
   }

   /**
    * actor must not be null; init substitutes the current sprite when there is no target.
    */
   private void setVelocityToTarget(short startX, short startY, GameActor actor) {
      short targetX = actor.baseInfo[7];
      short targetY = actor.baseInfo[8];
      int dx = targetX - startX;
      int dy = targetY - startY;
      double distance = Math.sqrt(dx * dx + dy * dy);
      // Speed is set so the distance is covered in getEndFrame() ticks, for example 300 units
      // over 30 ticks gives 10 per tick; a positive loop offset is expected. The same value is the
      // frame at which update switches to phase 2.
      setVelocityTowards(startX, startY, actor, (float)distance / this.frameData.getEndFrame());
   }

   /**
    * Afterwards frameData and animState are null, so setActive, init, update and draw must not be
    * called on this object again.
    */
   @Override
   public void reset() {
      this.active = false;
      this.frameData = null;
      this.animState.dispose();
      this.animState = null;
      this.hitListener = null;
      this.dodgeListener = null;
      this.blockListener = null;
      if (this.children != null) {
         this.children.clear();
         this.children = null;
      }
   }

   /**
    * True while the start delay is running; update returns early and draw shows nothing during
    * that time.
    */
   public boolean isBeforeStart() {
      return this.frameCount < this.frameData.getStartTime();
   }

   public GameActor getOwner() {
      return this.owner;
   }

   /**
    * The float position is truncated toward zero by the short cast, so 12.9 reports 12 and -0.5
    * reports 0.
    */
   @Override
   public short getBaseX() {
      return (short)this.posX;
   }

   @Override
   public short getBaseY() {
      return (short)this.posY;
   }

   @Override
   public void refresh() {
      // Delegates to the owner; this projectile keeps no dirty state of its own.
      this.owner.markOthersDirty();
   }

   public boolean overlaps(int x, int y, int width, int height) {
      return Collision.intersects((int)this.posX, (int)this.posY, x, y, width, height);
   }

   public byte getLayer() {
      return this.frameData.getLayer();
   }

   /**
    * Per tick: apply the pending phase, run timing and spawning, advance the animation, attack
    * with the current frame, test collisions, follow scrolling, then run the state-specific
    * movement or expiry check.
    */
   public void update(LevelMap map, ArrayList<Projectile> others) {
      // Restarting the animation here means a phase set during the previous tick shows its sprite
      // from the first frame.
      if (this.state != this.phase) {
         this.state = this.phase;
         this.animState.reset();
      }
      if (!this.done) {
         this.frameCount++;
         short startTime = this.frameData.getStartTime();
         int endFrame = this.frameData.getEndFrame();
         // During the start delay nothing else runs, including animation, movement and attacks.
         if (this.frameCount < startTime) {
            return;
         }
         // first frame after the start delay: anchor the projectile to its owner
         if (this.frameCount == startTime && startTime != 0) {
            if (this.followOwner) {
               short x = (short)(this.owner.getX() + this.offsetX);
               short y = (short)(this.owner.getY() + this.offsetY);
               this.posX = x + this.frameData.getOffsetX();
               this.posY = y + this.frameData.getOffsetY();
            }
            else {
               // Without followOwner, the projectile is moved only when the owner's current
               // command has type 1 and a non-empty defense rect. Example: rect x 40, width 20
               // gives centre 50, plus getOffsetX(). Otherwise the init position stays.
               ActionCommand baseCommand = this.owner.getCurrentCommand(true);
               if (baseCommand != null && baseCommand.getCommandType() == 1) {
                  Rect baseHitRect = this.owner.getDefenseRectOf(baseCommand);
                  if (!baseHitRect.isEmpty()) {
                     short hitCenterX = (short)(baseHitRect.x + (baseHitRect.width >> 1));
                     short hitCenterY = (short)(baseHitRect.y + (baseHitRect.height >> 1));
                     this.posX = hitCenterX + this.frameData.getOffsetX();
                     this.posY = hitCenterY + this.frameData.getOffsetY();
                  }
               }
            }
            // The anchoring tick does no attack or movement.
            return;
         }
         // A timed end applies only while moving and only for a non-negative end frame; it spawns
         // childB.
         if (this.frameCount == endFrame && endFrame >= 0 && this.state == 0) {
            this.phase = 2;
            spawnChild(this.frameData.getChildB());
         }
         // Example: interval 5 and limit 20 spawn childC on ticks 5, 10, 15 and 20, so four times;
         // an interval of 0 or less never spawns.
         this.ticks++;
         short interval = this.frameData.getSpawnInterval();
         int cap = this.frameData.getSpawnLimit();
         if (this.ticks <= cap && interval > 0 && this.ticks % interval == 0) {
            ChildSpawner spawner = this.frameData.getChildC();
            if (spawner != null) {
               spawnChild(spawner);
            }
         }
      }
      // The animation advances every tick, including for done follow-ups, which is what lets
      // checkTarget and checkExpired see the end.
      this.frameData.advanceSprite(this.animState, this.state);
      if (!this.done) {
         // A null frame means no attack or projectile collision test on this tick.
         ActionCommand action = this.frameData.getFrame(this.animState, this.state);
         byte attack = this.frameData.getKind();
         int power = this.frameData.getPower();
         // Per-shot bits 1 and 2 add owner properties 5 and 7 to the frame power, only when the
         // owner has a properties array.
         boolean homingActive = EventOperations.testBits(this.flags, 1);
         if (homingActive && this.owner.properties != null) {
            power += this.owner.properties[5];
         }
         if (EventOperations.testBits(this.flags, 2) && this.owner.properties != null) {
            power += this.owner.properties[7];
         }
         if (action != null) {
            // The frame's command is handled before the attack is made.
            if (action.hasCommand()) {
               handleCommand(map, action);
            }
            // Several options are true when either the frame definition or the per-shot bits
            // enable them; wreckGround is the inverse of per-shot bit 8.
            boolean ignoreDef = this.frameData.hasFlag(64);
            boolean exec = this.frameData.hasFlag(256) || EventOperations.testBits(this.flags, 4);
            boolean hpIgnore = this.frameData.hasFlag(4096) || EventOperations.testBits(this.flags, 8192);
            boolean showHitEffect = this.frameData.hasFlag(128);
            boolean applyRule = this.frameData.hasFlag(512);
            boolean wreckGround = !EventOperations.testBits(this.flags, 8);
            boolean useBoss = EventOperations.testBits(this.flags, 16);
            boolean fastPoison = EventOperations.testBits(this.flags, 32);
            boolean deadFree = EventOperations.testBits(this.flags, 64);
            boolean knockBack = EventOperations.testBits(this.flags, 128);
            boolean floatingDamage = EventOperations.testBits(this.flags, 256);
            boolean freezeDamage = EventOperations.testBits(this.flags, 512);
            boolean hitOption2048 = EventOperations.testBits(this.flags, 2048);
            boolean hitOption1024 = EventOperations.testBits(this.flags, 1024);
            boolean hitOption4096 = EventOperations.testBits(this.flags, 4096);
            boolean targetLockOn = EventOperations.testBits(this.flags, 16384);
            // Example: power 50 with scalePercent 150 becomes 75 and matk is 150. When scaling is
            // off, matk holds the unscaled power instead.
            int matk = this.scalePercent;
            // -32768 marks "no scaling"
            if (matk != Short.MIN_VALUE) {
               power = power * matk / 100;
            }
            else {
               matk = power;
            }
            // Attack kinds 0 to 4 read properties 5, 7, 21, 29 and 33; other kinds skip the table.
            // In multiply mode a present value is in ten-thousandths, so 200 with 15000 gives 300.
            // A missing value replaces power with getProperty's result using defaultProperty. In
            // add mode a present 5000 adds half, so 200 becomes 300, and a missing one adds
            // getProperty's result.
            if (this.propertyTable != null) {
               // property id that modifies this attack kind
               int prop = 5;
               switch (attack) {
                  case 0:
                     break;
                  case 1:
                     prop = 7;
                     break;
                  case 2:
                     prop = 21;
                     break;
                  case 3:
                     prop = 29;
                     break;
                  case 4:
                     prop = 33;
                     break;
                  default:
                     prop = -1;
                     break;
               }
               if (prop != -1) {
                  if (this.multiplyProperty) {
                     if (this.propertyTable.hasProperty(prop)) {
                        power = power * this.propertyTable.getProperty(prop, this.defaultProperty) / 10000;
                     }
                     else {
                        power = this.propertyTable.getProperty(prop, this.defaultProperty);
                     }
                  }
                  else if (this.propertyTable.hasProperty(prop)) {
                     power += this.propertyTable.getProperty(prop, this.defaultProperty) * power / 10000;
                  }
                  else {
                     power += this.propertyTable.getProperty(prop, this.defaultProperty);
                  }
               }
            }
            // Randomisation comes last, after scaling and the table.
            if (applyRule) {
               power = this.owner.randomizeValue(power);
            }

            // With lock-on the hit is aimed at the target, or the current sprite, through the
            // shorter attackTarget, which passes no hit-effect, ignore-defence, children or
            // zOrder arguments.
            if (targetLockOn) {
               GameActor tracker = this.target != null ? this.target : LevelMap.getCurrentSprite();
               owner.attackTarget(action, tracker, attack, power, matk, this.power, (short)this.posX, (short)this.posY, (short)-1, exec, hpIgnore, wreckGround, useBoss, fastPoison, deadFree, knockBack, floatingDamage, freezeDamage, hitOption2048, hitOption1024, hitOption4096, hitListener, dodgeListener, blockListener);
            }
            else owner.attackArea(action, this.attackType, attack, power, matk, this.power, (short)this.posX, (short)this.posY, (short)-1, exec, hpIgnore, wreckGround, useBoss, fastPoison, deadFree, knockBack, floatingDamage, freezeDamage, hitOption2048, hitOption1024, showHitEffect, ignoreDef, hitOption4096, hitListener, dodgeListener, blockListener, children, zOrder);
            // Projectile-to-projectile collisions are tested after the attack and only on ticks
            // with a frame.
            applyGroupCollisions(action, others);
         }
      }
      // Scrolling follow-up runs in every state, before the state-specific step.
      applyMovementMode();
      switch (this.state) {
         case STATE_MOVING:
            runAllActions(map);
            return;
         case STATE_SEEK:
            checkTarget();
            return;
         case STATE_DONE:
            checkExpired();
         default:
      }
   }

   /**
    * Moves by movement type, then checks leaving the view, animation end and walls. Leaving the
    * view clears active, but the end and wall checks still run on this tick. Animation end (unless
    * frame flag 2) gives phase 2 and childB. Otherwise the map-view flag value 127 at the
    * position, or frame flag 1 with checkCollision returning 0, gives phase 1 and childA.
    */
   private void runAllActions(LevelMap map) {
      float prevY = this.posY;
      switch (this.frameData.getType()) {
         case 0:
         case 4:
            moveAccelerated();
            break;
         case 1:
            moveHomingTo(this.target);
            break;
         case 2:
            syncPosition(true, false);
            break;
         case 3:
            syncPosition(false, true);
            break;
         case 5:
            syncPosition(true, true);
            break;
         case 6:
            applyFrameOffsets();
            break;
         default:
            break;
      }
      if (!isInView()) {
         this.active = false;
         if (this.children != null) {
            this.children.clear();
            this.children = null;
         }
      }
      boolean finished = !this.frameData.hasFlag(2) && (this.animState.isAtLast() || this.animState.hasReachedEnd());
      if (finished) {
         this.phase = 2;
         spawnChild(this.frameData.getChildB());
      }
      else {
         finished = map.getMapView().getFlag((byte)2, (int)this.posX, (int)this.posY) == 127
            || this.frameData.hasFlag(1) && map.checkCollision((int)this.posX, (int)this.posY, false, this.posY < prevY) == 0;
         if (finished) {
            this.phase = 1;
            spawnChild(this.frameData.getChildA());
         }
      }
   }

   /**
    * In state 1 the projectile ends once sprite 1 is missing or its animation has reached the end.
    */
   private void checkTarget() {
      boolean finished = this.frameData.getSprite(1) == null || this.animState.hasReachedEnd();
      if (finished) {
         this.active = false;
         if (this.children != null) {
            this.children.clear();
            this.children = null;
         }
      }
   }

   /**
    * In state 2 the projectile ends the same way, using sprite 2.
    */
   private void checkExpired() {
      boolean finished = this.frameData.getSprite(2) == null || this.animState.hasReachedEnd();
      if (finished) {
         this.active = false;
         if (this.children != null) {
            this.children.clear();
            this.children = null;
         }
      }
   }

   /**
    * Only definitions with flag 4 and without flag 8, not in state 1, collide. Each hit pair
    * switches both sides to phase 1 and spawns childA once each; the other side changes only if it
    * meets the same conditions itself. The list may contain this projectile, which is skipped, and
    * each pair can be visited from both sides, so the phase guards keep childA from spawning
    * twice.
    */
   private void applyGroupCollisions(ActionCommand baseCommand, ArrayList<Projectile> moves) {
      if (this.frameData.hasFlag(4) && !this.frameData.hasFlag(8) && this.state != 1) {
         Rect baseRect = baseCommand.getRect((short)this.posX, (short)this.posY, (short)-1);
         int size = moves.size();
         for (int i = 0; i < size; ++i) {
            Projectile other = moves.get(i);
            if (other != this && other.active) {
               ActionCommand otherCommand = other.frameData.getFrame(other.animState, other.state);
               if (otherCommand != null) {
                  boolean hit = baseRect.intersects(otherCommand.getBoundingRect((short)other.posX, (short)other.posY, (short)-1));
                  if (hit) {
                     if (this.phase != 1) {
                        this.phase = 1;
                        spawnChild(this.frameData.getChildA());
                     }
                     if (other.frameData.hasFlag(4) && !other.frameData.hasFlag(8) && other.state != 1 && other.phase != 1) {
                        other.phase = 1;
                        other.spawnChild(other.frameData.getChildA());
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Children start at the current truncated position and inherit attack type, scaling, power,
    * lock-on bit, zOrder and property settings; a null spawner is ignored.
    */
   private void spawnChild(ChildSpawner spawner) {
      if (spawner != null) {
         spawner.spawn(this.owner, (short)this.posX, (short)this.posY, this.attackType, this.scalePercent, this.power, EventOperations.testBits(this.flags, 16384), this.zOrder, this.propertyTable, this.defaultProperty, this.multiplyProperty);
      }
   }

   private void moveAccelerated() {
      // getAccelX() and getAccelY() are per-tick accelerations. With flag 1024, velocity is a
      // percentage of the stage size, so velX 2 on an 800-wide stage moves 16.
      this.velX += this.frameData.getAccelX();
      this.velY += this.frameData.getAccelY();
      if (this.frameData.hasFlag(1024)) {
         LevelMap map = this.owner.getStage();
         this.posX += this.velX * (float)map.getWidth() / 100.0F;
         this.posY += this.velY * (float)map.getHeight() / 100.0F;
      }
      else {
         this.posX += this.velX;
         this.posY += this.velY;
      }
   }

   /**
    * Deltas are truncated before atan2, so a target x of 100 from posX 90.7 uses dx 9.
    */
   private void moveHomingTo(GameActor actor) {
      // Speed grows by getAccelX() each tick and the heading is recomputed every tick, so the
      // projectile curves toward the target's current point.
      this.speed += this.frameData.getAccelX();
      if (actor == null) {
         actor = LevelMap.getCurrentSprite();
      }
      short targetX = actor.baseInfo[7];
      short targetY = actor.baseInfo[8];
      double dx = (int)(targetX - this.posX);
      double dy = (int)(targetY - this.posY);
      double angle = Math.atan2(dy, dx);
      if (angle < 0.0D) {
         angle += 6.283185307179586;
      }
      if (this.frameData.hasFlag(16384)) {
         this.angle = (float)(57.29577951308232 * angle) + 90.0F;
      }
      this.velX = (float)(this.speed * Math.cos(angle));
      this.velY = (float)(this.speed * Math.sin(angle));
      if (this.frameData.hasFlag(1024)) {
         LevelMap map = this.owner.getStage();
         this.posX += this.velX * (float)map.getWidth() / 100.0F;
         this.posY += this.velY * (float)map.getHeight() / 100.0F;
      }
      else {
         this.posX += this.velX;
         this.posY += this.velY;
      }
   }

   /**
    * individual pins x to the owner and fixed pins y, while an unpinned axis moves by accelerated
    * velocity: type 2 pins x, type 3 pins y and type 5 pins both. If the owner lacks flag 8,
    * setActive(false) resets the projectile, yet its position is still updated this tick.
    */
   private void syncPosition(boolean individual, boolean fixed) {
      boolean stageRelative = this.frameData.hasFlag(1024);
      if (!this.owner.checkFlag(8)) {
         setActive(false);
      }
      LevelMap map = null;
      if (stageRelative) {
         map = this.owner.getStage();
      }
      if (!individual) {
         this.velX += this.frameData.getAccelX();
         if (stageRelative) {
            this.posX += this.velX * (float)map.getWidth() / 100.0F;
         }
         else {
            this.posX += this.velX;
         }
      }
      else {
         // Integer.MIN_VALUE means the owner has no center position
         int sx = this.owner.getDefenseCenterX();
         // Uses the owner's defense centre unless followOwner is set or no centre exists. Example:
         // centre 120 and offset 10 give 130.
         this.posX = ((!this.followOwner && sx != Integer.MIN_VALUE ? sx : (int)this.owner.getX()) + this.frameData.getOffsetX());
      }
      if (!fixed) {
         this.velY += this.frameData.getAccelY();
         if (stageRelative) {
            this.posY += this.velY * (float)map.getHeight() / 100.0F;
         }
         else {
            this.posY += this.velY;
         }
      }
      else {
         int sy = this.owner.getDefenseCenterY();
         this.posY = ((!this.followOwner && sy != Integer.MIN_VALUE ? sy : (int)this.owner.getY()) + this.frameData.getOffsetY());
      }
   }

   /**
    * animIndex is raised before use, so from init's 0 a path of length 3 applies offsets 1, 2, 0,
    * 1 and so on. ys is read with the same index as xs.
    */
   private void applyFrameOffsets() {
      MotionPath path = this.frameData.getMotionPath();
      short[] xs = path.getOffsetsX();
      short[] ys = path.getOffsetsY();
      this.animIndex++;
      if (this.animIndex >= xs.length) {
         this.animIndex = 0;
      }
      this.posX += xs[this.animIndex];
      this.posY += ys[this.animIndex];
   }

   /**
    * The offsets convert world position to screen position; nothing is drawn during the start
    * delay.
    */
   public void draw(Canvas canvas, int offsetX, int offsetY) {
      if (this.frameCount >= this.frameData.getStartTime()) {
         if (this.frameData.hasFlag(16384)) {
            this.frameData.drawSpriteRotated(canvas, this.animState, this.state, (int)(this.posX - offsetX), (int)(this.posY - offsetY), this.angle);
         }
         else {
            this.frameData.drawSprite(canvas, this.animState, this.state, (int)(this.posX - offsetX), (int)(this.posY - offsetY));
         }
      }
   }

   /**
    * Frame flag 16 makes the projectile follow map scrolling. Modes 0 to 3 shift it by the scroll
    * speed on platform frames divisible by the interval, while the camera has not reached that map
    * edge. Example: mode 0, interval 2 and speed 3 lower posY by 3 every second frame while
    * cameraY is above 0. Other modes add the camera's movement since the saved position.
    */
   private void applyMovementMode() {
      if (this.frameData.hasFlag(16)) {
         TileMap map = this.owner.getTileMap();
         short interval = TileMap.getScrollInterval();
         int speed = TileMap.getScrollSpeed();
         int t = Platform.getInstance().frameCount;
         switch (TileMap.getScrollMode()) {
            case 0:
               if (TileMap.getCameraY() > 0 && interval >= 1 && t % interval == 0) {
                  this.posY -= speed;
               }
               else {
                  return;
               }
               break;
            case 1:
               if (TileMap.getCameraBottom() < map.getMapHeight() && interval >= 1 && t % interval == 0) {
                  this.posY += speed;
               }
               else {
                  return;
               }
               break;
            case 2:
               if (TileMap.getTargetX() > 0 && interval >= 1 && t % interval == 0) {
                  this.posX -= speed;
               }
               else {
                  return;
               }
               break;
            case 3:
               if (TileMap.getTargetRight() < map.getMapWidth() && interval >= 1 && t % interval == 0) {
                  this.posX += speed;
               }
               else {
                  return;
               }
               break;
            default:
               this.posX += (float)(TileMap.getTargetX() - TileMap.getSavedX());
               this.posY += (float)(TileMap.getCameraY() - TileMap.getSavedY());
         }
      }
   }

   /**
    * With frame flag 32 the world position is tested against the whole map size. Otherwise the
    * position is converted to view coordinates by subtracting the camera origin and tested against
    * the view size.
    */
   private boolean isInView() {
      int camX = TileMap.getTargetX() - TileMap.getOffsetX();
      int camY = TileMap.getCameraY() - TileMap.getOffsetY();
      int x, y, w, h;
      if (this.frameData.hasFlag(32)) {
         TileMap map = this.owner.getTileMap();
         x = (int)this.posX;
         y = (int)this.posY;
         w = map.getMapWidth();
         h = map.getMapHeight();
      }
      else {
         x = (int)(this.posX - camX);
         y = (int)(this.posY - camY);
         w = TileMap.getViewWidth();
         h = TileMap.getViewHeight();
      }
      return Collision.intersects(x, y, 0, 0, w, h);
   }
}
