/*
 * Base class of map actors: a short[] record (baseInfo) and an int[] properties array drive
 * animation, tile-map movement, combat, buffs and skills. initialize loads the record and the
 * per-animation state tables; setState and facing changes then pick a frame code from
 * stateTable[state][direction] for the AnimationPlayer. stepMove, stepFrame and fall move the
 * actor over the stage's TileMap, freeing and rewriting its occupancy cell around each move and
 * leaving the outcome bits in resultFlags. Attacks run attackArea or attackTarget, then
 * tryUseSkill, applyDamage and calcDamage on each target, queueing reaction states for
 * resetStateTimer; destroy runs the per-tick skill and buff updates. initialize and setStage must
 * come before these calls.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.config2.FeatureFlags;
import com.fenrarex.canceled.animation.ActionCommand;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.AnimationTrack;
import com.fenrarex.canceled.animation.FrameListener;
import com.fenrarex.canceled.animation.FrameSequence;
import com.fenrarex.canceled.engine.animation.HitBox;
import com.fenrarex.canceled.engine.control.ActorController;
import com.fenrarex.canceled.engine.core.ActorListener;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.engine.data.BuffData;
import com.fenrarex.canceled.engine.data.CustomDataEffect;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.engine.data.NumberStyle;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.engine.data.SkillEntry;
import com.fenrarex.canceled.effects.text.TextParticlePool;
import com.fenrarex.canceled.engine.fx.EffectLayer;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.engine.util.MotionPath;
import com.fenrarex.canceled.map.GameWorld;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.world.entity.AttachableActor;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.sprite.SpritePart;
import com.fenrarex.graphics.particle.system.ParticleEffect;
import com.fenrarex.graphics.particle.system.ParticleOwner;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.media.Font;
import com.fenrarex.transfer.media.Fonts;
import com.fenrarex.transfer.util.IntIntMap;
import com.fenrarex.engine.util.Collision;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.widget.WidgetAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class GameActor extends ExecutionContext
        implements FrameListener, AttributeSource, UnitContext, AttachableActor, ParticleOwner, Cloneable {
    public static final byte[] SAVED_INFO_INDICES = {18, 19, 9, 2, 13, 11, 7, 8, 20, 14, 15, 16, 21, 22, 23};
    /**
     * Scratch box shared by every actor. canMoveTo, resolveMovement, tryEscape and
     * tryCollisionMove fill it, and fall reads the blocking box they leave behind, so its contents
     * only mean something right after the call that filled them.
     */
    private static HitBox tmpHitBox = new HitBox();
    /**
     * Holds a copy of this actor's hit box while tryCollisionMove scans other actors, since
     * getHitBoxAt returns the actor's own reused hitBox object rather than a fresh one.
     */
    private static Rect scratchRect = new HitBox();
    /**
     * Given only to particles attached with autoRemove; when such an effect finishes it is
     * detached from its owner's layer. The owner passed in is the actor that attached it, hence
     * the cast.
     */
    private static ParticleEffect.FinishListener particleFinishListener = new ParticleEffect.FinishListener() {
        @Override
        public void onFinished(ParticleOwner owner, ParticleEffect effect) {
            ((GameActor) owner).detachParticle(effect);
        }
    };
    /**
     * Extra delay per action command id, returned by getFrameDelay; created on the first
     * addFrameDelay, and a delay of 0 removes the entry instead of storing it.
     */
    private IntIntMap frameDelays;
    /**
     * notifyLow/notifyHigh hold mute bits for properties 0..31 and notifyExtLow/notifyExtHigh for
     * 32..63; a set bit stops setPropertyValue from sending its update event for that property.
     */
    protected short notifyExtHigh;
    /**
     * Frame code per state and facing, indexed [state][direction]; applyStateTable copies the
     * chosen entry into baseInfo[11]. Loaded from the world for the current animation id.
     */
    private short[][] stateTable;
    /**
     * Pool mark, read and written through isFree and setFree.
     */
    private boolean marked;
    /**
     * Set by stepFrame on the step that applies the last offset of the motion path and cleared on
     * every other step; read through isFrameChanged.
     */
    private boolean lastFrameReached;
    /**
     * Palette remapping used together with replaceMap; keyed by the palette id a part carries when
     * it is patched.
     */
    private IntIntMap replacePalettes;
    /**
     * Outcome bits of the last stepMove, fall or checkCollisionRect: 1 means the move went
     * through, 2 means blocked, and 32, 128, 16 and 64 mark an upward, downward, leftward or
     * rightward move. resetStateTimer and fall start it at 9.
     */
    private int resultFlags;
    private int textColor;
    /**
     * One type byte per state; setState restarts the animation only when the old and new states
     * differ in type, or when the state is passed negated.
     */
    private byte[] stateTypes;
    /**
     * Per-step offsets walked by stepFrame; chosen by setFrameData.
     */
    private MotionPath motionPath;
    /**
     * Values of an attacker's baseInfo[10] whose attacks isTarget refuses; addIgnoredId keeps no
     * duplicates.
     */
    public List<Short> ignoredIds;
    /**
     * Script controller for the animation id; notifyControl hands it the actor and destroy calls
     * it at the start of each tick.
     */
    private ActorController controller;
    private byte textStyle;
    protected short notifyHigh;
    protected short notifyLow;
    private short sortOrder;
    /**
     * Receives the number of landed hits on non-immune targets at the end of each attackArea or
     * attackTarget call that gets past its early returns.
     */
    private HitCountListener hitCountListener;
    private AnimationTrack animation;
    /**
     * Last value passed to setState that got past its range and lock checks, sign kept; lastState
     * is the state it replaced. clearStateHistory sets both to -1.
     */
    private short pendingState;
    private short nameOffsetY;
    /**
     * One SkillEntry per concurrent effect display; allocated by initEffectSlots only for actors
     * with flag 64, otherwise null, and then showEffect and drawSpecialEffects do nothing.
     */
    private SkillEntry[] effectSlots;
    private short lastState;
    /**
     * Shield amount granted by the last type-4 hit; cleared by resetStats at the end of every tick
     * and read as getStat(16).
     */
    private int shieldAdded;
    private int tintColor;
    /**
     * Reflected damage this actor took this tick, added by its target's applyDamage; cleared in
     * resetStateTimer and read as getStat(11).
     */
    private int totalDamage;
    /**
     * Attack area centre minus the target's mouse-area centre, stored on each landed hit of type
     * 0, 1 or 5; Short.MAX_VALUE when no hit landed this tick.
     */
    private short knockbackY;
    /**
     * Per-actor substitution table read by getReplaceActor; an actor not in it stands for itself.
     */
    private HashMap<GameActor, GameActor> replaceActors;
    /**
     * Original image id of every sprite part already remapped, so a later remap is looked up from
     * the original id and not from the id the part carries now.
     */
    private HashMap<SpritePart, Short> replacedIds;
    private ActorListener listener;
    /**
     * Health this actor gains from drains this tick; summed by its targets' applyDamage, added to
     * health by applyDrain and cleared in resetStateTimer.
     */
    private int drainTotal;
    /**
     * Hit type of the last AttackData that reached applyDamage; read as getStat(15) and cleared by
     * resetStats.
     */
    private short hitType;
    /**
     * One flag per action of the track, true once applyReplaceMap has patched that action for the
     * current replacement tables.
     */
    private boolean[] replaced;
    /**
     * Active skills and buffs, created on the first add; the update and removal loops walk them
     * from the end so entries can be removed by index during the loop.
     */
    private List<SkillInstance> skills;
    private List<BuffState> buffs;
    public int[] customData;
    /**
     * Negative count of draws left for the current tint; setTint stores -duration and endDraw
     * counts it up toward 0.
     */
    private byte tintTimer;
    private short nameOffsetX;
    /**
     * Frames left in a scale transition started by setScaleTarget; playTrack steps baseInfo[28]
     * and [29] while it is above 0.
     */
    private short scaleFrames;
    private EffectLayer particles;
    private short stepY;
    /**
     * Level-indexed bonus table mixed into property reads by getValue; null means properties are
     * returned as stored.
     */
    private PropertyTable propertyTable;
    private short propertyLevel;
    public int[] properties;
    /**
     * Values written by buff start, tick and end effects and read by scripts as getInfo category
     * 8.
     */
    public int[] unifiedCustomData;
    /**
     * When true, getValue treats the table as the source: percent entries scale the stored value
     * and plain entries replace it. When false, table values are added on top.
     */
    private boolean percentMode;
    private int stepIndex;
    /**
     * Bit mask per state tested by hasStateFlag: bit 1 marks a state setState refuses to enter,
     * bit 8 blocks turning toward an attacker, and bits 2, 4 and 16 block the hurt, dodge and
     * guard reaction states.
     */
    private short[] stateMasks;
    private String nameText;
    /**
     * UI element kept centred on the actor by draw, shifted by controlOffsetX and controlOffsetY.
     */
    private DisplayElement control;
    /**
     * Damage this actor dealt this tick to targets with flag 65536; getStat(0), cleared in
     * resetStateTimer.
     */
    private int damageDealt;
    private int healDone;
    private LevelMap stage;
    /**
     * The actor's record of 30 shorts. Indices read here include 0 camp, 2 collision type, 3..6
     * base box, 7/8 map position, 9 state, 10 animation id, 11 frame code, 12 group, 14 facing, 15
     * speed, 16 move direction, 17 script template, 18/19 flags, 20 height offset, 25/26 status,
     * 27 style and source key, 28/29 scale in percent.
     */
    public short[] baseInfo;
    private int controlOffsetX;
    private int controlOffsetY;
    /**
     * Stun counter: each landed hit raises it on both attacker and target to the attack's stun
     * time when that is larger, and updateIdle lowers it by 1 per call.
     */
    private short hitCount;
    private Object tag;
    protected short notifyExtLow;
    private int lastDamage;
    private short stepX;
    private int manaTaken;
    private short knockbackX;
    /**
     * Pixels moved per stepMove call; 0 makes stepMove return false at once.
     */
    private short moveDistance;
    /**
     * Actor this one was attached to with attachTo; null when detached.
     */
    private GameActor parent;
    private short groupFlags;
    protected short typeId;
    /**
     * Image remapping installed by replaceMLG; null until the first call, and applyReplaceMap does
     * nothing while it is null.
     */
    private IntIntMap replaceMap;
    private byte nameAlpha;
    /**
     * Effect slots currently playing; showEffect adds the actor to the stage's effect list when
     * this goes from 0 to 1, and it is removed again when the count returns to 0.
     */
    private short activeSlots = 0;
    /**
     * -1 leaves the canvas blend mode at its default; handed to Canvas.setBlendMode in beginDraw.
     */
    private int blendMode = -1;
    /**
     * Scale the actor settles on after a transition, in percent with 100 meaning unscaled; draw
     * divides baseInfo[28] and [29] by 100.
     */
    private short targetScaleX = 100;
    private short targetScaleY = 100;
    /**
     * Change per frame of the running scale transition; integer division, so any remainder is made
     * up by the final snap to the target.
     */
    private short scaleStepX = 0;
    private short scaleStepY = 0;
    private GameWorld world;
    public short animationId;
    private HitBox hitBox;
    private AnimationPlayer player;
    /**
     * Game-wide tuning values (per-level dodge, block and crit resist, defense scale, level
     * penalties, number styles), taken from the platform at construction.
     */
    protected GameData gameData;
    /**
     * State to enter at the next resetStateTimer, -1 for none. Hurt, guard, dodge and death
     * reactions are queued here instead of switching at once.
     */
    private short queuedState;
    private boolean removed;
    /**
     * Last pointer event type this actor accepted: 1 at start and after any type-1 event, 0 after
     * a type-0 event inside its hurt box, 2 after a type-2 event that followed 0 or 2.
     */
    private byte mouseState;

    /**
     * Needs a world, because the AnimationPlayer is bound to its animation pack. baseInfo stays
     * null until initialize, so nearly every other method must wait for it.
     */
    protected GameActor(GameWorld world) {
        this.world = world;
        animationId = -1;
        hitBox = new HitBox();
        player = new AnimationPlayer(world.getAnimationPack());
        gameData = Platform.getInstance().getGameDataAddin();
        this.queuedState = -1;
        this.removed = false;
        this.mouseState = 1;
    }

    protected GameWorld getWorld() {
        return world;
    }

    @Override
    public AnimationPack getAnimationPack() {
        if (world != null) {
            return world.getAnimationPack();
        }

        return null;
    }

    /**
     * Loads a record. info shorter than 30 is copied into an actor-owned 30-short buffer reused on
     * later calls, and exactly 28 entries also get both scales set to 100. Exactly 30 entries are
     * adopted by reference, so caller and actor share writes, and the scale targets are taken from
     * it. Longer arrays are ignored. custom and unified are copied element-wise only when old and
     * new arrays both exist with different lengths; otherwise the new array replaces the old by
     * reference.
     */
    public void initialize(short[] info, int[] custom, int[] unified) throws Exception {
        animationId = -1;
        if (info.length < 30) {
            boolean initDefaults = info.length == 28;
            if (this.baseInfo == null) {
                this.baseInfo = new short[30];
            }

            System.arraycopy(info, 0, this.baseInfo, 0, info.length);
            if (initDefaults) {
                this.baseInfo[28] = 100;
                this.baseInfo[29] = 100;
            }
        } else if (info.length == 30) {
            this.baseInfo = info;
            this.targetScaleX = this.baseInfo[28];
            this.targetScaleY = this.baseInfo[29];
        }

        if (this.customData != null && custom != null && custom.length != this.customData.length) {
            // Example: an existing array of 8 and an incoming one of 12 copies the first 8 and
            // drops the other 4; an incoming array of 5 overwrites only those 5 and keeps the
            // rest.
            System.arraycopy(custom, 0, this.customData, 0, Math.min(custom.length, this.customData.length));
        } else {
            this.customData = custom;
        }

        if (this.unifiedCustomData != null && unified != null && unified.length != this.unifiedCustomData.length) {
            System.arraycopy(unified, 0, this.unifiedCustomData, 0, Math.min(unified.length, this.unifiedCustomData.length));
        } else {
            this.unifiedCustomData = unified;
        }

        // An animation id of -1 keeps the state tables and controller from any earlier record;
        // otherwise all four are reloaded for the id and the frame code is recomputed with an
        // animation restart.
        short aniId = this.baseInfo[10];
        if (aniId != -1) {
            stateTypes = world.getStateTypes(aniId);
            stateMasks = world.getStateMasks(aniId);
            stateTable = world.getStateTable(aniId);
            controller = world.getScriptCache().getController(aniId);
            applyStateTable(true);
        }

        // nextHeightOffset keeps the height offset of the data, which reset() clears in baseInfo[20].
        // nextX and nextY take the position.
        this.nextHeightOffset = this.baseInfo[20];
        reset();
        this.nextX = this.baseInfo[7];
        this.nextY = this.baseInfo[8];
    }

    /**
     * Beyond the inherited reset only the height offset is cleared; position, state and flags in
     * baseInfo stay.
     */
    @Override
    public void reset() {
        super.reset();
        this.baseInfo[20] = 0;
    }

    /**
     * Does nothing for actors without flag 64, which therefore never show effects. Each call
     * builds a fresh array of count idle slots.
     */
    public void initEffectSlots(int count) {
        if (!this.checkFlag(64)) {
            return;
        }

        this.effectSlots = new SkillEntry[count];

        for (int i = 0; i < count; ++i) {
            this.effectSlots[i] = new SkillEntry();
        }

    }

    /**
     * Reloads the track when none is held or the held one reports itself released.
     */
    public void checkAnimation() {
        if (this.animation == null || this.animation.isReleased()) {
            this.refreshAnimation();
        }

    }

    /**
     * Reloads from baseInfo[10], the record's animation id, replacing any track chosen with
     * setAnimationId.
     */
    public void refreshAnimation() {
        this.animation = this.loadAnimation(this.baseInfo[10]);
    }

    public void notifyControl() {
        if (controller != null) {
            controller.onNotify(this);
        }

    }

    /**
     * Installs a bonus table at a level. With absoluteValues false, properties 1, 0, 3, 2 and 33
     * are at once rewritten to their table-adjusted values, so the stored values include the bonus
     * while getValue still adds the table when reading. percentMode is assigned only after these
     * reads, so they use whichever mode the previous call left.
     */
    public void setPropertyTable(PropertyTable table, short level, boolean absoluteValues) {
        this.propertyTable = table;
        this.propertyLevel = level;
        if (this.propertyTable != null && !absoluteValues) {
            this.properties[1] = this.getValue(1);
            this.properties[0] = this.getValue(0);
            this.properties[3] = this.getValue(3);
            this.properties[2] = this.getValue(2);
            this.properties[33] = this.getValue(33);
        }

        this.percentMode = absoluteValues;
    }

    /**
     * Combines the stored value with the table entry at propertyLevel; percent entries are in
     * 1/10000. Default mode: base 200 with a percent entry of 1500 gives 200 + 1500*200/10000 =
     * 230. percentMode: the same entry gives 200*1500/10000 = 30. Plain entries are added in
     * default mode and replace the value in percentMode. Properties 24 and 25 with percent entries
     * return the stored value; calcDefense reads their table share through getBase instead.
     */
    @Override
    public int getValue(int propId) {
        int baseValue = this.properties[propId];
        if (this.propertyTable != null) {
            int bonus;
            if (this.percentMode) {
                if (this.propertyTable.isPercent(propId)) {
                    if (propId == 24 || propId == 25) {
                        return baseValue;
                    }

                    baseValue *= this.propertyTable.getProperty(propId, this.propertyLevel);
                    baseValue /= 10000;
                } else {
                    baseValue = this.propertyTable.getProperty(propId, this.propertyLevel);
                }
            } else if (this.propertyTable.isPercent(propId)) {
                if (propId == 24 || propId == 25) {
                    return baseValue;
                }

                bonus = this.propertyTable.getProperty(propId, this.propertyLevel);
                baseValue += bonus * baseValue / 10000;
            } else {
                baseValue += this.propertyTable.getProperty(propId, this.propertyLevel);
            }
        }

        return baseValue;
    }

    /**
     * True when the table marks attrId as a percent entry; without a table always false.
     */
    @Override
    public boolean hasAttribute(int attrId) {
        return this.propertyTable != null ? this.propertyTable.isPercent(attrId) : false;
    }

    /**
     * Raw table entry at the current level, or 0 without a table; calcDefense uses it as a cut per
     * 10000 of defense.
     */
    @Override
    public int getBase(int propId) {
        return this.propertyTable != null ? this.propertyTable.getProperty(propId, this.propertyLevel) : 0;
    }

    public void setName(String text, long color, byte alpha, short offsetX, short offsetY) {
        this.setName(text, color, (byte) 0, alpha, offsetX, offsetY);
    }

    /**
     * Player-name placeholders in text are substituted when stored, so the label holds the name as
     * it was at this call. A null text removes the label and draw then skips it; color keeps its
     * low 32 bits.
     */
    public void setName(String text, long color, byte style, byte alpha, short offsetX, short offsetY) {
        if (text == null) {
            this.nameText = null;
        } else {
            this.nameText = EventOperations.replacePlayerName(text);
        }

        this.textColor = (int) color;
        this.textStyle = style;
        this.nameAlpha = alpha;
        this.nameOffsetX = offsetX;
        this.nameOffsetY = offsetY;
    }

    public void setControl(DisplayElement obj, int offsetX, int offsetY) {
        this.control = obj;
        this.controlOffsetX = offsetX;
        this.controlOffsetY = offsetY;
    }

    public DisplayElement getControl() {
        return this.control;
    }

    /**
     * Detaches the element from its parent container before destroying it, then forgets it;
     * release also calls this.
     */
    public void removeControl() {
        if (this.control != null) {
            this.control.getParent().removeChild(this.control, true);
            this.control.destroy();
            this.control = null;
        }

    }

    /**
     * contains receives the autoboxed Short, so equal values match even when boxed separately.
     */
    public void addIgnoredId(short id) {
        if (this.ignoredIds == null) {
            this.ignoredIds = new ArrayList<>();
        }

        if (!this.ignoredIds.contains(id)) {
            this.ignoredIds.add(Short.valueOf(id));
        }

    }

    /**
     * Boxing to Short selects List.remove(Object); passing the short as an int would pick
     * remove(int) and delete by position instead.
     */
    public void removeIgnoredId(short id) {
        if (this.ignoredIds != null) {
            this.ignoredIds.remove(Short.valueOf(id));
        }

    }

    public void clearIgnoredIds() {
        if (this.ignoredIds != null) {
            this.ignoredIds.clear();
        }

    }

    public void addTipsText(String text, long color1, long color2, byte style, short centerX, short baseY, short borderWidth, short fontSize) {
        this.addTipsText(text, color1, color2, (byte) 0, style, centerX, baseY, borderWidth, fontSize);
    }

    /**
     * Spawns floating text in the world's pool at the actor's map x and at y shifted by the height
     * offset; dummy is passed through unchanged.
     */
    public void addTipsText(String text, long color1, long color2, byte dummy, byte style, short centerX, short baseY, short borderWidth, short fontSize) {
        TextParticlePool pool = this.world.getTextPool();
        short x = this.baseInfo[7];
        short y = this.baseInfo[8];
        pool.spawn(x, this.baseInfo[20] + y, text, color1, color2, dummy, style, centerX, baseY, borderWidth, fontSize);
    }

    public void setTag(Object o) {
        this.tag = o;
    }

    public Object getTag() {
        return this.tag;
    }

    /**
     * Starts a scale transition from the previous target to the new one over duration frames. 100
     * to 150 over 10 gives a step of 5: baseInfo[28] restarts at 100 and rises 5 per played frame
     * until scaleFrames reaches 0, when playTrack snaps it to 150. 100 to 107 over 3 steps 2 a
     * frame and snaps from 106 to 107. duration must be nonzero, since integer division by 0
     * throws.
     */
    public void setScaleTarget(short targetScaleX, short targetScaleY, short duration) {
        this.scaleStepX = (short) ((targetScaleX - this.targetScaleX) / duration);
        this.scaleStepY = (short) ((targetScaleY - this.targetScaleY) / duration);
        this.baseInfo[28] = this.targetScaleX;
        this.baseInfo[29] = this.targetScaleY;
        this.targetScaleX = targetScaleX;
        this.targetScaleY = targetScaleY;
        this.scaleFrames = duration;
    }

    /**
     * Keeps the larger value rather than adding, so overlapping stuns last as long as the longest
     * one.
     */
    public void addHitCount(short value) {
        if (value > this.hitCount) {
            this.hitCount = value;
        }

    }

    public short getHitCount() {
        return this.hitCount;
    }

    public void decrementHitCount() {
        if (this.hitCount > 0) {
            --this.hitCount;
        }

    }

    /**
     * Facing 3 is the only facing drawn mirrored; draw, drawSpecialEffects and playFrameOn test
     * the same value.
     */
    @Override
    public boolean isMirrored() {
        return this.baseInfo[14] == 3;
    }

    /**
     * Switches to another track without changing baseInfo[10], so refreshAnimation and playFrame
     * with loadOriginal return to the record's track. Image replacements are emptied, state tables
     * are reloaded for the new id and the player restarts; the frame code in baseInfo[11] is not
     * recomputed here.
     */
    public final void setAnimationId(short id) {
        this.animation = this.loadAnimation(id);
        if (this.replaceMap != null) {
            this.replaceMap.clear();
            if (this.replacePalettes != null) {
                this.replacePalettes.clear();
            }

            // One unpatched entry per action of the new track, which may have more than the old.
            this.replaced = new boolean[this.animation != null && this.animation.getSequences() != null
                    ? this.animation.getSequences().length : this.replaced.length];
        }

        this.stateTypes = this.world.getStateTypes(id);
        this.stateMasks = this.world.getStateMasks(id);
        this.stateTable = this.world.getStateTable(id);
        this.resetFrame();
    }

    public final AnimationTrack getAnimation() {
        return this.animation;
    }

    /**
     * Tracks of type 1 need their resource handed to the actor's player before use; id -1 yields
     * null.
     */
    private final AnimationTrack loadAnimation(short id) {
        if (id != -1) {
            AnimationTrack ani = this.world.getAnimationPack().getTracks()[id];
            if (ani != null && ani.getType() == 1) {
                this.player.setResource(ani.getResource());
            }

            return ani;
        } else {
            return null;
        }
    }

    /**
     * Script-facing setter. Ids 2 (stored as given), 7 and 8 (clamped to the map), 9 (state), 14
     * (facing mode 0..6), 15 (speed and move distance) and 16 (move direction 0..3) act on their
     * own slot; 20 and 21 take view-relative coordinates; 22..28 write slots 20..23 and 27..29,
     * matching what getInfo reads. Any other id, including 10..13, 17..19 and 29, is ignored.
     */
    public void setBaseInfo(int infoId, short value) {
        if (infoId != 2) {
            TileMap map;
            switch (infoId) {
                case 7:
                    map = this.getTileMap();
                    // Clamped to 0..map width - 1 before the old cell is released.
                    if (value < 0) {
                        value = 0;
                    } else if (value >= map.getMapWidth()) {
                        value = (short) (map.getMapWidth() - 1);
                    }

                    this.syncMapPosition();
                    this.baseInfo[infoId] = value;
                    break;
                case 8:
                    map = this.getTileMap();
                    if (value < 0) {
                        value = 0;
                    } else if (value >= map.getMapHeight()) {
                        value = (short) (map.getMapHeight() - 1);
                    }

                    this.syncMapPosition();
                    this.baseInfo[infoId] = value;
                    break;
                case 9:
                    // Out-of-range states are dropped here, since setState itself checks only
                    // against stateMasks.
                    if (value < 0 || value >= this.stateTable.length) {
                        break;
                    }

                    this.setState(value);
                    break;
                default:
                    switch (infoId) {
                        case 20:
                            map = this.getTileMap();
                            map.clearOccupancy(this.baseInfo[7], this.baseInfo[8]);
                            // Indices 20 and 21 place the actor relative to TileMap.getTargetX()
                            // and TileMap.getCameraY().
                            this.setPosition((short) (TileMap.getTargetX() + value), this.baseInfo[8]);
                            break;
                        case 21:
                            map = this.getTileMap();
                            map.clearOccupancy(this.baseInfo[7], this.baseInfo[8]);
                            this.setPosition(this.baseInfo[7], (short) (TileMap.getCameraY() + value));
                            break;
                        case 22:
                            // Height offsets above 0 are stored as 0: 5 becomes 0 while -12 is
                            // kept, and draw adds the offset to the screen y.
                            short adjusted = value > 0 ? 0 : value;
                            this.baseInfo[20] = adjusted;
                            break;
                        case 23:
                            this.baseInfo[21] = value;
                            break;
                        case 24:
                            this.baseInfo[22] = value;
                            break;
                        case 25:
                            this.baseInfo[23] = value;
                            break;
                        case 26:
                            this.baseInfo[27] = value;
                            break;
                        case 27:
                            this.baseInfo[28] = value;
                            this.targetScaleX = value;
                            break;
                        case 28:
                            this.baseInfo[29] = value;
                            this.targetScaleY = value;
                    }
                // After the inner switch, control falls into this no-op group, which ends the
                // outer switch.
                case 10:
                case 11:
                case 12:
                case 13:
                case 17:
                case 18:
                case 19:
                case 29:
                    break;
                case 14:
                    // 5 passes this range, but setDirectionMode has no case for it, so it changes
                    // nothing.
                    if (value >= 0 && value <= 6) {
                        this.setDirectionMode((byte) value, false);
                    }
                    break;
                case 15:
                    // Slot 15 is also the speed moveTowards reads, so both are set together.
                    this.setMoveDistance(value);
                    this.baseInfo[infoId] = value;
                    break;
                case 16:
                    if (value >= 0 && value < 4) {
                        this.setMoveDirection((byte) value);
                    }
            }
        } else {
            this.baseInfo[infoId] = value;
        }

    }

    /**
     * Adds delta to the stored value, wrapped to short, and sends the sum through setBaseInfo so
     * its clamping and side effects apply.
     */
    public void addBaseInfo(int infoId, short delta) {
        this.setBaseInfo(infoId, (short) (this.baseInfo[infoId] + delta));
    }

    /**
     * Stores a property and keeps its pair in range: writing health (0) or its maximum (1) clamps
     * 0 into 0..property 1, and likewise mana 2 against 3. With accumulate, changes to 0, 2, 16
     * and 33 go to onPropertyDelta before clamping: max 100, health 90, writing 130 reports +40
     * and stores 100. An update event follows unless the property is muted with
     * setNotifyUpdateUIProperty.
     */
    public void setPropertyValue(int propId, int value, boolean accumulate, int sourceKey) {
        int oldValue = this.properties[propId];
        switch (propId) {
            case 0:
                if (accumulate) {
                    this.onPropertyDelta(propId, value - oldValue, sourceKey);
                }

                this.properties[propId] = value;
                this.clampHealth();
                break;
            case 1:
                this.properties[propId] = value;
                this.clampHealth();
                break;
            case 2:
                if (accumulate) {
                    this.onPropertyDelta(propId, value - oldValue, sourceKey);
                }

                this.properties[propId] = value;
                this.clampMana();
                break;
            case 3:
                this.properties[propId] = value;
                this.clampMana();
                break;
            case 16:
            case 33:
                if (accumulate) {
                    this.onPropertyDelta(propId, value - oldValue, sourceKey);
                }

                this.properties[propId] = value;
                break;
            default:
                this.properties[propId] = value;
        }

        if (this.hasNotifyBitsOf(propId)) {
            this.sendEvent((byte) 1, propId);
        }

    }

    /**
     * value is the new total, not an increase. Stats 1, 2 and 3 map to properties 0, 2 and 16 with
     * baseInfo[27] as the source key; other stats are ignored.
     */
    public void applyStatBonus(int stat, int value) {
        switch (stat) {
            case 1:
                this.setPropertyValue(0, value, true, this.baseInfo[27]);
                break;
            case 2:
                this.setPropertyValue(2, value, true, this.baseInfo[27]);
                break;
            case 3:
                this.setPropertyValue(16, value, true, this.baseInfo[27]);
        }

    }

    /**
     * Read-only stat view for scripts. Types 13 and 14 scale a maximum by a rate per 10000:
     * properties[1] 500 with properties[26] 300 gives 15. Per-tick values (0, 7, 8, 9, 11 cleared
     * in resetStateTimer; 4, 5, 6, 10, 12, 15, 16 in resetStats) report only what happened since
     * those resets. Unknown types give 0.
     */
    public int getStat(int type) {
        switch (type) {
            case 0:
                return this.damageDealt;
            case 1:
                return this.properties != null ? this.properties[0] : 0;
            case 2:
                return this.properties != null ? this.properties[2] : 0;
            case 3:
                return this.properties != null ? this.properties[16] : 0;
            case 4:
                return this.lastDamage;
            case 5:
                return this.knockbackX;
            case 6:
                return this.knockbackY;
            case 7:
                return this.stepX;
            case 8:
                return this.stepY;
            case 9:
                return this.drainTotal;
            case 10:
                return this.manaTaken;
            case 11:
                return this.totalDamage;
            case 12:
                return this.healDone;
            case 13:
                return this.properties != null ? this.properties[1] * this.properties[26] / 10000 : 0;
            case 14:
                return this.properties != null ? this.properties[3] * this.properties[27] / 10000 : 0;
            case 15:
                return this.hitType;
            case 16:
                return this.shieldAdded;
            default:
                return 0;
        }
    }

    public void setProperty(int propId, int value) {
        this.setPropertyValue(propId, value, false, -1);
    }

    public void addProperty(int propId, int delta) {
        this.adjustProperty(propId, delta, false, -1);
    }

    /**
     * A zero delta on property 13 is skipped; any other zero delta still goes through
     * setPropertyValue and sends its event.
     */
    public void adjustProperty(int propId, int delta, boolean accumulate, int sourceKey) {
        if (propId != 13 || delta != 0) {
            this.setPropertyValue(propId, this.properties[propId] + delta, accumulate, sourceKey);
        }
    }

    public final void clampHealth() {
        if (this.properties[0] < 0) {
            this.properties[0] = 0;
        } else if (this.properties[0] > this.properties[1]) {
            this.properties[0] = this.properties[1];
        }

    }

    public final void clampMana() {
        if (this.properties[2] < 0) {
            this.properties[2] = 0;
        } else if (this.properties[2] > this.properties[3]) {
            this.properties[2] = this.properties[3];
        }

    }

    public final void clampAll() {
        this.clampHealth();
        this.clampMana();
    }

    public final void setMoveDistance(short distance) {
        this.moveDistance = distance;
    }

    public final short getMoveDistance() {
        return this.moveDistance;
    }

    public final void setMoveDirection(byte dir) {
        this.baseInfo[16] = dir;
    }

    public final short getMoveDirection() {
        return this.baseInfo[16];
    }

    /**
     * Teleports the actor. Mode 0 takes map coordinates clamped to the map, with (-1, -1) meaning
     * stay; mode 1 takes view-relative coordinates stored unclamped; other modes keep the
     * position. collisionOff sets flag 16, which draw and isTarget require, otherwise it is
     * cleared; flag 8, which handleMouse needs, is always set. Facing is applied with an animation
     * restart, and the stage re-sorts and refreshes its actors, following the player if this is
     * it.
     */
    public void moveToPosition(short x, short y, byte mode, byte direction, boolean collisionOff) {
        // Frees the occupancy cell of the old position before it changes.
        this.syncMapPosition();
        switch (mode) {
            case 0:
                if (x == -1 && y == -1) {
                    x = this.baseInfo[7];
                    y = this.baseInfo[8];
                }

                this.setPosition(x, y);
                break;
            case 1:
                this.baseInfo[7] = (short) (TileMap.getTargetX() + x);
                this.baseInfo[8] = (short) (TileMap.getCameraY() + y);
        }

        if (collisionOff) {
            this.setFlag(16);
        } else {
            this.clearFlag(16);
        }

        this.setFlag(8);
        this.setDirectionMode(direction, true);
        if (this == this.stage.getPlayer()) {
            this.stage.followPlayer();
        }

        this.stage.sortActors();
        this.stage.refreshActors();
    }

    public void clearPositionFlags() {
        this.clearFlag(16);
        this.clearFlag(8);
    }

    /**
     * Modes 0..3 set that facing, 4 a random one of the four, 6 the opposite of the current one; 5
     * and any other value leave it.
     */
    public final void setDirectionMode(byte mode, boolean resetAnim) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.setDirection(mode, resetAnim);
                break;
            case 4:
                this.setDirection((byte) ((int) (Math.random() * 4.0D)), resetAnim);
                break;
            case 6:
                this.setDirection(EventOperations.invertMode((byte) this.getDirection()), resetAnim);
        }

    }

    /**
     * Only an actual change reapplies the state table, so repeating the current facing never
     * restarts the animation.
     */
    private final void setDirection(byte dir, boolean resetAnim) {
        if (this.baseInfo[14] != dir) {
            this.baseInfo[14] = dir;
            this.applyStateTable(resetAnim);
        }

    }

    /**
     * Clamps each axis to the map: with width 40, x 45 becomes 39 and -3 becomes 0. Does nothing
     * without a tile map, and occupancy cells are not touched; callers pair it with
     * syncMapPosition and setMoveDirectionFlag where they need to.
     */
    public final void setPosition(int x, int y) {
        TileMap map = this.getTileMap();
        if (map == null) {
            return;
        }

        if (x < 0) {
            x = 0;
        } else if (x >= map.getMapWidth()) {
            x = (short) (map.getMapWidth() - 1);
        }

        if (y < 0) {
            y = 0;
        } else if (y >= map.getMapHeight()) {
            y = (short) (map.getMapHeight() - 1);
        }

        this.baseInfo[7] = (short) x;
        this.baseInfo[8] = (short) y;
    }

    @Override
    public final short getX() {
        return this.baseInfo[7];
    }

    @Override
    public final short getY() {
        return this.baseInfo[8];
    }

    @Override
    public final short getHeightOffset() {
        return this.baseInfo[20];
    }

    public final short getCollisionType() {
        return this.baseInfo[2];
    }

    /**
     * Defers a state change to the next resetStateTimer; a later call overwrites an earlier one.
     */
    public final void queueState(short value) {
        this.queuedState = value;
    }

    /**
     * A negative state enters abs(state) with an animation restart even when the state type is
     * unchanged: setState(-3) while in state 3 reapplies the table with a restart, because -3
     * differs from 3. Indices outside stateMasks and states whose mask has bit 1 are refused. A
     * positive state equal to the current one leaves the frame code as is; otherwise it is
     * reapplied, restarting the animation only when the state type changes.
     */
    public final void setState(short state) {
        short abs = (short) Math.abs(state);
        if (abs >= this.stateMasks.length) {
            return;
        }

        if (FeatureFlags.debugLog) {
            System.out.println(this + " setState=" + state);
        }

        if (this.hasStateFlag(abs, 1)) {
            return;
        }

        this.pendingState = state;
        this.lastState = this.baseInfo[9];
        if (this.lastState != state) {
            this.baseInfo[9] = abs;
            // If the previous state is outside the tables, the new state is stored but no frame
            // code is picked.
            if (this.lastState >= this.stateMasks.length) {
                return;
            }

            byte oldType = this.stateTypes[this.lastState];
            byte newType = this.stateTypes[abs];
            if (state < 0 || oldType != newType) {
                this.applyStateTable(true);
            } else {
                this.applyStateTable(false);
            }
        }

    }

    // Swaps sprite images of one action according to replaceMLG; each action is patched once.
    private void applyReplaceMap(short actionIndex) {
        // Runs only when replacements exist and this action is not yet patched; the parts of every
        // frame of the action are remapped in place.
        if (this.replaceMap != null && !this.replaced[actionIndex]) {
            if (this.animation == null) {
                return;
            }

            FrameSequence[] seqs = this.animation.getSequences();
            if (seqs == null) {
                return;
            }

            FrameSequence seq = seqs[actionIndex];
            ActionCommand[] frames = seq.getFrames();
            int len = frames.length;

            for (int i = 0; i < len; ++i) {
                SpritePart[] parts = frames[i].getParts();
                int partCount = parts.length;

                for (int j = 0; j < partCount; ++j) {
                    SpritePart part = parts[j];
                    short frameIndex;
                    // A part seen before is looked up by its original id: after 5 to 9 patches a
                    // part to 9 and the map later says 5 to 12, the part is found as 5 and becomes
                    // 12.
                    Short originalIndex = this.replacedIds.get(part);
                    if (originalIndex != null) {
                        frameIndex = (short) this.replaceMap.get(originalIndex.shortValue());
                    } else {
                        frameIndex = (short) this.replaceMap.get(part.getImageId());
                        if (frameIndex != -1) {
                            this.replacedIds.put(part, part.getImageId());
                        }
                    }

                    // A result of -1 leaves the part as it is, and so does an unmapped palette.
                    if (frameIndex != -1) {
                        part.setImageId(frameIndex);
                        if (this.replacePalettes != null) {
                            // Palettes are looked up by the part's palette id as it is now, not by
                            // an original id.
                            int paletteId = this.replacePalettes.get(part.getPaletteId());
                            if (paletteId != -1) {
                                part.setPaletteId((short) paletteId);
                            }
                        }
                    }
                }
            }

            this.replaced[actionIndex] = true;
        }

    }

    /**
     * Selects path frameId of track trackId from the world's motion data and starts it over.
     */
    public final void setFrameData(short trackId, short frameId) {
        this.motionPath = this.world.getMotionData().getPaths(trackId)[frameId];
        this.stepIndex = 0;
        this.lastFrameReached = false;
    }

    /**
     * Applies one offset of the motion path per call. The index runs 1..length-1 and then wraps
     * back to 1, so entry 0 is never applied: with 4 entries the steps are 1, 2, 3 (flagging the
     * last), then 1 again.
     */
    public final void stepFrame() {
        if (this.motionPath != null) {
            boolean blocked = false;
            this.lastFrameReached = false;
            short[] x = this.motionPath.getXs();
            short[] y = this.motionPath.getYs();
            ++this.stepIndex;
            if (this.stepIndex == x.length - 1) {
                this.lastFrameReached = true;
            } else if (this.stepIndex == x.length) {
                this.stepIndex = 1;
            } else if (this.stepIndex > x.length) {
                return;
            }

            short startX = this.nextX = this.baseInfo[7];
            short startY = this.nextY = this.baseInfo[8];
            TileMap map = this.stage.getTileMap();
            // The tile marker under the start cell is read before the cell is freed and written
            // back after the move, so the marker follows the actor.
            byte flag = map.getLayerValue((byte) 4, startX, startY);
            // Collision type 100 neither frees nor marks cells here.
            if (this.baseInfo[2] != 100) {
                this.syncMapPosition();
            }

            this.nextX += x[this.stepIndex];
            this.nextY += y[this.stepIndex];
            // Only collision types below 100 are stopped by blocked tiles; the others, player
            // actors aside, by the map's edge.
            if (this.baseInfo[2] < 100) {
                blocked = map.isBlocked(this.nextX, this.nextY, true);
            } else if (!(this instanceof PlayerInventory)) {
                blocked = !Collision.contains(this.nextX, this.nextY, 0, 0, map.getMapWidth(), map.getMapHeight());
            }

            // A non-controlled player actor may not leave the visible area.
            boolean outOfView = this instanceof PlayerInventory && this.getStage().getPlayer() != this
                    && !Collision.contains(this.nextX, this.nextY, TileMap.getTargetX(),
                            TileMap.getCameraY(), TileMap.getViewWidth(), TileMap.getViewHeight());
            // A blocked or out-of-view step leaves the position unchanged, but the path index
            // still advances.
            if (!outOfView && !blocked) {
                this.baseInfo[7] = this.nextX;
                this.baseInfo[8] = this.nextY;
            }

            if (this.baseInfo[2] != 100) {
                this.setMoveDirectionFlag(flag);
            }

        }
    }

    public final boolean isFrameChanged() {
        return this.lastFrameReached;
    }

    /**
     * Pointer handling that returns true when this actor takes the event. A type-0 event hits when
     * the actor has flag 8 and the point lies in its hurt box moved into view coordinates, and
     * with flag 268435456 the event is also consumed. Type 1 always resets the state to 1 and
     * returns true; type 2 is accepted only after a type-0 or type-2 event on this actor while
     * flag 8 is set.
     */
    public final boolean handleMouse(MouseEvent event) {
        Rect area;
        switch (event.getMouseType()) {
            case 0:
                if (this.checkFlag(8)) {
                    area = this.getHurtRect();
                    if (area == null) {
                        return false;
                    }

                    // The hurt box is the actor's reused hitBox, shifted here in place into view
                    // coordinates.
                    area.x -= TileMap.getTargetX();
                    area.y -= TileMap.getCameraY();
                    if (area.contains(event.getX(), event.getY())) {
                        if (this.checkFlag(268435456)) {
                            event.setConsumed(1);
                        }

                        this.mouseState = (byte) event.getMouseType();
                        return true;
                    }
                }
                break;
            case 1:
                this.mouseState = 1;
                return true;
            case 2:
                if ((this.mouseState == 0 || this.mouseState == 2) && this.checkFlag(8)) {
                    this.mouseState = 2;
                    return true;
                }
        }

        return false;
    }

    public final void resetMouseState() {
        this.mouseState = 1;
    }

    public void setListener(ActorListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener only while flag 8192 is set.
     */
    public void notifyListener() {
        if (this.listener != null && this.checkFlag(8192)) {
            this.listener.onActorEvent(this);
        }

    }

    /**
     * Moves without clamping or collision checks: the tile marker under the old cell is carried to
     * the new one, and nextX/nextY are synced so a following step starts here.
     */
    public void setPositionFields(short currentX, short currentY) {
        byte flag = this.getCurrentTileFlag();
        this.syncMapPosition();
        this.baseInfo[7] = currentX;
        this.nextX = currentX;
        this.baseInfo[8] = currentY;
        this.nextY = currentY;
        this.setMoveDirectionFlag(flag);
    }

    public final short getDirection() {
        return this.baseInfo[14];
    }

    public final short getState() {
        return this.baseInfo[9];
    }

    public short getBaseInfo(int infoId) {
        return this.baseInfo[infoId];
    }

    /**
     * -1 before properties exist or after release.
     */
    public int getProperty(int propId) {
        return this.properties != null ? this.properties[propId] : -1;
    }

    public int getCustomData(int index) {
        return this.customData[index];
    }

    public void setCustomData(int index, int value) {
        this.customData[index] = value;
    }

    public void addCustomData(int index, int delta) {
        this.setCustomData(index, this.customData[index] + delta);
    }

    public int getUnifiedCustomDatas(int index) {
        return this.unifiedCustomData[index];
    }

    public void setUnifiedCustomDatas(int index, int value) {
        this.unifiedCustomData[index] = value;
    }

    public void addUnifiedCustomData(int index, int delta) {
        this.setUnifiedCustomDatas(index, this.unifiedCustomData[index] + delta);
    }

    /**
     * Picks stateTable[state][facing] as the new frame code; a missing table or an out-of-range
     * state or facing leaves baseInfo[11] as it is.
     */
    private void applyStateTable(boolean resetAnim) {
        short direction = this.getDirection();
        short state = this.getState();
        if (this.stateTable != null && state >= 0 && state < this.stateTable.length && direction >= 0 && direction < this.stateTable[state].length) {
            short code = this.stateTable[state][direction];
            this.setStateCore(code, resetAnim);
        }
    }

    /**
     * The frame code is an action index into the track's sequences; after the optional restart,
     * image replacements for that action are applied if not done yet.
     */
    private void setStateCore(short code, boolean resetAnim) {
        this.baseInfo[11] = code;
        if (resetAnim) {
            this.resetFrame();
        }

        this.applyReplaceMap(code);
    }

    public void resetFrame() {
        this.player.reset();
    }

    /**
     * Called between ticks: the queued reaction state is entered first, then the per-tick totals
     * read by getStat 0, 7, 8, 9 and 11 are cleared and resultFlags restarts at 9.
     */
    public void resetStateTimer() {
        if (this.queuedState != -1) {
            this.setState(this.queuedState);
            this.queuedState = -1;
        }

        this.damageDealt = 0;
        this.stepY = 0;
        this.stepX = 0;
        this.drainTotal = 0;
        this.totalDamage = 0;
        this.resultFlags = 9;
    }

    /**
     * Runs at the end of every destroy() tick, so getStat 4, 5, 6, 10, 12, 15 and 16 report only
     * hits from the current tick.
     */
    private void resetStats() {
        this.manaTaken = 0;
        this.lastDamage = 0;
        this.healDone = 0;
        this.shieldAdded = 0;
        this.hitType = 0;
        // Knockback keeps Short.MAX_VALUE until a hit stores an offset.
        this.knockbackY = Short.MAX_VALUE;
        this.knockbackX = Short.MAX_VALUE;
    }

    /**
     * Runs per-tick work in this order: listener, onDestroy hook, motion path step, skills, buffs,
     * then clearing the last hit results. release() is what frees the actor.
     */
    public void destroy() {
        if (this.controller != null) {
            this.controller.onUpdate(this);
        }

        this.onDestroy();
        this.stepFrame();
        this.updateSkills();
        this.updateBuffs();
        this.resetStats();
    }

    /**
     * While flag 2 is set (setFlag(2) also calls freeze()) the inherited update is skipped
     * entirely.
     */
    @Override
    public void update(int deltaMs) {
        if (!this.checkFlag(2)) {
            super.update(deltaMs);
        }
    }

    /**
     * One vertical physics step toward nextY; returns true when the actor lands or is stopped.
     * checkCollisionRect first handles leaving the map or view. Collision types below 100 then ask
     * the map for ground, others count as airborne, and on maps with option 4 an airborne actor
     * also tests other actors through resolveMovement. PlayerInventory actors, while the
     * controlled player is not one, stop at view edges the map options keep closed. A blocked step
     * snaps nextY to the obstacle and records 128 when falling or 32 when rising.
     */
    @Override
    public boolean fall(float m, byte mode, boolean gravRotation, float a, boolean instant) {
        this.resultFlags = 9;
        TileMap map = this.stage.getTileMap();
        int tileAdjust = 0;
        // Instant mode only settles the height offset. If nextHeightOffset >= 0 the actor lands:
        // offset 0, groundState 0, result true. Otherwise the offset takes nextHeightOffset,
        // groundState becomes 1 and the result is false.
        if (instant) {
            if (this.nextHeightOffset >= 0) {
                this.baseInfo[20] = 0;
                this.nextHeightOffset = 0;
                this.groundState = 0;
                return true;
            }

            this.baseInfo[20] = this.nextHeightOffset;
            this.groundState = 1;
            return false;
        }

        boolean screenScroll = map.hasOption(4);
        Rect viewRect = this.stage.getView();
        byte tileFlag = map.getLayerValue((byte) 4, this.baseInfo[7], this.baseInfo[8]);
        this.syncMapPosition();
        // Hit box at the target point; it is the actor's reused hitBox object.
        Rect hitRect = this.getHitBoxAt(this.nextX, this.nextY);
        if (this.checkCollisionRect(hitRect, map, viewRect)) {
            return true;
        }

        this.groundState = this.baseInfo[2] < 100
                ? map.checkGround(this.baseInfo[7], this.nextY, true, mode, gravRotation)
                : (byte) 1;
        boolean obstacleFound = this.groundState == 0;
        int baseDirFlag = obstacleFound ? 2 : 1;
        int postFlag;
        // A result of 4 from resolveMovement means another actor, a view edge or a blocking tile
        // is in the way.
        if (screenScroll && !obstacleFound && this.baseInfo[2] < 100
                && (postFlag = this.resolveMovement(false, gravRotation, this.nextY - this.baseInfo[8], viewRect)) != 1) {
            obstacleFound = true;
        } else {
            postFlag = baseDirFlag;
        }

        if (this instanceof PlayerInventory && !(this.stage.getPlayer() instanceof PlayerInventory)
                && (!map.hasOption(16) && this.nextY < TileMap.getCameraY()
                        || !map.hasOption(32) && this.nextY > TileMap.getCameraBottom()
                        || !map.hasOption(64) && this.nextX < TileMap.getTargetX()
                        || !map.hasOption(128) && this.nextX > TileMap.getTargetRight())) {
            obstacleFound = true;
            postFlag = 2;
        }

        if (!obstacleFound) {
            this.setPosition(this.baseInfo[7], this.nextY);
        } else {
            this.resultFlags = postFlag | (this.nextY > this.baseInfo[8] ? 128 : 32);
            // moveMode decides the snap: mode 1 uses the tile row below or the bottom of the
            // blocking box left in tmpHitBox, modes 3, 4 and 6 the row above or the top of that
            // box.
            switch (this.moveMode) {
                case 1:
                    if (postFlag == 2) {
                        tileAdjust = 1;
                    } else if (hitRect != null) {
                        this.nextY = (short) (tmpHitBox.getBottom() + hitRect.height + 1);
                    }
                    break;
                case 3:
                case 4:
                case 6:
                    if (postFlag == 2) {
                        tileAdjust = -1;
                    } else if ((postFlag & 128) == 0 && hitRect != null) {
                        this.nextY = (short) (tmpHitBox.y - hitRect.getBottom() + this.nextY);
                    }
                    break;
                default:
                    break;
            }

            // Tile obstacles snap to a tile edge shifted by tileAdjust unless that tile's layer-2
            // value is 1 or 127. Example: tile height 16, nextY 50, tileAdjust -1 gives row 50/16
            // - 1 = 2, so nextY becomes 2*16 + 16 - 1 = 47.
            if (postFlag == 2) {
                int targetCol = this.nextX / map.getTileWidth();
                int targetRow = this.nextY / map.getTileHeight() + tileAdjust;
                byte info = map.getTileValue((byte) 2, targetCol, targetRow);
                if (info != 1 && info != 127) {
                    this.nextY = (short) (targetRow * map.getTileHeight() + (map.getTileHeight() + tileAdjust));
                }
            }

            this.setPosition(this.baseInfo[7], this.nextY);
        }

        this.setMoveDirectionFlag(tileFlag);
        return obstacleFound;
    }

    /**
     * Keeps the vertical move inside the map and the view: it returns true with resultFlags 130
     * when the box, or without a box the point nextY, would pass the bottom edge, and with 34 when
     * the point would pass the top. A box above the top edge is pushed back inside with 34 but the
     * step goes on. Without a box, a view edge stops only a point that starts inside it.
     */
    private boolean checkCollisionRect(Rect hitRect, TileMap map, Rect viewRect) {
        if (hitRect != null && !hitRect.isEmpty()) {
            int topCheck = hitRect.y + this.nextY - this.baseInfo[8];
            int bottomCheck = hitRect.getBottom() + this.nextY - this.baseInfo[8];
            if (hitRect.y >= 0 && (viewRect == null || hitRect.y >= viewRect.y || topCheck < viewRect.y)) {
                if (hitRect.getBottom() >= map.getMapHeight() || viewRect != null && hitRect.getBottom() > viewRect.getBottom() && bottomCheck <= viewRect.getBottom()) {
                    this.baseInfo[8] = (short) (viewRect != null ? this.baseInfo[8] + (viewRect.getBottom() - bottomCheck) : this.baseInfo[8]);
                    this.nextY = this.baseInfo[8];
                    this.resultFlags = 130;
                    return true;
                }
            } else {
                this.baseInfo[8] = (short) (viewRect != null ? this.baseInfo[8] + (topCheck - viewRect.y) + 1 : this.baseInfo[8]);
                this.nextY = this.baseInfo[8];
                this.resultFlags = 34;
            }
        } else {
            if (this.nextY < 0 || viewRect != null && this.nextY < viewRect.y && this.baseInfo[8] >= viewRect.y) {
                this.nextY = this.baseInfo[8];
                this.resultFlags = 34;
                return true;
            }

            if (this.nextY >= map.getMapHeight() || viewRect != null && this.nextY > viewRect.getBottom() && this.baseInfo[8] <= viewRect.getBottom()) {
                this.nextY = this.baseInfo[8];
                this.resultFlags = 130;
                return true;
            }
        }

        return false;
    }

    public boolean isInRect(int offsetX, int offsetY, int width, int height) {
        return Collision.contains(this.baseInfo[7], this.baseInfo[8], offsetX, offsetY, width, height);
    }

    /**
     * Tests the actor's map point, converted to view coordinates by subtracting the camera origin
     * less its offset, against the map's touch area; false without a map or touch area.
     */
    public boolean isOverlapped() {
        TileMap map = this.getTileMap();
        if (map != null) {
            int mx = TileMap.getTargetX() - TileMap.getOffsetX();
            int my = TileMap.getCameraY() - TileMap.getOffsetY();
            int localMX = this.baseInfo[7] - mx;
            int localMY = this.baseInfo[8] - my;
            Rect rect = map.getTouchArea();
            if (rect != null && rect.contains(localMX, localMY)) {
                return true;
            }
        }

        return false;
    }

    /**
     * AbstractUnit actors use the single-point test; others intersect the current frame's bound
     * rectangle, placed the same way, with the touch area.
     */
    public boolean isTouching() {
        if (this instanceof AbstractUnit) {
            return this.isOverlapped();
        }

        TileMap map = this.getTileMap();
        ActionCommand cmd = this.getCurrentCommand(false);
        if (map != null && cmd != null) {
            int mx = TileMap.getTargetX() - TileMap.getOffsetX();
            int my = TileMap.getCameraY() - TileMap.getOffsetY();
            short lx = cmd.getBoundX();
            short ly = cmd.getBoundY();
            short w = cmd.getBoundWidth();
            short h = cmd.getBoundHeight();
            int x = lx + (this.baseInfo[7] - mx);
            int y = ly + (this.baseInfo[8] - my);
            Rect mapRect = map.getTouchArea();
            if (mapRect != null) {
                return Collision.intersects(x, y, w, h, mapRect.x, mapRect.y, mapRect.width, mapRect.height);
            }
        }

        return false;
    }

    /**
     * Frame callback from the player. The frame's move step and commands run only when looped is
     * false; the frame tint is applied on every call, but unforced, so a running timed tint such
     * as a hurt flash is kept.
     */
    @Override
    public void onFrame(ActionCommand cmd, boolean looped) {
        if (!looped) {
            this.applyFrameAction(cmd);
            this.handleCommand(this.stage, cmd);
        }

        this.setTint(cmd.getTint(), (byte) 0, false);
    }

    @Override
    public int getFrameDelay(ActionCommand cmd) {
        return this.frameDelays != null ? this.frameDelays.get(cmd.getId(), 0) : 0;
    }

    public void addFrameDelay(int commandId, int delay) {
        if (this.frameDelays == null) {
            this.frameDelays = new IntIntMap();
        }

        if (delay == 0) {
            this.frameDelays.remove(commandId);
        } else {
            this.frameDelays.put(commandId, delay);
        }

    }

    /**
     * Re-runs the current frame's commands and tint without advancing the animation; only for
     * visible actors (flag 16) with a type-0 track and an active frame.
     */
    public void processFrameEnd() {
        if (this.animation != null && this.checkFlag(16)) {
            if (this.animation.getType() == 0) {
                ActionCommand cmd = this.getCurrentCommand(true);
                if (cmd != null && cmd.isActive()) {
                    this.handleCommand(this.stage, cmd);
                    this.setTint(cmd.getTint(), (byte) 0, false);
                }
            }

        }
    }

    private final void playAnimation(AnimationPlayer player, int initFrame, boolean force) {
        this.playTrack(player, this.animation, initFrame, force);
    }

    /**
     * Does nothing without a track, or for a hidden actor (flag 16 clear) unless forced; flag
     * 16384 is passed on to updateTrack. Every advance also counts scaleFrames down, so a
     * transition lasts duration advances whichever player is advanced, and with no transition the
     * scale is pinned to its target.
     */
    private final void playTrack(AnimationPlayer player, AnimationTrack track, int initFrame, boolean force) {
        if (track != null && (force || this.checkFlag(16))) {
            player.updateTrack(track, initFrame, this, this.checkFlag(16384));

            if (this.scaleFrames > 0) {
                --this.scaleFrames;
                this.baseInfo[28] += this.scaleStepX;
                this.baseInfo[29] += this.scaleStepY;
            } else {
                this.baseInfo[28] = this.targetScaleX;
                this.baseInfo[29] = this.targetScaleY;
            }

        }
    }

    public final void playFrameAt(int targetFrame) {
        this.playAnimation(this.player, targetFrame, false);
    }

    /**
     * Advances the actor's own player with the frame code as initial frame; does nothing while
     * hidden.
     */
    public final void playCurrentFrame() {
        this.playFrameAt(this.baseInfo[11]);
    }

    /**
     * Moves by one frame's move step along the facing. A negative step inverts the direction and
     * moves the absolute distance: facing 3 with step -4 moves 4 along invertMode(3). moveDistance
     * is restored afterwards, but baseInfo[16] keeps the direction used, and resultFlags holds
     * this step's outcome.
     */
    private void applyMoveAction(short distance) {
        byte mode = (byte) this.baseInfo[14];
        short lastDistance = this.getMoveDistance();
        if (distance < 0) {
            distance = (short) (-distance);
            mode = EventOperations.invertMode(mode);
        }

        this.setMoveDistance(distance);
        this.setMoveDirection(mode);
        this.stepMove();
        this.setMoveDistance(lastDistance);
    }

    private void applyFrameAction(ActionCommand frame) {
        this.applyMoveAction(frame.getMoveStep());
    }

    /**
     * Sets flag 32768 on every other stage object that is not an AbstractUnit and lacks flag
     * 1073741824.
     */
    @Override
    public void refresh() {
        for (GameActor act : this.stage.getObjects()) {
            if (act != null && act != this && !(act instanceof AbstractUnit) && !act.checkFlag(1073741824)) {
                act.setFlag(32768);
            }
        }

    }

    public final boolean isAnimationEnd() {
        return this.player.isFinished();
    }

    public final boolean isAnimationActive() {
        return this.player.isPlaying();
    }

    /**
     * Starts the script template in baseInfo[17] when one is set, no script is running and flag
     * 8192 is clear. Returns true only if the script is still running after its first execute
     * call; a script that finishes at once gives false.
     */
    public final boolean tryReplace() {
        if (this.baseInfo[17] > -1 && !super.isRunning() && !this.checkFlag(8192)) {
            short templateId = this.baseInfo[17];
            this.setScript(this.getStage().getScripts()[templateId]);
            super.execute(this.world.getInterpreter());
            this.clearStateHistory();
            if (super.isRunning()) {
                return true;
            }
        }

        return false;
    }

    /**
     * One step toward (tx, ty) at speed baseInfo[15], split into a horizontal then a vertical
     * stepMove. Speed 10 toward dx 30, dy 40 gives moveX 6 and moveY 8, so right 6 then down 8.
     * When both remaining distances fit in one step the actor jumps to the target and false is
     * returned, as it is when already there; otherwise true if either axis moved. moveDistance and
     * baseInfo[16] keep the last axis's values.
     */
    public final boolean moveTowards(int tx, int ty) {
        int dx = tx - this.baseInfo[7];
        int dy = ty - this.baseInfo[8];
        if (dx == 0 && dy == 0) {
            return false;
        } else {
            double angle = Math.atan2(dy, dx);
            if (angle < 0.0D) {
                angle += 6.283185307179586D;
            }

            double stepXValue = this.baseInfo[15];
            double cos = Math.cos(angle);
            int moveX = (int) (stepXValue * cos);
            double stepYValue = this.baseInfo[15];
            double sin = Math.sin(angle);
            int moveY = (int) (stepYValue * sin);
            if (Math.abs(dx) <= Math.abs(moveX) && Math.abs(dy) <= Math.abs(moveY)) {
                this.setPositionFields((short) tx, (short) ty);
                return false;
            } else {
                this.moveDistance = (short) Math.abs(moveX);
                this.baseInfo[16] = moveX > 0 ? (short) 3 : 2;
                boolean movedX = this.stepMove();
                this.moveDistance = (short) Math.abs(moveY);
                this.baseInfo[16] = moveY > 0 ? (short) 1 : 0;
                boolean movedY = this.stepMove();
                return movedX || movedY;
            }
        }
    }

    // Moves one step along baseInfo[16]; resultFlags receives the blocking side (|2) or 1 on success.
    public final boolean stepMove() {
        // Directions: 0 decreases y, 1 increases y, 2 decreases x, 3 increases x; any other value
        // moves nowhere with direction bits 0. Each case refuses to leave the map, or to cross a
        // view edge from inside (an actor already outside may keep moving), with resultFlags 34,
        // 130, 18 or 66.
        this.resultFlags = 1;
        short distance = this.moveDistance;
        if (distance == 0) {
            return false;
        }

        TileMap map = this.stage.getTileMap();
        short startX = this.baseInfo[7];
        this.nextX = startX;
        short startY = this.baseInfo[8];
        this.nextY = startY;
        boolean isWorldMap = map.hasOption(4);
        Rect boundary = this.stage.getView();
        byte tileFlag = map.getLayerValue((byte) 4, startX, startY);
        this.syncMapPosition();
        int directionFlag;
        switch (this.baseInfo[16]) {
            case 0:
                // Each step moves the whole move distance, at least 1.
                this.stepY = (short) -distance;
                if (this.stepY == 0) {
                    this.stepY = -1;
                }

                this.nextY += this.stepY;
                if (this.nextY >= 0 && (boundary == null || this.nextY >= boundary.y || startY < boundary.y)) {
                    directionFlag = 32;
                    break;
                }

                this.resultFlags = 34;
                return false;
            case 1:
                this.stepY = (short) distance;
                if (this.stepY == 0) {
                    this.stepY = 1;
                }

                this.nextY += this.stepY;
                if (this.nextY < map.getMapHeight() && (boundary == null || this.nextY <= boundary.getBottom() || startY > boundary.getBottom())) {
                    directionFlag = 128;
                    break;
                }

                this.resultFlags = 130;
                return false;
            case 2:
                this.stepX = (short) -distance;
                if (this.stepX == 0) {
                    this.stepX = -1;
                }

                this.nextX += this.stepX;
                if (this.nextX >= 0 && (boundary == null || this.nextX >= boundary.x || startX < boundary.x)) {
                    directionFlag = 16;
                    break;
                }

                this.resultFlags = 18;
                return false;
            case 3:
                this.stepX = (short) distance;
                if (this.stepX == 0) {
                    this.stepX = 1;
                }

                this.nextX += this.stepX;
                if (this.nextX < map.getMapWidth() && (boundary == null || this.nextX <= boundary.getRight() || startX > boundary.getRight())) {
                    directionFlag = 64;
                    break;
                }

                this.resultFlags = 66;
                return false;
            default:
                directionFlag = 0;
                break;
        }

        // On maps with option 4 the whole hit box must fit in the map; an actor without a current
        // frame counts as not fitting.
        if (isWorldMap && !this.canMoveTo(map, this.nextX, this.nextY)) {
            this.resultFlags = directionFlag | 2;
            return false;
        }

        int dstX;
        int dstY;
        // Collision types below 100 consult the map per axis; type 99 treats result 4 as passable,
        // and on option-4 maps a passable result is checked again against other actors. Types 100
        // and above pass freely.
        if (this.baseInfo[2] < 100) {
            if (startX != this.nextX) {
                dstX = map.getMoveResult(this.nextX, startY);
                if (this.baseInfo[2] == 99 && dstX == 4) {
                    dstX = 1;
                }

                if (isWorldMap && dstX == 1) {
                    dstX = this.resolveMovement(true, this.groundState == 2, this.nextX - startX, boundary);
                }
            } else {
                dstX = 1;
            }

            if (startY != this.nextY) {
                dstY = map.getMoveResult(startX, this.nextY);
                if (this.baseInfo[2] == 99 && dstY == 4) {
                    dstY = 1;
                }

                if (isWorldMap && dstY == 1) {
                    dstY = this.resolveMovement(false, this.groundState == 2, this.nextY - startY, boundary);
                }
            } else {
                dstY = 1;
            }
        } else {
            dstY = 1;
            dstX = 1;
        }

        // PlayerInventory actors, while the controlled player is not one, stop at view edges the
        // map options do not open.
        if (this instanceof PlayerInventory && !(this.getStage().getPlayer() instanceof PlayerInventory)) {
            if (!map.hasOption(16) && this.nextY < TileMap.getCameraY() || !map.hasOption(32) && this.nextY > TileMap.getCameraBottom()) {
                dstY = 2;
            }

            if (!map.hasOption(64) && this.nextX < TileMap.getTargetX() || !map.hasOption(128) && this.nextX > TileMap.getTargetRight()) {
                dstX = 2;
            }
        }

        // Each axis is applied or recorded on its own, and a blocked vertical result overwrites a
        // blocked horizontal one in resultFlags. The return value is bit 1, which stays set from
        // the start unless a block overwrote it.
        if (dstX == 1) {
            this.setPosition(this.nextX, this.baseInfo[8]);
        } else {
            this.resultFlags = dstX | directionFlag;
        }

        if (dstY == 1) {
            this.setPosition(this.baseInfo[7], this.nextY);
        } else {
            this.resultFlags = directionFlag | dstY;
        }

        this.setMoveDirectionFlag(tileFlag);
        return (this.resultFlags & 1) != 0;
    }

    /**
     * Sets the shared tmpHitBox to the whole map and asks whether the hit box at the target lies
     * entirely inside it.
     */
    private boolean canMoveTo(TileMap map, short targetX, short targetY) {
        tmpHitBox.x = 0;
        tmpHitBox.y = 0;
        tmpHitBox.width = map.getMapWidth();
        tmpHitBox.height = map.getMapHeight();
        HitBox hitRect = this.getHitBoxAt(targetX, targetY);
        return hitRect != null ? tmpHitBox.contains(hitRect) : false;
    }

    /**
     * Returns 1 when the way is free and 4 when something blocks it; an actor with a nonzero
     * height offset is always free. tmpHitBox is reset to one tile's size for tryEscape. A
     * neighbour tile in the move direction must exist, and flag 536870912 adds the view and tile
     * escape test before the actor collision test.
     */
    private int resolveMovement(boolean horizontal, boolean positive, int offset, Rect boundary) {
        tmpHitBox.reset();
        if (this.baseInfo[20] != 0) {
            return 1;
        }

        TileMap map = this.getTileMap();
        short tileWidth = map.getTileWidth();
        short tileHeight = map.getTileHeight();
        tmpHitBox.width = tileWidth;
        tmpHitBox.height = tileHeight;
        int tx = this.nextX / tileWidth;
        int ty = this.nextY / tileHeight;
        short maxColumn = map.getMaxColumn();
        if (horizontal) {
            if (offset < 0) {
                if (tx - 1 >= 0) {
                    if (this.checkFlag(536870912) && this.tryEscape(map, boundary, (byte) 2)) {
                        return 4;
                    }

                    if (this.tryCollisionMove(tileWidth, tileHeight, positive, false, (byte) 2)) {
                        return 4;
                    }
                }
            } else if (offset > 0 && tx + 1 <= maxColumn) {
                if (this.checkFlag(536870912) && this.tryEscape(map, boundary, (byte) 3)) {
                    return 4;
                }

                if (this.tryCollisionMove(tileWidth, tileHeight, positive, false, (byte) 3)) {
                    return 4;
                }
            }
        } else if (offset < 0) {
            if (ty - 1 >= 0) {
                boolean escaped = this.checkFlag(536870912) && this.tryEscape(map, boundary, (byte) 0);
                // Moving up, the escape result is passed on so the collision test can compare
                // against the escape box, and it blocks even when no actor does.
                if (this.tryCollisionMove(tileWidth, tileHeight, positive, escaped, (byte) 0) || escaped) {
                    return 4;
                }
            }
        } else if (offset > 0 && ty + 1 <= map.getMaxRow()) {
            if (this.checkFlag(536870912) && this.tryEscape(map, boundary, (byte) 1)) {
                return 4;
            }

            if (this.tryCollisionMove(tileWidth, tileHeight, positive, false, (byte) 1)) {
                return 4;
            }
        }

        return 1;
    }

    /**
     * If the hit box straddles the boundary, tmpHitBox becomes the boundary-sized area next to it
     * in the move direction. Otherwise the tiles under the box are scanned row by row and the
     * first with layer-2 value 1 or 127 is left in tmpHitBox, one tile in size, with groundState
     * 0. Example: tile width 16 and a box at x 20 with width 32 covers columns 1..3.
     */
    private boolean tryEscape(TileMap map, Rect boundary, byte direction) {
        Rect rect = this.getHitBoxAt(this.nextX, this.nextY);
        if (rect != null) {
            if (boundary != null && !boundary.contains(rect) && boundary.intersects(rect)) {
                boundary.copyTo(tmpHitBox);
                switch (direction) {
                    case 0:
                        tmpHitBox.y = boundary.y - boundary.height;
                        break;
                    case 1:
                        tmpHitBox.y = boundary.y + boundary.height;
                        break;
                    case 2:
                        tmpHitBox.x = boundary.x - boundary.width;
                        break;
                    case 3:
                        tmpHitBox.x = boundary.x + boundary.width;
                        break;
                    default:
                        break;
                }

                return true;
            }

            int startTX = rect.x / map.getTileWidth();
            int endTX = (rect.getRight() - 1) / map.getTileWidth();
            int startTY = rect.y / map.getTileHeight();
            int endTY = (rect.getBottom() - 1) / map.getTileHeight();

            for (int ty = startTY; ty <= endTY; ++ty) {
                for (int tx = startTX; tx <= endTX; ++tx) {
                    byte info = map.getTileValue((byte) 2, tx, ty);
                    if (info == 1 || info == 127) {
                        tmpHitBox.x = tx * tmpHitBox.width;
                        tmpHitBox.y = ty * tmpHitBox.height;
                        this.groundState = 0;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Scans eligible actors from the end of the list and stops at the first whose hit box overlaps
     * this one at the target point. Collision type 99 never collides. On a hit the other box goes
     * to tmpHitBox and groundState becomes 0.
     */
    private boolean tryCollisionMove(short tileWidth, short tileHeight, boolean positive, boolean escaped, byte direction) {
        if (this.baseInfo[2] == 99) {
            return false;
        }

        FastList<GameActor> actors = this.stage.getActorList();
        Rect rect = this.getHitBoxAt(this.nextX, this.nextY);
        if (rect != null) {
            rect.copyTo(scratchRect);
            int i = actors.size();
            while (--i >= 0) {
                GameActor act = actors.get(i);
                // Candidates must be visible (16), have flag 1024, pass isOtherAllowed, not be
                // AbstractUnits and have a collision type from 1 to 98.
                if (act != null && act != this && act.checkFlag(16) && act.checkFlag(1024) && this.isOtherAllowed(act)
                        && !(act instanceof AbstractUnit) && act.baseInfo[2] != 0 && act.baseInfo[2] != 99 && act.baseInfo[2] < 100) {
                    HitBox other = act.getHitBoxRect();
                    if (other != null && scratchRect.intersects(other)) {
                        if (positive) {
                            // With positive set, only other boxes of odd type block. The first
                            // even one sets groundState to 2 and ends the scan.
                            if (other.getType() % 2 != 0) {
                                if (escaped) {
                                    switch (direction) {
                                        case 0:
                                            if (other.getBottom() < tmpHitBox.getBottom()) {
                                                this.groundState = 0;
                                                return true;
                                            }
                                            break;
                                        case 1:
                                            if (other.y > tmpHitBox.y) {
                                                this.groundState = 0;
                                                return true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                other.copyHitBoxTo(tmpHitBox);
                                this.groundState = 0;
                                return true;
                            }

                            this.groundState = 2;
                            return false;
                        }

                        // With escaped set, moving up (0) stops at an actor whose box ends above
                        // the escape box's bottom, and moving down (1) at one that starts below
                        // its top; in those cases tmpHitBox keeps the escape box.
                        if (escaped) {
                            switch (direction) {
                                case 0:
                                    if (other.getBottom() < tmpHitBox.getBottom()) {
                                        this.groundState = 0;
                                        return true;
                                    }
                                    break;
                                case 1:
                                    if (other.y > tmpHitBox.y) {
                                        this.groundState = 0;
                                        return true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        other.copyHitBoxTo(tmpHitBox);
                        this.groundState = 0;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Tests the chosen box against a rectangle, only for grounded visible actors with collision
     * type 1..98. Mode 0 uses the hit box and also needs flags 1 and 1024; modes 1..5 use
     * getHurtRect, getAttackRect, getTouchRect, getDefenseRect and getMouseArea; other modes give
     * false.
     */
    @Deprecated
    public boolean hitTest(short x, short y, short width, short height, byte mode) {
        if (this.baseInfo[20] == 0 && this.checkFlag(16) && this.baseInfo[2] != 0 && this.baseInfo[2] != 99 && this.baseInfo[2] < 100) {
            Rect rect = null;
            switch (mode) {
                case 0:
                    if (this.checkFlag(1) && this.checkFlag(1024)) {
                        rect = this.getHitBoxRect();
                    }
                    break;
                case 1:
                    rect = this.getHurtRect();
                    break;
                case 2:
                    rect = this.getAttackRect();
                    break;
                case 3:
                    rect = this.getTouchRect();
                    break;
                case 4:
                    rect = this.getDefenseRect();
                    break;
                case 5:
                    rect = this.getMouseArea();
            }

            return rect != null && rect.intersects(x, y, width, height);
        } else {
            return false;
        }
    }

    /**
     * Actors with flag 67108864 are passed over only when they share this actor's group.
     */
    private boolean isOtherAllowed(GameActor other) {
        return !other.checkFlag(67108864) || !this.isSameGroup(other);
    }

    /**
     * Only actors with flag 1 occupy a map cell. This frees the cell before a move, and
     * setMoveDirectionFlag writes the marker back at the new cell afterwards.
     */
    private void syncMapPosition() {
        TileMap map = this.getTileMap();
        if (this.checkFlag(1)) {
            map.clearOccupancy(this.baseInfo[7], this.baseInfo[8]);
        }

    }

    private byte getCurrentTileFlag() {
        return this.getTileMap().getLayerValue((byte) 4, this.baseInfo[7], this.baseInfo[8]);
    }

    /**
     * Writes the tile marker at the current cell, for occupying actors (flag 1) only.
     */
    private void setMoveDirectionFlag(byte flag) {
        TileMap map = this.getTileMap();
        if (this.checkFlag(1)) {
            map.setLayerValue((byte) 4, this.baseInfo[7], this.baseInfo[8], flag);
        }

    }

    /**
     * For actors with flag 128. With no scroll running the position shifts by the camera's move
     * since its saved position. During a scroll it moves speed pixels every interval frames in the
     * scroll direction (0 up, 1 down, 2 left, 3 right) while the camera is not at that map edge;
     * interval 3 moves on frames 0, 3, 6 and so on.
     */
    public void updateScroll() {
        if (this.checkFlag(128)) {
            if (!TileMap.isScrolling()) {
                this.syncMapPosition();
                this.baseInfo[7] += TileMap.getTargetX() - TileMap.getSavedX();
                this.baseInfo[8] += TileMap.getCameraY() - TileMap.getSavedY();
            } else {
                TileMap map = this.getTileMap();
                short interval = TileMap.getScrollInterval();
                int speed = TileMap.getScrollSpeed();
                int currentFrame = Platform.getInstance().frameCount;
                switch (TileMap.getScrollMode()) {
                    case 0:
                        if (TileMap.getCameraY() > 0 && interval >= 1 && currentFrame % interval == 0) {
                            this.syncMapPosition();
                            this.baseInfo[8] -= speed;
                        }
                        break;
                    case 1:
                        if (TileMap.getCameraBottom() < map.getMapHeight() && interval >= 1 && currentFrame % interval == 0) {
                            this.syncMapPosition();
                            this.baseInfo[8] += speed;
                        }
                        break;
                    case 2:
                        if (TileMap.getTargetX() > 0 && interval >= 1 && currentFrame % interval == 0) {
                            this.syncMapPosition();
                            this.baseInfo[7] -= speed;
                        }
                        break;
                    case 3:
                        if (TileMap.getTargetRight() < map.getMapWidth() && interval >= 1 && currentFrame % interval == 0) {
                            this.syncMapPosition();
                            this.baseInfo[7] += speed;
                        }
                }
            }
        }

    }

    private void beginDraw(Canvas g) {
        if (this.tintColor != -1) {
            g.setTint(this.tintColor);
        }

        g.setBlendMode(this.blendMode);
    }

    /**
     * Counts the tint down once per drawn pass: setTint(c, 3) leaves the timer at -3, so passes 1
     * to 4 are tinted and the tint is cleared at the end of the fourth, while a duration of 0
     * tints one pass. Canvas tint and blend are reset either way.
     */
    private void endDraw(Canvas g) {
        if (this.tintTimer < 0) {
            ++this.tintTimer;
        } else if (this.tintColor != -1) {
            this.tintColor = -1;
        }

        g.setTint(-1);
        g.setBlendMode(-1);
    }

    /**
     * Draws at the map position minus the view offset plus the height offset, only while flag 16
     * is set: particles behind, the track at the record's scales in percent, the attached control
     * centred on that point, particles in front, then the name label.
     */
    public void draw(Canvas g, int frameIndex, int offsetX, int offsetY, boolean mirror) {
        if (this.animation != null) {
            short x = this.baseInfo[7];
            short y = this.baseInfo[8];
            int localX = x - offsetX;
            int localY = y - offsetY + this.baseInfo[20];
            if (this.checkFlag(16)) {
                if (this.particles != null) {
                    this.particles.drawBehind(g);
                }

                this.beginDraw(g);
                this.player.drawTrack(g, this.animation, frameIndex, localX, localY, mirror, this.baseInfo[28] / 100.0F, this.baseInfo[29] / 100.0F);
                if (this.control != null) {
                    this.control.setLeft(localX - (this.control.getWidth() >> 1) + this.controlOffsetX);
                    this.control.setTop(localY - (this.control.getHeight() >> 1) + this.controlOffsetY);
                }

                this.endDraw(g);
                if (this.particles != null) {
                    this.particles.drawFront(g);
                }

                if (this.nameText != null) {
                    Font font = Fonts.get(this.textStyle);
                    g.setFont(font);
                    g.setColor(this.textColor);
                    font.setAlpha(this.nameAlpha);
                    font.setScale(1.0F, 1.0F);
                    g.drawString(this.nameText, localX + this.nameOffsetX, localY + this.nameOffsetY, 17);
                }
            }

        }
    }

    public void draw(Canvas g, int offsetX, int offsetY) {
        boolean mirror = this.baseInfo[14] == 3;
        this.draw(g, this.baseInfo[11], offsetX, offsetY, mirror);
    }

    /**
     * Draws every active effect slot at the actor's screen point, recording the view offset in
     * each slot first.
     */
    public void drawSpecialEffects(Canvas g, int offsetX, int offsetY) {
        if (this.effectSlots != null) {
            boolean mirror = this.baseInfo[14] == 3;
            int localX = this.baseInfo[7] - offsetX;
            int localY = this.baseInfo[8] - offsetY + this.baseInfo[20];

            for (SkillEntry slot : this.effectSlots) {
                if (slot.isActive()) {
                    this.drawEffectSlot(g, slot, offsetX, offsetY, localX, localY, mirror, true);
                }
            }

        }
    }

    /**
     * A finished slot is returned to idle, and when the last active one finishes the actor leaves
     * the stage's effect list.
     */
    protected void drawEffectSlot(Canvas g, SkillEntry slot, int offsetX, int offsetY, int localX, int localY, boolean mirror, boolean updatePosition) {
        if (updatePosition) {
            slot.setOrigin((short) offsetX, (short) offsetY);
        }

        slot.draw(g, localX, localY, mirror);
        if (slot.isFinished()) {
            slot.finish();
            --this.activeSlots;
            if (this.activeSlots == 0) {
                this.stage.removeEffectActor(this);
            }
        }

    }

    /**
     * Draws one action of a track for a UI widget, advancing the widget's own player env. Type-0
     * tracks in mode 0 show and fire the current frame only while env's first counter is at least
     * 1; in a positive mode env.delay counts down each call while playing and the frame shows once
     * it reaches 0. Every other case advances env one step and draws. loadOriginal uses the
     * record's track, which for type-1 tracks also resets this actor's player resource.
     */
    @Override
    public FrameSequence playFrame(Canvas g, WidgetAnimation env, int offsetX, int offsetY, float scaleX, float scaleY, boolean loadOriginal) {
        short index = env.getActionIndex();
        int mode = env.getPlayMode();
        AnimationTrack track = loadOriginal ? this.loadAnimation(this.baseInfo[10]) : this.animation;
        if (track == null) {
            return null;
        }

        if (index < 0 || index >= track.getSequenceCount()) {
            return null;
        }

        if (track.getType() == 0) {
            FrameSequence[] seqs = track.getSequences();
            if (seqs == null) {
                return null;
            }

            FrameSequence seq = seqs[index];
            if (seq == null) {
                return null;
            }

            if (mode == 0) {
                if (env.getCounters()[0] >= 1) {
                    ActionCommand cmd = env.frameOf(seq);
                    if (cmd.isActive()) {
                        this.onFrame(cmd, false);
                    }

                    this.playFrameOn(g, env, track, index, offsetX, offsetY, scaleX, scaleY);
                    return seq;
                }
            } else if (mode > 0) {
                if (env.isPlaying()) {
                    --env.delay;
                }

                if (env.delay <= 0) {
                    ActionCommand cmd = env.frameOf(seq);
                    if (cmd.isActive()) {
                        this.onFrame(cmd, false);
                    }

                    this.playFrameOn(g, env, track, index, offsetX, offsetY, scaleX, scaleY);
                    return seq;
                }
            }
        }

        // Advancing here also steps this actor's scale transition, since playTrack does that on
        // every advance.
        this.playTrack(env, track, index, true);
        this.playFrameOn(g, env, track, index, offsetX, offsetY, scaleX, scaleY);
        return track.getSequences()[index];
    }

    @Override
    public FrameSequence playFrame(Canvas g, WidgetAnimation env, int offsetX, int offsetY, float scaleX, float scaleY) {
        return this.playFrame(g, env, offsetX, offsetY, scaleX, scaleY, false);
    }

    /**
     * Draws with the actor's tint, blend and mirroring and returns the action's sequence.
     */
    public FrameSequence playFrameOn(Canvas g, WidgetAnimation env, AnimationTrack track, int frameIndex, int offsetX, int offsetY, float scaleX, float scaleY) {
        boolean mirror = this.baseInfo[14] == 3;
        this.beginDraw(g);
        env.drawTrack(g, track, frameIndex, offsetX, offsetY, mirror, scaleX, scaleY);
        this.endDraw(g);
        return track.getSequences()[frameIndex];
    }

    /**
     * Current frame of action baseInfo[11] in the actor's player; null before initialize, after
     * release or without a track.
     */
    public final ActionCommand getCurrentCommand(boolean update) {
        if (this.baseInfo != null && this.animation != null && this.player != null) {
            short stateId = this.baseInfo[11];
            FrameSequence[] seqs = this.animation.getSequences();
            if (seqs != null) {
                return this.player.currentFrameOf(seqs[stateId]);
            }
        }

        return null;
    }

    public final Rect getMouseArea() {
        ActionCommand cmd = this.getCurrentCommand(true);
        return cmd != null ? this.getRectOf(cmd) : null;
    }

    public final Rect getRectOf(ActionCommand cmd) {
        return cmd.getMouseRect(this.baseInfo[7], (short) (this.baseInfo[8] + this.baseInfo[20]), this.baseInfo[14]);
    }

    /**
     * Built from the command's attack area at the actor's point raised by the height offset and
     * turned by its facing; getDefenseCenterX/Y and hitTest mode 4 read it.
     */
    public final Rect getDefenseRect() {
        ActionCommand cmd = this.getCurrentCommand(true);
        return cmd != null ? this.getDefenseRectOf(cmd) : null;
    }

    public final Rect getDefenseRectOf(ActionCommand cmd) {
        return cmd.getAttackArea(this.baseInfo[7], (short) (this.baseInfo[8] + this.baseInfo[20]), this.baseInfo[14]);
    }

    public final Rect getAttackRect() {
        ActionCommand cmd = this.getCurrentCommand(true);
        return cmd != null ? this.getAttackRectOf(cmd) : null;
    }

    /**
     * Built from the command's body rectangle at the raised point and facing.
     */
    public final Rect getAttackRectOf(ActionCommand cmd) {
        return cmd.getBodyRect(this.baseInfo[7], (short) (this.baseInfo[8] + this.baseInfo[20]), this.baseInfo[14]);
    }

    public final Rect getTouchRect() {
        ActionCommand cmd = this.getCurrentCommand(true);
        return cmd != null ? this.getTouchRectOf(cmd) : null;
    }

    public final Rect getTouchRectOf(ActionCommand cmd) {
        return cmd.getTouchRect(this.baseInfo[7], (short) (this.baseInfo[8] + this.baseInfo[20]), this.baseInfo[14]);
    }

    public final Rect getHurtRect() {
        return this.getHurtRectOf(this.getCurrentCommand(true));
    }

    public final Rect getHurtRectOf(ActionCommand cmd) {
        return this.getRectAt(cmd, this.baseInfo[7], (short) (this.baseInfo[8] + this.baseInfo[20]));
    }

    /**
     * Writes into the actor's single hitBox object, which getHurtRect, getHitBoxRect, getHitBoxAt,
     * buildHitBox and getBaseBox all return; a caller needing two of these at once must copy the
     * first.
     */
    public final Rect getRectAt(ActionCommand cmd, short x, short y) {
        if (cmd != null) {
            cmd.getHurtRect(x, y, this.baseInfo[14]).copyTo(this.hitBox);
            return this.hitBox;
        } else {
            return null;
        }
    }

    public final HitBox getHitBoxRect() {
        ActionCommand cmd = this.getCurrentCommand(true);
        return cmd != null ? this.getHitBoxOf(cmd) : null;
    }

    public final HitBox getHitBoxAt(short x, short y) {
        ActionCommand cmd = this.getCurrentCommand(true);
        return cmd != null ? this.buildHitBox(cmd, x, y) : null;
    }

    /**
     * Placed at the actor's point raised by the height offset, whereas getHitBoxAt takes the point
     * as given.
     */
    public final HitBox getHitBoxOf(ActionCommand cmd) {
        return this.buildHitBox(cmd, this.baseInfo[7], (short) (this.baseInfo[8] + this.baseInfo[20]));
    }

    public final HitBox buildHitBox(ActionCommand cmd, short x, short y) {
        cmd.getHitBox(x, y, this.baseInfo[14]).copyHitBoxTo(this.hitBox);
        return this.hitBox;
    }

    /**
     * Fills hitBox straight from baseInfo 3..6 without adding the actor's position.
     */
    public final Rect getBaseBox() {
        this.hitBox.x = this.baseInfo[3];
        this.hitBox.y = this.baseInfo[4];
        this.hitBox.width = this.baseInfo[5];
        this.hitBox.height = this.baseInfo[6];
        return this.hitBox;
    }

    public final HitBox getTmpHitBox() {
        return tmpHitBox;
    }

    /**
     * Returns the change actually stored after clamping: health 90 of 100 with +20 records 10, so
     * reverting the buff later takes back only 10.
     */
    private int applyPropertyMod(GameActor source, int propId, int modValue) {
        int oldValue = this.properties[propId];
        this.adjustProperty(propId, modValue, true, source.baseInfo[27]);
        return this.properties[propId] - oldValue;
    }

    /**
     * Adds or merges a buff and applies its stat changes; null without properties, or while status
     * 2 is set unless force. Stack mode 0 always adds a new instance; mode 2 merges into any buff
     * of the same group, other nonzero modes only into one from the same source. A merge adds the
     * duration when stackable (else restarts it), runs the old end effects, takes back the old
     * modifiers, installs the new data and level, reapplies and runs the new start effects.
     */
    public BuffState addBuff(short buffId, GameActor source, int duration, boolean force, short level) {
        if (this.properties != null && (!this.checkStatus(2) || force)) {
            if (this.buffs == null) {
                this.buffs = new ArrayList<>();
            }

            BuffData data = BuffState.getData(buffId);
            int groupId = data.getGroupId();
            byte stackMode = data.getStackMode();
            if (stackMode != 0) {
                for (BuffState buff : this.buffs) {
                    BuffData oldData = buff.getBuffData();
                    if (oldData.getGroupId() == groupId && (stackMode == 2 || buff.getSource() == source)) {
                        CustomDataEffect[] endEffects = oldData.getEndEffects();
                        CustomDataEffect[] startEffects = data.getStartEffects();
                        if (data.isStackable()) {
                            buff.remaining += duration;
                            buff.setDuration(buff.remaining, source);
                        } else {
                            buff.setDuration(duration, source);
                            buff.elapsed = 0;
                        }

                        if (endEffects != null) {
                            for (CustomDataEffect effect : endEffects) {
                                this.unifiedCustomData[effect.index] = EventOperations.computeSimpleValue(effect.operation,
                                        this.unifiedCustomData[effect.index], effect.getValue(buff.level));
                            }
                        }

                        // Remove the old modifiers before the buff data is replaced.
                        if (oldData.hasStatModifiers()) {
                            // Current health and mana lose a share matching the buff's maximum
                            // bonus: health 150 of max 200 with a +50 maximum bonus loses
                            // 150*50/200 = 37.
                            for (int prop = 0; prop < 39; prop++) {
                                if (prop != 0 && prop != 2) {
                                    this.addProperty(prop, -buff.applied[prop]);
                                } else {
                                    int next = prop + 1;
                                    if (this.properties[next] != 0) {
                                        this.addProperty(prop, (int) -(((long) this.properties[prop] * buff.applied[next]) / this.properties[next]));
                                    }
                                }
                            }
                        }

                        buff.setData(data, level);
                        // Descending order handles each maximum (3, 1) before its current value
                        // (2, 0). base is the property without the other buffs' contributions, so
                        // percentages do not compound: property 6 at 130, of which another buff
                        // gave 30, with a rate of 2000 yields 100*2000/10000 = 20. A percent
                        // shield (33) is taken of maximum health.
                        for (int prop = 38; prop > -1; prop--) {
                            int base = this.properties[prop];
                            for (BuffState other : this.buffs) {
                                if (other != buff) {
                                    if (prop != 0 && prop != 2) {
                                        base -= other.applied[prop];
                                        continue;
                                    }

                                    int next = prop + 1;
                                    if (this.properties[next] != 0) {
                                        base = (int) (base - ((long) this.properties[prop] * other.applied[next]) / this.properties[next]);
                                    }
                                }
                            }

                            if (data.isPercent(prop)) {
                                if (prop == 33) {
                                    base = this.properties[1];
                                }

                                long scaled = (long) base * buff.rates[prop] / 10000L;
                                buff.applied[prop] = (int) scaled;
                            }

                            // Raising a maximum also raises the current value in proportion,
                            // against the maximum before the raise: health 80/100 with +20 gains
                            // 20*80/100 = 16 and ends at 96/120. A bonus to a current value (0 or
                            // 2) is first scaled by the current share of its maximum.
                            if (prop != 1 && prop != 3) {
                                if (prop == 0 || prop == 2) {
                                    int next = prop + 1;
                                    if (this.properties[next] != 0) {
                                        long scaled = ((long) this.properties[prop] * buff.applied[prop]) / this.properties[next];
                                        buff.applied[prop] = (int) scaled;
                                    }
                                }

                                buff.applied[prop] = this.applyPropertyMod(source, prop, buff.applied[prop]);
                            } else if (this.properties[prop] != 0) {
                                int applied = buff.applied[prop];
                                int prev = prop - 1;
                                int current = (int) (((long) applied * this.properties[prev]) / this.properties[prop]);
                                buff.applied[prop] = this.applyPropertyMod(source, prop, buff.applied[prop]);
                                this.addProperty(prev, current);
                            }
                        }

                        this.clampAll();
                        if (startEffects != null) {
                            for (CustomDataEffect effect : startEffects) {
                                this.unifiedCustomData[effect.index] = EventOperations.computeSimpleValue(effect.operation,
                                        this.unifiedCustomData[effect.index], effect.getValue(level));
                            }
                        }

                        return buff;
                    }
                }
            }

            BuffState buff = BuffState.create(buffId, level);
            buff.setDuration(duration, source);
            if (this.buffs.add(buff)) {
                buff.elapsed = 0;
                // Same per-property computation as the merge branch, for the new instance.
                for (int prop = 38; prop > -1; prop--) {
                    int base = this.properties[prop];
                    for (BuffState other : this.buffs) {
                        if (buff != other) {
                            if (prop != 0 && prop != 2) {
                                base -= other.applied[prop];
                                continue;
                            }

                            int next = prop + 1;
                            if (this.properties[next] != 0) {
                                base = (int) (base - ((long) this.properties[prop] * other.applied[next]) / this.properties[next]);
                            }
                        }
                    }

                    if (data.isPercent(prop)) {
                        if (prop == 33) {
                            base = this.properties[1];
                        }

                        long scaled = (long) base * buff.rates[prop] / 10000L;
                        buff.applied[prop] = (int) scaled;
                    }

                    if (prop != 1 && prop != 3) {
                        if (prop == 0 || prop == 2) {
                            int next = prop + 1;
                            if (this.properties[next] != 0) {
                                long scaled = ((long) this.properties[prop] * buff.applied[prop]) / this.properties[next];
                                buff.applied[prop] = (int) scaled;
                            }
                        }

                        buff.applied[prop] = this.applyPropertyMod(source, prop, buff.applied[prop]);
                    } else if (this.properties[prop] != 0) {
                        int applied = buff.applied[prop];
                        int prev = prop - 1;
                        int current = (int) (((long) applied * this.properties[prev]) / this.properties[prop]);
                        buff.applied[prop] = this.applyPropertyMod(source, prop, buff.applied[prop]);
                        this.addProperty(prev, current);
                    }
                }

                this.clampAll();
                CustomDataEffect[] startEffects = buff.getBuffData().getStartEffects();
                if (startEffects != null) {
                    for (CustomDataEffect effect : startEffects) {
                        this.unifiedCustomData[effect.index] = EventOperations.computeSimpleValue(effect.operation,
                                this.unifiedCustomData[effect.index], effect.getValue(level));
                    }
                }

                return buff;
            }

            return null;
        }

        return null;
    }

    /**
     * Takes every buff's contribution off and marks it paused, so updateBuffs skips it. Properties
     * go in ascending order, so health and mana lose their share against maxima that still include
     * the bonus: 120/120 with a +20 maximum loses 120*20/120 = 20, then the maximum drops to 100.
     */
    public void pauseBuffs() {
        if (this.buffs != null && this.buffs.size() > 0) {
            for (int prop = 0; prop < 39; prop++) {
                for (BuffState buff : this.buffs) {
                    buff.paused = true;
                    if (prop != 0 && prop != 2) {
                        this.addProperty(prop, -buff.applied[prop]);
                        continue;
                    }

                    int next = prop + 1;
                    if (this.properties[next] != 0) {
                        this.addProperty(prop, (int) -(((long) this.properties[prop] * buff.applied[next]) / this.properties[next]));
                    }
                }
            }
        }
    }

    /**
     * Reapplies paused buffs; percent entries are recomputed from the unbuffed value, so changes
     * made while paused count. Example: maximum 100 with +20 returns to 120, and health 100 gains
     * 100*20/(120 - 20) = 20.
     */
    public void resumeBuffs() {
        if (this.buffs != null && this.buffs.size() > 0) {
            for (int prop = 0; prop < 39; prop++) {
                for (BuffState buff : this.buffs) {
                    buff.paused = false;
                    BuffData data = buff.getBuffData();
                    // 0 and 2 only follow their maxima below, as pauseBuffs took them.
                    if (prop == 0 || prop == 2) {
                        continue;
                    }

                    if (data.isPercent(prop)) {
                        long scaled = (long) this.properties[prop] * buff.rates[prop] / 10000L;
                        buff.applied[prop] = (int) scaled;
                        this.addProperty(prop, buff.applied[prop]);
                    } else {
                        this.addProperty(prop, buff.applied[prop]);
                    }

                    if (prop != 1 && prop != 3) {
                        continue;
                    }

                    // Raising a maximum also raises the current value in proportion, worked out
                    // against the maximum without the buff (as addBuff does, and pauseBuffs undoes).
                    if (this.properties[prop] != buff.applied[prop]) {
                        int prev = prop - 1;
                        this.addProperty(prev, (int) (((long) this.properties[prev] * buff.applied[prop]) / (this.properties[prop] - buff.applied[prop])));
                    }
                }
            }
        }
    }

    /**
     * Drops and releases every buff without reverting its stat changes or running end effects.
     */
    public void clearBuffs() {
        if (this.buffs != null) {
            for (int i = this.buffs.size() - 1; i > -1; i--) {
                this.buffs.remove(i).release();
            }
        }
    }

    /**
     * Removes up to count buffs whose group id lies in minGroup..maxGroup inclusive, newest first.
     * Each one has its modifiers reverted and its end effects run. A count of 0 or less does
     * nothing.
     */
    public void removeBuff(int minGroup, int maxGroup, int count) {
        // Current health and mana are lowered directly in the array here, without an update event;
        // the other properties go through addProperty.
        if (this.buffs != null && count > 0) {
            for (int i = this.buffs.size() - 1; i > -1; i--) {
                BuffState buff = this.buffs.get(i);
                BuffData data = buff.getBuffData();
                int groupId = data.getGroupId();
                if (groupId >= minGroup && groupId <= maxGroup && count > 0) {
                    if (data.hasStatModifiers()) {
                        for (int prop = 0; prop < 39; prop++) {
                            if (prop != 0 && prop != 2) {
                                this.addProperty(prop, -buff.applied[prop]);
                            } else {
                                int next = prop + 1;
                                if (this.properties[next] != 0) {
                                    long scaled = ((long) this.properties[prop] * buff.applied[next]) / this.properties[next];
                                    this.properties[prop] = (int) (this.properties[prop] - scaled);
                                }
                            }
                        }

                        this.clampAll();
                    }

                    CustomDataEffect[] endEffects = data.getEndEffects();
                    if (endEffects != null) {
                        for (CustomDataEffect effect : endEffects) {
                            this.unifiedCustomData[effect.index] = EventOperations.computeSimpleValue(effect.operation,
                                    this.unifiedCustomData[effect.index], effect.getValue(buff.level));
                        }
                    }

                    this.buffs.remove(i).release();
                    if (--count == 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Per-tick buff update, walked from the end so removals keep indices valid. Tick effects run
     * when elapsed is a multiple of the interval, every 30th tick for 30; an expired buff has its
     * modifiers reverted, its end effects run and is removed from the list; a live one reruns its
     * start effects marked repeating.
     */
    private void updateBuffs() {
        if (this.buffs != null) {
            for (int i = this.buffs.size() - 1; i > -1; i--) {
                BuffState buff = this.buffs.get(i);
                if (!buff.paused) {
                    buff.remaining--;
                    buff.elapsed++;
                    BuffData data = buff.getBuffData();
                    int interval = data.getInterval();
                    if (interval > 0 && buff.elapsed % interval == 0) {
                        CustomDataEffect[] tickEffects = data.getTickEffects();
                        if (tickEffects != null) {
                            for (CustomDataEffect effect : tickEffects) {
                                this.unifiedCustomData[effect.index] = EventOperations.computeSimpleValue(effect.operation,
                                        this.unifiedCustomData[effect.index], effect.getValue(buff.level));
                            }
                        }
                    }

                    if (buff.isExpired()) {
                        if (data.hasStatModifiers()) {
                            for (int prop = 0; prop < 39; prop++) {
                                if (prop != 0 && prop != 2) {
                                    this.addProperty(prop, -buff.applied[prop]);
                                } else {
                                    int next = prop + 1;
                                    if (this.properties[next] != 0) {
                                        this.properties[prop] -= (int) ((long) this.properties[prop] * buff.applied[next] / this.properties[next]);
                                    }
                                }
                            }

                            this.clampAll();
                        }

                        CustomDataEffect[] endEffects = data.getEndEffects();
                        if (endEffects != null) {
                            for (CustomDataEffect effect : endEffects) {
                                this.unifiedCustomData[effect.index] = EventOperations.computeSimpleValue(effect.operation,
                                        this.unifiedCustomData[effect.index], effect.getValue(buff.level));
                            }
                        }

                        this.buffs.remove(i);
                    } else {
                        CustomDataEffect[] startEffects = data.getStartEffects();
                        if (startEffects != null) {
                            for (CustomDataEffect effect : startEffects) {
                                if (effect.repeating) {
                                    this.unifiedCustomData[effect.index] = EventOperations.computeSimpleValue(effect.operation,
                                            this.unifiedCustomData[effect.index], effect.getValue(buff.level));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds or merges a skill by order id under the same stack modes as addBuff; a merged skill is
     * set up again and switched to the new table and level.
     */
    public SkillInstance addSkill(short skillId, GameActor source, int duration, short level, byte skillType, int baseDamage, short flagOverrides) {
        if (this.skills == null) {
            this.skills = new ArrayList<>();
        }

        PropertyTable table = SkillInstance.getData(skillId);
        int orderId = table.getOrderId();
        byte stackMode = table.getStackMode();
        if (stackMode != 0) {
            for (SkillInstance skill : this.skills) {
                if (skill.getTable().getOrderId() == orderId && (stackMode == 2 || skill.getSource() == source)) {
                    if (table.isStackable()) {
                        skill.remaining += duration;
                        skill.setup(skill.remaining, source, skillType, baseDamage, flagOverrides);
                    } else {
                        skill.setup(duration, source, skillType, baseDamage, flagOverrides);
                        skill.elapsed = 0;
                    }

                    skill.setTable(table, level);
                    return skill;
                }
            }
        }

        SkillInstance skill = SkillInstance.create(skillId, level);
        skill.setup(duration, source, skillType, baseDamage, flagOverrides);
        if (this.skills.add(skill)) {
            skill.elapsed = 0;
            return skill;
        }

        return null;
    }

    /**
     * Per tick: an interval of n applies the skill every nth tick, 0 every tick and a negative
     * interval never; expired skills are removed.
     */
    private void updateSkills() {
        if (this.skills != null) {
            for (int i = this.skills.size() - 1; i > -1; i--) {
                SkillInstance skill = this.skills.get(i);
                skill.remaining--;
                skill.elapsed++;
                int interval = skill.getTable().getInterval();
                if (interval > 0) {
                    if (skill.elapsed % interval == 0) {
                        skill.apply(this);
                    }
                } else if (interval == 0) {
                    skill.apply(this);
                }

                if (skill.isExpired()) {
                    this.skills.remove(i);
                }
            }
        }
    }

    /**
     * Removes and releases up to count skills with an order id in minOrder..maxOrder, newest
     * first; a count of 0 or less does nothing.
     */
    public void removeSkills(int minOrder, int maxOrder, int count) {
        if (this.skills != null && count > 0) {
            for (int i = this.skills.size() - 1; i > -1; i--) {
                int orderId = this.skills.get(i).getTable().getOrderId();
                if (orderId >= minOrder && orderId <= maxOrder) {
                    this.skills.remove(i).release();
                    if (--count == 0) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public boolean isRemoved() {
        return this.removed;
    }

    /**
     * Frees the actor: arrays, tables, slots, particles, skills and buffs are released or dropped
     * and the control is removed. Afterwards baseInfo is null, so methods that read the record
     * must not be called; isRemoved reports true.
     */
    @Override
    public void release() {
        super.release();
        this.controller = null;
        this.nameText = null;
        this.baseInfo = null;
        this.properties = null;
        this.animation = null;
        this.hitBox = null;
        this.stateTable = null;
        this.customData = null;
        this.unifiedCustomData = null;
        this.tag = null;
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

        this.stateTypes = null;
        this.stateMasks = null;
        if (this.frameDelays != null) {
            this.frameDelays.clear();
            this.frameDelays = null;
        }

        if (this.replaceMap != null) {
            this.replaceMap.clear();
            this.replaceMap = null;
            this.replaced = null;
        }

        if (this.replacePalettes != null) {
            this.replacePalettes.clear();
            this.replacePalettes = null;
        }

        if (this.replacedIds != null) {
            this.replacedIds.clear();
            this.replacedIds = null;
        }

        if (this.replaceActors != null) {
            this.replaceActors.clear();
            this.replaceActors = null;
        }

        if (this.effectSlots != null) {
            for (int i = 0; i < this.effectSlots.length; i++) {
                if (this.effectSlots[i] != null) {
                    this.effectSlots[i].release();
                    this.effectSlots[i] = null;
                }
            }

            this.effectSlots = null;
        }

        if (this.particles != null) {
            this.particles.release();
            this.particles = null;
        }

        if (this.ignoredIds != null) {
            this.ignoredIds.clear();
            this.ignoredIds = null;
        }

        if (this.skills != null) {
            for (SkillInstance skill : this.skills) {
                skill.release();
            }

            this.skills.clear();
            this.skills = null;
        }

        if (this.buffs != null) {
            for (BuffState buff : this.buffs) {
                buff.release();
            }

            this.buffs.clear();
            this.buffs = null;
        }

        this.removeControl();
        this.removed = true;
    }

    private boolean hasStateFlag(short state, int flag) {
        return EventOperations.testBits(this.stateMasks[state], flag);
    }

    /**
     * Tests the mask of the current state.
     */
    public boolean checkStateFlag(int flag) {
        return this.hasStateFlag(this.baseInfo[9], flag);
    }

    public short getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(short order) {
        this.sortOrder = order;
    }

    // Bits 0-31 live in notifyLow/notifyHigh, bits 32 and above in notifyExtLow/notifyExtHigh; a set bit mutes the property.
    public void setNotifyUpdateUIProperty(int propId, boolean enabled) {
        // Example: property 20 is bit 1<<20, stored as bit 4 of notifyHigh; property 40 is bit 8
        // of notifyExtLow.
        if (propId < 32) {
            if (enabled) {
                this.clearMaskBits(1 << propId);
            } else {
                this.setMaskBits(1 << propId);
            }
        } else if (enabled) {
            this.clearExtMaskBits(1 << (propId - 32));
        } else {
            this.setExtMaskBits(1 << (propId - 32));
        }
    }

    public boolean hasNotifyBitsOf(int propId) {
        if (propId < 32) {
            return !this.hasMaskBits(1 << propId);
        }

        return !this.hasExtMaskBits(1 << (propId - 32));
    }

    private void setMaskBits(int bits) {
        this.notifyLow |= bits & 0xffff;
        this.notifyHigh = (short) (bits >> 16 & 0xffff | this.notifyHigh);
    }

    private void clearMaskBits(int bits) {
        this.notifyLow &= ~(bits & 0xffff);
        this.notifyHigh = (short) (~(bits >> 16 & 0xffff) & this.notifyHigh);
    }

    /**
     * The low half is masked with 0xffff because the short sign-extends when widened; the high
     * half is shifted into bits 16..31.
     */
    private boolean hasMaskBits(int bits) {
        return (bits & (this.notifyLow & 0xffff | this.notifyHigh << 16 & ~0xffff)) != 0;
    }

    private void setExtMaskBits(int bits) {
        this.notifyExtLow |= bits & 0xffff;
        this.notifyExtHigh = (short) (bits >> 16 & 0xffff | this.notifyExtHigh);
    }

    private void clearExtMaskBits(int bits) {
        this.notifyExtLow &= ~(bits & 0xffff);
        this.notifyExtHigh = (short) (~(bits >> 16 & 0xffff) & this.notifyExtHigh);
    }

    private boolean hasExtMaskBits(int bits) {
        return (bits & (this.notifyExtLow & 0xffff | this.notifyExtHigh << 16 & ~0xffff)) != 0;
    }

    // Flags are split across baseInfo[18] (low 16 bits) and baseInfo[19] (high 16 bits).
    public void setFlag(int flag) {
        // Side effects run before the bit is stored, except that flag 1 is stored first so that
        // marking the current tile sees it; flag 2 calls freeze().
        switch (flag) {
            case 1:
                this.baseInfo[18] |= 1;
                this.setMoveDirectionFlag((byte) 1);
                break;
            case 2:
                this.freeze();
                break;
            default:
                break;
        }

        // Low 16 bits go into baseInfo[18] and the high 16 into [19]: flag 131072 (1<<17) sets bit
        // 1 of [19]. Several bits can be passed at once, but the side effects above match only the
        // single values 1 and 2.
        this.baseInfo[18] |= flag & 0xffff;
        short[] info = this.baseInfo;
        info[19] = (short) (flag >> 16 & 0xffff | info[19]);
    }

    /**
     * Clearing 1 or 16 frees the occupied cell while flag 1 is still set; clearing 2 while it is
     * set switches moveMode to 6.
     */
    public void clearFlag(int flag) {
        if (flag != 16) {
            switch (flag) {
                case 1:
                    this.syncMapPosition();
                    break;
                case 2:
                    if (this.checkFlag(2)) {
                        this.moveMode = 6;
                    }
                    break;
                default:
                    break;
            }
        } else {
            this.syncMapPosition();
        }

        this.baseInfo[18] &= ~(flag & 0xffff);
        short[] info = this.baseInfo;
        info[19] = (short) (~(flag >> 16 & 0xffff) & info[19]);
    }

    /**
     * Rebuilds one int from the two halves, masking the sign of [18]; true if any of the passed
     * bits is set.
     */
    public final boolean checkFlag(int flag) {
        return (flag & (this.baseInfo[18] & 0xffff | this.baseInfo[19] << 16 & ~0xffff)) != 0;
    }

    // Status bits are split across baseInfo[25] and baseInfo[26].
    public void setStatus(int status) {
        this.baseInfo[25] |= status & 0xffff;
        short[] info = this.baseInfo;
        info[26] = (short) (status >> 16 & 0xffff | info[26]);
    }

    public void clearStatus(int status) {
        this.baseInfo[25] &= ~(status & 0xffff);
        short[] info = this.baseInfo;
        info[26] = (short) (~(status >> 16 & 0xffff) & info[26]);
    }

    public final boolean checkStatus(int status) {
        return (status & (this.baseInfo[25] & 0xffff | this.baseInfo[26] << 16 & ~0xffff)) != 0;
    }

    public final LevelMap getStage() {
        return this.stage;
    }

    public final void setStage(LevelMap stage) {
        this.stage = stage;
    }

    public final TileMap getTileMap() {
        return this.stage.getTileMap();
    }

    protected final void clearStateHistory() {
        this.pendingState = -1;
        this.lastState = -1;
    }

    public int getResultFlags() {
        return this.resultFlags;
    }

    public void setHitCountListener(HitCountListener listener) {
        this.hitCountListener = listener;
    }

    /**
     * Attacks with the current frame as attack data, from the actor's own position and facing,
     * always allowing crits, turning targets toward the attacker and excluding nobody.
     */
    public void attack(byte campMode, byte type, int value, int percent, short rangeY, HitCallback hitCallback,
            HitCallback dodgeCallback, HitCallback blockCallback, boolean dodgeable, boolean blockable,
            boolean ignoreDefense, boolean canDrain, boolean canReflect, boolean critResist, boolean pierce,
            boolean forceCrit, boolean forceDrain, boolean transferMana, boolean noHurt, boolean percentOfMaxHp,
            int maxTargets) {
        ActionCommand cmd = this.getCurrentCommand(true);
        if (cmd != null) {
            this.attackArea(cmd, campMode, type, value, percent, rangeY, this.baseInfo[7], this.baseInfo[8],
                    this.baseInfo[14], dodgeable, blockable, ignoreDefense, canDrain, canReflect, critResist, pierce,
                    forceCrit, forceDrain, noHurt, transferMana, true, false, percentOfMaxHp, hitCallback,
                    dodgeCallback, blockCallback, null, maxTargets);
        }
    }

    /**
     * Hits each qualifying stage actor until maxTargets is reached; a value never reached, such as
     * -1, means no limit. hitMode 0, maxTargets 0 or an empty area do nothing. A target must pass
     * isTarget in campMode, not be excluded, have a nonempty mouse area intersecting the attack
     * area and, unless rangeY is -1, lie within rangeY vertically.
     */
    public void attackArea(AttackData data, byte campMode, byte type, int value, int percent, short rangeY, short x,
            short y, short dir, boolean dodgeable, boolean blockable, boolean ignoreDefense, boolean canDrain,
            boolean canReflect, boolean critResist, boolean pierce, boolean forceCrit, boolean forceDrain,
            boolean noHurt, boolean transferMana, boolean canCrit, boolean keepFacing, boolean percentOfMaxHp,
            HitCallback hitCallback, HitCallback dodgeCallback, HitCallback blockCallback, List<GameActor> exclude,
            int maxTargets) {
        if (data.getHitMode() != 0 && maxTargets != 0) {
            Rect area = data.getAttackArea(x, y, dir);
            if (area.isEmpty()) {
                return;
            }

            FastList<GameActor> actors = this.stage.getActorList();
            int count = this.stage.getActorCount();
            short stun = data.getStunTime();
            int hits = 0;
            int targets = 0;
            for (int i = 0; i < count; i++) {
                GameActor target = actors.get(i);
                if ((exclude == null || !exclude.contains(target)) && target.isTarget(this, campMode)) {
                    Rect targetRect = target.getMouseArea();
                    if (targetRect != null && !targetRect.isEmpty()
                            && (rangeY == -1 || Math.abs(this.baseInfo[8] - target.baseInfo[8]) <= rangeY)
                            && area.intersects(targetRect)) {
                        // Immune targets (flag 4096) skip the roll and still get stun, knockback
                        // and callbacks, but are not counted in hits; they do count toward
                        // maxTargets.
                        boolean immune = target.checkFlag(4096);
                        if (!immune && !target.tryUseSkill(this, this, data, value, percent, type, dodgeable, blockable,
                                ignoreDefense, canDrain, canReflect, critResist, pierce, forceCrit, forceDrain,
                                transferMana, canCrit, keepFacing, noHurt, percentOfMaxHp, dodgeCallback,
                                blockCallback)) {
                            continue;
                        }

                        // Types 0, 1 and 5 apply stun and knockback; 2, 3 and 4 only call the hit
                        // callback.
                        if (type != 0 && type != 1 && type != 5) {
                            if ((type == 2 || type == 3 || type == 4) && hitCallback != null) {
                                hitCallback.onHit(this, null, target);
                            }
                        } else {
                            target.setFlag(131072);
                            this.addHitCount(stun);
                            target.addHitCount(stun);
                            // Knockback is the attack centre minus the target centre: area centre
                            // (50, 20) and target centre (40, 25) give (10, -5).
                            int areaCenterX = area.x + (area.width >> 1);
                            int areaCenterY = area.y + (area.height >> 1);
                            int targetCenterX = targetRect.x + (targetRect.width >> 1);
                            int targetCenterY = targetRect.y + (targetRect.height >> 1);
                            target.knockbackX = (short) (areaCenterX - targetCenterX);
                            target.knockbackY = (short) (areaCenterY - targetCenterY);
                            if (!immune) {
                                hits++;
                            }

                            if (hitCallback != null) {
                                hitCallback.onHit(this, null, target);
                            }
                        }

                        targets++;
                        if (targets == maxTargets) {
                            break;
                        }
                    }
                }
            }

            if (this.hitCountListener != null) {
                this.hitCountListener.onHits(hits);
            }
        }
    }

    /**
     * Single-target version. An empty attack area hits the target wherever it stands and also
     * keeps it from turning, being passed as keepFacing. Only types 0, 1 and 5 apply stun,
     * knockback and the hit callback here; hits is 1 or 0.
     */
    public void attackTarget(AttackData data, GameActor target, byte type, int value, int percent, short rangeY,
            short x, short y, short dir, boolean dodgeable, boolean blockable, boolean ignoreDefense,
            boolean canDrain, boolean canReflect, boolean critResist, boolean pierce, boolean forceCrit,
            boolean forceDrain, boolean transferMana, boolean noHurt, boolean percentOfMaxHp,
            HitCallback hitCallback, HitCallback dodgeCallback, HitCallback blockCallback) {
        if (data.getHitMode() == 0) {
            return;
        }

        // Short.MIN_VALUE/Short.MIN_VALUE/-1 means "use the actor's own position and direction".
        if (x == Short.MIN_VALUE && y == Short.MIN_VALUE && dir == -1) {
            x = this.baseInfo[7];
            y = this.baseInfo[8];
            dir = this.baseInfo[14];
        }

        Rect area = data.getAttackArea(x, y, dir);
        short stun = data.getStunTime();
        Rect targetRect = target.getMouseArea();
        if (targetRect != null && !targetRect.isEmpty()) {
            int hits = 0;
            if (rangeY != -1 && Math.abs(this.baseInfo[8] - target.baseInfo[8]) > rangeY) {
                return;
            }

            if (area.isEmpty() || area.intersects(targetRect)) {
                boolean immune = target.checkFlag(4096);
                boolean areaEmpty = area.isEmpty();
                if ((immune || target.tryUseSkill(this, this, data, value, percent, type, dodgeable, blockable,
                        ignoreDefense, canDrain, canReflect, critResist, pierce, forceCrit, forceDrain, transferMana,
                        true, areaEmpty, noHurt, percentOfMaxHp, dodgeCallback, blockCallback))
                        && (type == 0 || type == 1 || type == 5)) {
                    target.setFlag(131072);
                    this.addHitCount(stun);
                    target.addHitCount(stun);
                    int areaCenterX = area.x + (area.width >> 1);
                    int areaCenterY = area.y + (area.height >> 1);
                    int targetCenterX = targetRect.x + (targetRect.width >> 1);
                    int targetCenterY = targetRect.y + (targetRect.height >> 1);
                    target.knockbackX = (short) (areaCenterX - targetCenterX);
                    target.knockbackY = (short) (areaCenterY - targetCenterY);
                    if (!immune) {
                        hits = 1;
                    }

                    if (hitCallback != null) {
                        hitCallback.onHit(this, null, target);
                    }
                } else {
                    hits = 0;
                }
            } else {
                hits = 0;
            }

            if (this.hitCountListener != null) {
                this.hitCountListener.onHits(hits);
            }
        }
    }

    /**
     * Positive when this actor's property 13 exceeds the source's.
     */
    private int levelDiff(AttributeSource source) {
        return this.properties[13] - source.getValue(13);
    }

    /**
     * Resolves one effect on this actor and returns whether it landed. Types 0, 1 and 5 roll dodge
     * (property 10) and block (property 34), each less the source's value 9, in 1/10000 and raised
     * per level when this actor is higher, then crits and applyDamage. Types 2, 3 and 4 take mana,
     * heal and add shield, only with hit mode 1 or no data. Other types fail.
     */
    public boolean tryUseSkill(GameActor attacker, AttributeSource source, AttackData data, int value, int percent,
            byte type, boolean dodgeable, boolean blockable, boolean ignoreDefense, boolean canDrain,
            boolean canReflect, boolean critResist, boolean pierce, boolean forceCrit, boolean forceDrain,
            boolean transferMana, boolean canCrit, boolean keepFacing, boolean noHurt, boolean percentOfMaxHp,
            HitCallback dodgeCallback, HitCallback blockCallback) {
        int critValue = 0;
        switch (type) {
            case 0:
            case 1:
            case 5: {
                int dodge = this.properties[10] - source.getValue(9);
                int block = this.properties[34] - source.getValue(9);
                int diff = this.levelDiff(source);
                if (diff > 0) {
                    dodge += this.gameData.getDodgePerLevel() * diff;
                    block += this.gameData.getBlockPerLevel() * diff;
                }

                // Turning happens before the rolls, so a dodged hit still turns the target.
                if (!keepFacing) {
                    this.faceAttacker(attacker);
                }

                if (dodgeable && Collision.roll(dodge, 10000)) {
                    short dodgeState;
                    if (data == null) {
                        dodgeState = -1;
                    } else {
                        dodgeState = data.getDodgeState();
                    }

                    // The dodge state is queued only without flag 262144 and when the current
                    // state lacks mask bit 4.
                    if (!this.checkFlag(262144) && dodgeState != -1 && !this.checkStateFlag(4)) {
                        this.queueState(dodgeState);
                    }

                    if (dodgeCallback != null) {
                        dodgeCallback.onHit(attacker, source, this);
                    }

                    return false;
                }

                if (blockable && Collision.roll(block, 10000)) {
                    if (blockCallback != null) {
                        blockCallback.onHit(attacker, source, this);
                    }

                    return false;
                }

                if (forceCrit) {
                    critValue = 1;
                } else if (canCrit) {
                    // Crit chance is the source's value 11, less this actor's property 17 plus a
                    // per-level bonus when critResist is set: 3000 against 500 crits 2500 times in
                    // 10000.
                    int critChance = source.getValue(11);
                    if (critResist) {
                        if (diff > 0) {
                            critValue = this.properties[17] + this.gameData.getCritResistPerLevel() * diff;
                        } else {
                            critValue = this.properties[17];
                        }
                    }

                    critValue = Collision.roll(critChance - critValue, 10000) ? 1 : 0;
                }

                this.applyDamage(attacker, source, value, percent, type, data, ignoreDefense, critValue != 0, canDrain,
                        canReflect, pierce, forceDrain, noHurt, percentOfMaxHp, diff);
                this.applyHitReaction(data);
                return true;
            }
            case 2: {
                if (data != null && data.getHitMode() != 1) {
                    return false;
                }

                int mana;
                // The new mana is a percentage of the current mana (80 at 25 gives 20), or the
                // current mana less the source's value 21.
                if (percentOfMaxHp) {
                    mana = this.properties[2] * percent / 100;
                } else {
                    mana = this.properties[2] - source.getValue(21);
                }

                // The attacker gains source value 21, or the target's whole property 2 when that
                // is smaller. The amount stays in manaTaken, which getStat(10) returns.
                if (transferMana) {
                    if (mana >= 0) {
                        this.manaTaken = source.getValue(21);
                    } else {
                        this.manaTaken = this.properties[2];
                    }

                    attacker.adjustProperty(2, this.manaTaken, true, attacker.baseInfo[27]);
                }

                this.setPropertyValue(2, mana, true, attacker.baseInfo[27]);
                attacker.setFlag(2097152);
                this.setFlag(4194304);
                return true;
            }
            case 3: {
                if (data != null && data.getHitMode() != 1) {
                    return false;
                }

                // A crit multiplies by 1 + value 18 / 10000, a negative value counting as 0: 100
                // with 5000 becomes 150.
                if (forceCrit || canCrit && Collision.roll(source.getValue(11), 10000)) {
                    int critBonus = source.getValue(18);
                    value = ((critBonus < 0 ? 0 : critBonus) + 10000) * value / 10000;
                }

                // Property 37 boosts the result per 10000: 120 with 2000 becomes 144.
                int heal = (percentOfMaxHp ? this.properties[1] * percent / 100 : value) * (this.properties[37] + 10000) / 10000;
                this.adjustProperty(0, heal, true, attacker.baseInfo[27]);
                this.setFlag(16777216);
                this.healDone = heal;
                return true;
            }
            case 4: {
                if (data != null && data.getHitMode() != 1) {
                    return false;
                }

                if (forceCrit || canCrit && Collision.roll(source.getValue(11), 10000)) {
                    int critBonus = source.getValue(18);
                    value = ((critBonus < 0 ? 0 : critBonus) + 10000) * value / 10000;
                }

                // Shield goes to property 33, scaled like a heal; status 4 is set.
                int amount = (percentOfMaxHp ? this.properties[1] * percent / 100 : value) * (this.properties[37] + 10000) / 10000;
                this.adjustProperty(33, amount, true, attacker.baseInfo[27]);
                this.setStatus(4);
                this.shieldAdded = amount;
                return true;
            }
            default:
                return false;
        }
    }

    public final boolean isSameCamp(GameActor other) {
        return this.baseInfo[0] == other.baseInfo[0];
    }

    public boolean isSameGroup(GameActor other) {
        return this.baseInfo[12] == other.baseInfo[12];
    }

    /**
     * Hidden actors (flag 16 clear) and those ignoring the attacker's baseInfo[10] are never
     * targets. Modes: 0 other groups, 1 same group including itself, 2 only itself, 3 same group
     * but not itself, 4 anyone, 5 itself or other groups, 6 anyone but itself; unknown modes match
     * nothing.
     */
    public boolean isTarget(GameActor attacker, byte mode) {
        if (this.checkFlag(16)) {
            if (this.ignoredIds != null && this.ignoredIds.size() != 0 && this.ignoredIds.contains(attacker.baseInfo[10])) {
                return false;
            }

            switch (mode) {
                case 0:
                    return !this.isSameGroup(attacker);
                case 1:
                    return this.isSameGroup(attacker);
                case 2:
                    return this == attacker;
                case 3:
                    return this != attacker && this.isSameGroup(attacker);
                case 4:
                    return true;
                case 5:
                    return this == attacker || !this.isSameGroup(attacker);
                case 6:
                    return this != attacker;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Only in game modes 0 and 1, for actors with flag 256 whose state lacks mask bit 8: faces 3
     * when this actor's x is less than the attacker's, otherwise 2, including when equal.
     */
    private void faceAttacker(GameActor attacker) {
        switch (this.world.getGameMode()) {
            case 0:
            case 1:
                if (this.checkFlag(256) && !this.checkStateFlag(8)) {
                    if (this.baseInfo[7] < attacker.baseInfo[7]) {
                        this.setDirectionMode((byte) 3, false);
                        break;
                    }

                    this.setDirectionMode((byte) 2, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Points the move direction opposite the facing under the same flag and state-bit rule as
     * turning, and adds the attack's status bits unless flag 512 is set.
     */
    private void applyHitReaction(AttackData data) {
        if (data != null) {
            if (this.checkFlag(256) && !this.checkStateFlag(8)) {
                this.setMoveDirection(EventOperations.invertMode((byte) this.baseInfo[14]));
            }

            if (!this.checkFlag(512)) {
                this.setStatus(data.getStatusFlags());
            }
        }
    }

    /**
     * An active timed tint ignores unforced calls, while forced calls always replace it; duration
     * is the number of extra draws, counted down in endDraw.
     */
    public void setTint(int color, byte duration, boolean force) {
        if (this.tintTimer < 0 && !force) {
            return;
        }

        this.tintColor = color;
        this.tintTimer = (byte) -duration;
    }

    public void setBlendMode(int mode) {
        this.blendMode = mode;
    }

    /**
     * Spreads value by property 15 per thousand either way: 200 with 100 gives a pick from
     * 180..220; negative bounds become 0.
     */
    public int randomizeValue(int value) {
        int spread = this.properties[15] * value / 1000;
        int low = value - spread;
        int high = value + spread;
        return Collision.randomBetween(low < 0 ? 0 : low, high < 0 ? 0 : high);
    }

    public void applyDrain() {
        this.applyDrainHeal();
    }

    /**
     * Adds this tick's accumulated drain to health as a tracked change.
     */
    private void applyDrainHeal() {
        this.adjustProperty(0, this.drainTotal, true, this.baseInfo[27]);
    }

    /**
     * Kinds used by applyDamage: 0 damage, 2 critical damage, 6 shield absorption. A style exists
     * only when the attacker's baseInfo[27] is not -1 and this actor has flag 64.
     */
    private void showNumber(GameActor attacker, int kind, int value) {
        short styleKey = attacker.baseInfo[27];
        NumberStyle style;
        if (styleKey != -1 && this.checkFlag(64)) {
            style = this.gameData.getNumberStyle(styleKey);
        } else {
            style = null;
        }

        if (style != null) {
            short effectId = style.getEffect(kind).getId();
            short[] offset = style.getOffset(kind);
            short[] frames = style.getFrames(kind);
            this.showEffect(value, effectId, this.baseInfo[7], (short) (this.baseInfo[8] + this.baseInfo[20]), offset, frames);
        }
    }

    /**
     * Deals hit damage and picks the reaction state; returns false when the actor ends with no
     * health. Only types 0 and 1 with hit mode 1, or no data, deal damage; type 5 goes straight to
     * the reaction.
     */
    protected boolean applyDamage(GameActor attacker, AttributeSource source, int value, int percent, byte type,
            AttackData data, boolean ignoreDefense, boolean critical, boolean canDrain, boolean canReflect,
            boolean pierce, boolean forceDrain, boolean noHurt, boolean percentOfMaxHp, int levelDiff) {
        if (data != null) {
            this.hitType = data.getHitType();
        }

        if ((data == null || data.getHitMode() == 1) && (type == 0 || type == 1)) {
            int damage = this.calcDamage(attacker, source, value, percent, type, ignoreDefense, critical, pierce,
                    percentOfMaxHp, levelDiff);
            if (this.checkFlag(65536)) {
                attacker.damageDealt += damage;
            }

            this.lastDamage = damage;
            if (this.properties[33] > 0) {
                this.showNumber(attacker, 6, Math.min(this.properties[33], damage));
            }

            // Property 33 is a damage-absorbing shield; buffs that granted it are drained first.
            this.properties[33] -= damage;
            // Shields granted by buffs are drained in list order: shares of 20 and 40 against 50
            // damage leave 0 and 10.
            if (this.buffs != null) {
                Iterator<BuffState> iterator = this.buffs.iterator();
                int remaining = damage;
                while (iterator.hasNext()) {
                    BuffState buff = iterator.next();
                    if (buff.applied[33] > 0) {
                        int left = buff.applied[33] - remaining;
                        if (left >= 0) {
                            buff.applied[33] = left;
                            break;
                        }

                        remaining = -left;
                        buff.applied[33] = 0;
                    }
                }
            }

            // Damage beyond the shield reaches health: shield 30 against 50 leaves -20, so health
            // drops 20 (or rises 20 while status 1 is set) and the shield returns to 0. A shield
            // of 80 against 50 keeps 30 and health is untouched.
            if (this.properties[33] < 0) {
                this.setPropertyValue(0, this.properties[0] + (this.checkStatus(1) ? -this.properties[33] : this.properties[33]), false, -1);
                if (critical) {
                    this.showNumber(attacker, 2, -this.properties[33]);
                } else {
                    this.showNumber(attacker, 0, -this.properties[33]);
                }

                this.properties[33] = 0;
            }

            // Drain chance is the source's value 19 (certain with forceDrain) and the amount value
            // 20 per 10000 of the damage, added to the attacker's drainTotal for applyDrain.
            if ((forceDrain || canDrain) && Collision.roll(forceDrain ? 10000 : source.getValue(19), 10000)) {
                attacker.setFlag(1048576);
                int drain = source.getValue(20) * damage / 10000;
                if (drain != 0) {
                    attacker.drainTotal += drain;
                    this.stage.addPending(attacker);
                }
            }

            // Reflection: chance property 22, share property 23 per 10000 of the damage, taken
            // from the attacker's health.
            if (canReflect && Collision.roll(this.properties[22], 10000)) {
                attacker.setFlag(8388608);
                int reflected = damage * this.properties[23] / 10000;
                attacker.adjustProperty(0, -reflected, true, this.baseInfo[27]);
                attacker.totalDamage += reflected;
            }
        }

        // A living actor queues its hurt state, or its guard state when noHurt is set or the
        // source's value 28 roll succeeds. Each needs flag 262144 clear, a state inside the table
        // and the current state lacking mask bit 2 for hurt or 16 for guard; the hurt tint is
        // forced.
        if (this.properties[0] > 0) {
            if (!noHurt && !Collision.roll(source.getValue(28), 10000)) {
                short hurtState;
                if (data != null) {
                    hurtState = data.getHurtState();
                    this.setTint(data.getHurtTint(), data.getHurtTintTime(), true);
                } else {
                    hurtState = -1;
                }

                if (!this.checkFlag(262144) && hurtState != -1 && hurtState < this.stateTable.length && !this.checkStateFlag(2)) {
                    this.queueState(hurtState);
                }
            } else {
                short guardState;
                if (data == null) {
                    guardState = -1;
                } else {
                    guardState = data.getGuardState();
                }

                if (!this.checkFlag(262144) && guardState != -1 && guardState < this.stateTable.length && !this.checkStateFlag(16)) {
                    this.queueState(guardState);
                }
            }

            return true;
        }

        // With no health left, the death state is queued regardless of flags or state masks.
        short deathState;
        if (data == null) {
            deathState = -1;
        } else {
            deathState = data.getDeathState();
        }

        if (deathState != -1 && deathState < this.stateTable.length) {
            this.queueState(deathState);
        }

        return false;
    }

    /**
     * Damage before shields. value 0 gives 0; otherwise percentOfMaxHp returns percent of maximum
     * health and skips every other step, and any other result is at least 1. A crit multiplies by
     * 1 + (source value 18 - property 32) / 10000 when that difference is not negative.
     */
    protected int calcDamage(GameActor attacker, AttributeSource source, int value, int percent, byte type,
            boolean ignoreDefense, boolean critical, boolean pierce, boolean percentOfMaxHp, int levelDiff) {
        int critRate = 0;
        if (value == 0) {
            return 0;
        }

        long damage = value;
        if (percentOfMaxHp) {
            return this.properties[1] * percent / 100;
        }

        long defense;
        if (ignoreDefense) {
            defense = 0L;
        } else {
            defense = this.calcDefense(source, type, pierce);
        }

        if (critical) {
            int bonus = source.getValue(18) - this.properties[32];
            if (bonus >= 0) {
                critRate = bonus;
            }

            critRate += 10000;
            damage = damage * critRate / 10000L;
        }

        // With defense scale 0 defense is subtracted, a negative result becoming 1. Otherwise
        // damage*100s / (100s + 6|defense|): s 10, damage 100, defense 50 gives 100000/1300 = 76;
        // a defense of -50 gives 200 - 76 = 124.
        if (defense != 0L) {
            int scale = this.gameData.getDefenseScale();
            if (scale == 0) {
                damage -= defense;
                if (damage < 0L) {
                    damage = 1L;
                }
            } else {
                long base = scale * 100;
                long weighted = base * damage;
                long reduced = weighted / (base + Math.abs(defense) * 6L);
                if (reduced == 0L && weighted > 0L) {
                    reduced = 1L;
                }

                if (defense < 0L) {
                    damage = (damage << 1) - reduced;
                } else {
                    damage = reduced;
                }
            }
        }

        // A higher target cuts damage by the level penalty in percent per level (penalty 5, two
        // levels: 90%), then property 30 or 31 adds its share per 10000.
        long result = (levelDiff > 0 ? damage * (100 - this.getDefenseFactor(type) * levelDiff) / 100L : damage)
                * (this.getDamageBonus(type) + 10000) / 10000L;
        return (int) (result <= 0L ? 1L : result);
    }

    /**
     * Type 0 reads property 6 and type 1 property 8. A percent attribute 24 or 25 on the source
     * cuts it by its table entry per 10000 (200 with 2500 gives 150), and pierce also subtracts
     * the source's value of that attribute; other types have no defense.
     */
    private int calcDefense(AttributeSource source, byte type, boolean pierce) {
        switch (type) {
            case 0: {
                long defense = this.properties[6];
                return (int) ((source.hasAttribute(24) ? defense - source.getBase(24) * defense / 10000L : defense)
                        - (pierce ? source.getValue(24) : 0));
            }
            case 1: {
                long defense = this.properties[8];
                return (int) ((source.hasAttribute(25) ? defense - source.getBase(25) * defense / 10000L : defense)
                        - (pierce ? source.getValue(25) : 0));
            }
            default:
                return 0;
        }
    }

    public byte getDefenseFactor(byte type) {
        switch (type) {
            case 0:
                return this.gameData.getPhysicalLevelPenalty();
            case 1:
                return this.gameData.getMagicLevelPenalty();
            default:
                return 0;
        }
    }

    public int getDamageBonus(byte type) {
        switch (type) {
            case 0:
                return this.properties[30];
            case 1:
                return this.properties[31];
            default:
                return 0;
        }
    }

    /**
     * Integer.MIN_VALUE when there is no active frame or its attack area is empty.
     */
    public int getDefenseCenterX() {
        ActionCommand cmd = this.getCurrentCommand(true);
        if (cmd != null && cmd.isActive()) {
            Rect rect = this.getDefenseRectOf(cmd);
            if (!rect.isEmpty()) {
                return rect.x + (rect.width >> 1);
            }
        }

        return Integer.MIN_VALUE;
    }

    public int getDefenseCenterY() {
        ActionCommand cmd = this.getCurrentCommand(true);
        if (cmd != null && cmd.isActive()) {
            Rect rect = this.getDefenseRectOf(cmd);
            if (!rect.isEmpty()) {
                return rect.y + (rect.height >> 1);
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Script read access. Category 0 returns baseInfo below index 17, and above it 17 and 18 the
     * right and bottom of the base box, 19 a PlayerInventory's pending hits, 20 and 21 the
     * view-relative position, 22..28 the slots setBaseInfo writes. Category 1 returns properties
     * (Integer.MIN_VALUE without them), 2 customData, 5 getStat, 8 unifiedCustomData; other
     * categories give 0.
     */
    public int getInfo(int category, int index) {
        if (category != 5) {
            if (category != 8) {
                switch (category) {
                    case 0:
                        if (index < 17) {
                            return this.baseInfo[index];
                        }

                        switch (index) {
                            case 17:
                                return this.baseInfo[3] + this.baseInfo[5];
                            case 18:
                                return this.baseInfo[4] + this.baseInfo[6];
                            case 19:
                                if (this instanceof PlayerInventory) {
                                    return ((PlayerInventory) this).getPendingHits();
                                }

                                return 0;
                            case 20: {
                                int originX = TileMap.getTargetX() - TileMap.getOffsetX();
                                return this.baseInfo[7] - originX;
                            }
                            case 21: {
                                int originY = TileMap.getCameraY() - TileMap.getOffsetY();
                                return this.baseInfo[8] - originY;
                            }
                            case 22:
                                return this.baseInfo[20];
                            case 23:
                                return this.baseInfo[21];
                            case 24:
                                return this.baseInfo[22];
                            case 25:
                                return this.baseInfo[23];
                            case 26:
                                return this.baseInfo[27];
                            case 27:
                                return this.baseInfo[28];
                            case 28:
                                return this.baseInfo[29];
                            default:
                                return 0;
                        }
                    case 1:
                        if (this.properties == null) {
                            return Integer.MIN_VALUE;
                        }

                        return this.properties[index];
                    case 2:
                        return this.customData[index];
                    default:
                        return 0;
                }
            }

            return this.unifiedCustomData[index];
        }

        return this.getStat(index);
    }

    public void showEffect(int value, short effectId, short[] offset, short[] frames) {
        this.showEffect(value, effectId, Short.MIN_VALUE, Short.MIN_VALUE, offset, frames);
    }

    public void showEffect(int value, short effectId, short x, short y, short[] offset, short[] frames) {
        this.showEffect(value, effectId, x, y, (byte) 0, offset, frames);
    }

    /**
     * Starts the effect in the first idle slot, registering the actor with the stage when it
     * becomes the first active one; offset needs two entries. Nothing happens without slots, with
     * effectId -1 or when every slot is busy.
     */
    public void showEffect(int value, short effectId, short x, short y, byte layer, short[] offset, short[] frames) {
        if (this.effectSlots != null && effectId != -1) {
            for (int i = 0; i < this.effectSlots.length; i++) {
                SkillEntry slot = this.effectSlots[i];
                if (!slot.isActive()) {
                    if (this.activeSlots == 0) {
                        this.stage.addEffectActor(this);
                    }

                    this.activeSlots++;
                    slot.prepare();
                    slot.setLayer(layer);
                    slot.setFrames(frames);
                    slot.setOffset(offset[0], offset[1]);
                    slot.start(value, effectId, x, y);
                    return;
                }
            }
        }
    }

    /**
     * Every slot playing effectId is stopped; the count never drops below 0, and reaching 0 takes
     * the actor off the stage's effect list.
     */
    public void stopEffect(short effectId) {
        if (this.effectSlots != null) {
            for (int i = 0; i < this.effectSlots.length; i++) {
                if (!this.effectSlots[i].stop(effectId)) {
                    continue;
                }
                this.activeSlots--;
                if (this.activeSlots <= 0) {
                    this.activeSlots = 0;
                    if (this.stage != null) {
                        this.stage.removeEffectActor(this);
                    }
                }
            }
        }
    }

    /**
     * Remaps image imageId to newImageId on this actor's track. The first call sizes the
     * bookkeeping from the current track and does nothing without one; later calls mark every
     * action unpatched so all pick up the new entry. Only the current action is patched now, the
     * others when setStateCore next selects them.
     */
    public void replaceMLG(int imageId, int newImageId) {
        if (imageId != -1 && newImageId != -1) {
            if (this.replaceMap == null) {
                if (this.animation == null || this.animation.getSequences() == null) {
                    return;
                }

                this.replaceMap = new IntIntMap();
                this.replacedIds = new HashMap<>();
                this.replaced = new boolean[this.animation.getSequences().length];
            } else {
                Arrays.fill(this.replaced, false);
            }

            this.replaceMap.put(imageId, newImageId);
            this.applyReplaceMap(this.baseInfo[11]);
        }
    }

    /**
     * Same with a palette remap added; the palette entry applies to any remapped part carrying
     * paletteId, not only to parts of imageId.
     */
    public void replaceMLG(int imageId, int paletteId, int newImageId, int newPaletteId) {
        if (imageId != -1 && paletteId != -1 && newImageId != -1 && newPaletteId != -1) {
            if (this.replaceMap == null) {
                if (this.animation == null || this.animation.getSequences() == null) {
                    return;
                }

                this.replaceMap = new IntIntMap();
                this.replacedIds = new HashMap<>();
                this.replaced = new boolean[this.animation.getSequences().length];
            } else {
                Arrays.fill(this.replaced, false);
            }

            if (this.replacePalettes == null) {
                this.replacePalettes = new IntIntMap();
            }

            this.replaceMap.put(imageId, newImageId);
            this.replacePalettes.put(paletteId, newPaletteId);
            this.applyReplaceMap(this.baseInfo[11]);
        }
    }

    public void addReplaceActor(GameActor original, GameActor replacement) {
        if (this.replaceActors == null) {
            this.replaceActors = new HashMap<>();
        }

        this.replaceActors.put(original, replacement);
    }

    public void removeReplaceActor(GameActor original) {
        if (this.replaceActors != null) {
            this.replaceActors.remove(original);
        }
    }

    /**
     * Falls back to the original when no replacement is registered.
     */
    public GameActor getReplaceActor(GameActor original) {
        if (this.replaceActors != null) {
            GameActor replacement = this.replaceActors.get(original);
            return replacement != null ? replacement : original;
        }

        return original;
    }

    /**
     * Writes tagValue into the target's baseInfo[21] when the target qualifies under isTarget for
     * mode.
     */
    public boolean tagTarget(GameActor target, int mode, short tagValue) {
        if (target.isTarget(this, (byte) mode)) {
            target.baseInfo[21] = tagValue;
            return true;
        }

        return false;
    }

    public void addParticleEffect(int effectId, int x, int y, boolean autoRemove, boolean behind, boolean follow) {
        this.attachParticle(this.world.getParticleLibrary().create(effectId), x, y, autoRemove, behind, follow);
    }

    /**
     * autoRemove attaches the shared finish listener so the layer drops the effect once it ends;
     * the layer is created on first use.
     */
    public boolean attachParticle(ParticleEffect effect, int x, int y, boolean autoRemove, boolean behind, boolean follow) {
        return this.getParticles().add(effect, this, x, y, autoRemove, behind, follow, autoRemove ? particleFinishListener : null);
    }

    /**
     * Looks the effect up by id in the world's particle library and detaches that object from this
     * actor's layer.
     */
    public void removeParticleEffect(int effectId) {
        ParticleEffect effect = this.world.getParticleLibrary().find(effectId);
        if (effect != null) {
            this.detachParticle(effect);
        }
    }

    public void detachParticle(ParticleEffect effect) {
        this.getParticles().remove(effect);
    }

    private EffectLayer getParticles() {
        if (this.particles == null) {
            this.particles = new EffectLayer();
        }

        return this.particles;
    }

    /**
     * baseInfo[23] in hundredths lowers the force: 2.0 with 50 becomes 1.5.
     */
    @Override
    public void updatePhysics(TileMap map, float force, byte mode, byte direction, boolean instant) {
        super.updatePhysics(map, this.baseInfo[23] != 0 ? force - this.baseInfo[23] / 100.0F : force, mode, direction, instant);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Copies the label text and its styling, not the control.
     */
    public void copyName(GameActor other) {
        this.nameText = other.nameText;
        this.textColor = other.textColor;
        this.textStyle = other.textStyle;
        this.nameAlpha = other.nameAlpha;
        this.nameOffsetX = other.nameOffsetX;
        this.nameOffsetY = other.nameOffsetY;
    }

    /**
     * Asks the stage for a copy and places it. A visible copy marks layer 4 at that cell with 0
     * when it occupies cells and has collision type 0, 1 when it occupies cells with another type,
     * and 2 when it does not; an invisible copy is hidden. null when the stage gives no copy.
     */
    public GameActor clone(short x, short y, boolean visible) {
        GameActor copy = this.stage.cloneActor(this);
        if (copy != null) {
            TileMap map = this.getTileMap();
            copy.setPosition(x, y);
            if (visible) {
                copy.setFlag(16);
                if (copy.checkFlag(1)) {
                    map.setLayerValue((byte) 4, x, y, copy.getCollisionType() == 0 ? (byte) 0 : (byte) 1);
                } else {
                    map.setLayerValue((byte) 4, x, y, (byte) 2);
                }
            } else {
                copy.clearFlag(16);
            }
        }

        return copy;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /** The position as the mover (MoveBase) names it. */
    @Override
    public short getBaseX() {
        return this.getX();
    }

    @Override
    public short getBaseY() {
        return this.getY();
    }

    // What callers call by other names.
    public void init(short[] info, int[] custom, int[] unified) throws Exception {
        this.initialize(info, custom, unified);
    }

    public void applyData(short[] info, int[] custom, int[] unified) throws Exception {
        this.initialize(info, custom, unified);
    }

    /** Frees the actor; release() is where subclasses free their parts. */
    @Override
    public void dispose() {
        this.release();
    }

    /** Hidden actors (without flag 16) are not painted as UI painters either. */
    @Override
    public boolean isHidden() {
        return !this.checkFlag(16);
    }

    /**
     * Advances the player without a frame listener, so frame commands do not run, and draws the
     * current frame code; the vertical scale drawn is always 1.
     */
    @Override
    public void drawAnimation(Canvas g, AnimationPlayer player, int x, int y, int scaleX, int scaleY) {
        if (this.animation != null) {
            player.updateTrack(this.animation, this.baseInfo[11], null, false);
            player.drawTrack(g, this.animation, this.baseInfo[11], x, y, this.isMirrored(), scaleX, 1.0F);
        }
    }

    /** A free pooled actor can be taken by LevelMap.addObject. */
    public boolean isFree() {
        return this.isMarked();
    }

    public void setFree(boolean free) {
        this.setMarked(free);
    }

    /** Whether other can stand in for this one as a template (same class). */
    public boolean isSameKind(GameActor other) {
        return other != null && other.getClass() == this.getClass();
    }

    public boolean matches(GameActor other) {
        return this.isSameKind(other);
    }

    /** Takes the template's place: the template's stage, and no longer free. */
    public void copyFrom(GameActor source) {
        this.setStage(source.getStage());
        this.setMarked(false);
    }

    public void applyEffect(TileMap map, float force, byte mode, byte direction, boolean instant) {
        this.updatePhysics(map, force, mode, direction, instant);
    }

    public void requestCurrentFrame() {
        this.playCurrentFrame();
    }

    /** While stunned (hit count above 0) the current frame's commands and tint still run. */
    public void prepareFrame() {
        this.processFrameEnd();
    }

    public void updateIdle() {
        this.decrementHitCount();
    }

    public void onTick() {
        this.applyDrain();
    }

    public void markOthersDirty() {
        this.refresh();
    }

    public void drawOverlay(Canvas g, int offsetX, int offsetY) {
        this.drawSpecialEffects(g, offsetX, offsetY);
    }

    public void invalidate() {
        this.updateScroll();
    }

    public short getRoleBase() {
        return this.getCollisionType();
    }

    public boolean isStateFlagSet(int flag) {
        return this.checkStateFlag(flag);
    }

    public int getAttribute(int propId) {
        return this.getProperty(propId);
    }

    public void setAttribute(int propId, int value) {
        this.setProperty(propId, value);
    }

    public void setValue(int propId, int value) {
        this.setProperty(propId, value);
    }

    public void setStat(int propId, int value, boolean accumulate, int sourceKey) {
        this.setPropertyValue(propId, value, accumulate, sourceKey);
    }

    public void setLevelMap(LevelMap stage) {
        this.setStage(stage);
    }

    /** The frame's bounds at this actor's place; without a current frame an empty box there. */
    public Rect getBounds() {
        ActionCommand cmd = this.getCurrentCommand(true);
        return cmd != null ? this.getBounds(cmd) : new Rect(this.baseInfo[7], this.baseInfo[8], 0, 0);
    }

    public Rect getBounds(ActionCommand cmd) {
        return cmd.getBoundingRect(this.baseInfo[7], (short) (this.baseInfo[8] + this.baseInfo[20]), this.baseInfo[14]);
    }

    public AnimationTrack getTrack() {
        return this.getAnimation();
    }

    // The actors linked to this one (ActorList): attached ones, summoned ones.
    public List<GameActor> getChildren() {
        return this.getActors();
    }

    public List<GameActor> getMembers() {
        return this.getActors();
    }

    public List<GameActor> getGroupMembers() {
        return this.getActors();
    }

    public int childCount() {
        return this.size();
    }

    public int getChildCount() {
        return this.size();
    }

    public int getMemberCount() {
        return this.size();
    }

    public int getGroupCount() {
        return this.size();
    }

    public void linkTo(GameActor other) {
        if (other != null) {
            this.addIfAbsent(other);
        }
    }

    /** This actor becomes one of target's linked actors until detach. */
    public void attachTo(AttachableActor target) {
        // Detaches from any previous parent first; target must be a GameActor, since it is cast.
        this.detach();
        this.parent = (GameActor) target;
        this.parent.addIfAbsent(this);
    }

    public void detach() {
        if (this.parent != null) {
            this.parent.removeActor(this);
            this.parent = null;
        }
    }

    /** The actor's attack-flag word (skills hit with these flags when their record says so). */
    public short getGroup() {
        return this.groupFlags;
    }

    public void setGroup(int flags) {
        this.groupFlags = (short) flags;
    }

    // Status bits 32 and up of the flag actions.
    public void setExtFlag(int status) {
        this.setStatus(status);
    }

    public void clearExtFlag(int status) {
        this.clearStatus(status);
    }

    public void setFlag(int flag, boolean set) {
        if (set) {
            this.setFlag(flag);
        } else {
            this.clearFlag(flag);
        }
    }

    // Effect slots under the names the subclasses use.
    public void showNegativeEffect(int value, short effectId, short x, short y, short[] offset, short[] frames) {
        this.showEffect(value, effectId, x, y, offset, frames);
    }

    public void triggerEffectWithStat(int value, short effectId, short x, short y, short[] offset, short[] frames) {
        this.showEffect(value, effectId, x, y, offset, frames);
    }

    public void showPositiveEffect(int value, short effectId, short[] offset, short[] frames) {
        this.showEffect(value, effectId, offset, frames);
    }

    public void triggerEffect(int value, short effectId, short[] offset, short[] frames) {
        this.showEffect(value, effectId, offset, frames);
    }

    public void applySkillEffect(int value, short effectId, short x, short y, byte layer, short[] offset, short[] frames) {
        this.showEffect(value, effectId, x, y, layer, offset, frames);
    }

    public void requestFrame(short effectId) {
        this.stopEffect(effectId);
    }

    public short getHomeIndex() {
        return this.getMoveDistance();
    }

    public void setHomeIndex(short distance) {
        this.setMoveDistance(distance);
    }

    public void setEcc(short distance) {
        this.setMoveDistance(distance);
    }

    public boolean move() {
        return this.stepMove();
    }

    public boolean isAt(short x, short y) {
        return this.baseInfo[7] == x && this.baseInfo[8] == y;
    }

    /** Whether the last step was not blocked (resultFlags bit 2). */
    public boolean isMoving() {
        return (this.resultFlags & 2) == 0;
    }

    public boolean isIdle() {
        return this.isAnimationEnd();
    }

    public short getOffsetX() {
        return this.getScreenX();
    }

    public short getOffsetY() {
        return this.getScreenY();
    }

    /**
     * The height goes through setBaseInfo id 22, so positive heights are stored as 0.
     */
    public void setPositionAndHeight(short x, short y, short height) {
        this.setPosition(x, y);
        this.setBaseInfo(22, height);
    }

    /**
     * The state is set before the facing, so a facing change reapplies the table row of the new
     * state.
     */
    public void setState(short x, short y, byte state, byte direction, boolean resetAnim) {
        this.setPosition(x, y);
        this.setState(state);
        this.setDirectionMode(direction, resetAnim);
    }

    public boolean overlaps(int x, int y, int width, int height) {
        return this.isInRect(x, y, width, height);
    }

    // The boxes of the current frame as the conditions name them.
    public Rect getBodyBox() {
        return this.getAttackRect();
    }

    public Rect getHitBox() {
        return this.getDefenseRect();
    }

    public Rect getHurtBox() {
        return this.getHurtRect();
    }

    public Rect getGuardBox() {
        return this.getTouchRect();
    }

    public Rect getCollisionBox() {
        return this.getHitBoxRect();
    }

    public Rect getPushBox() {
        return this.getBaseBox();
    }

    // The ids whose attacks this actor ignores (StateEffect).
    public void addState(short id) {
        this.addIgnoredId(id);
    }

    public void removeState(short id) {
        this.removeIgnoredId(id);
    }

    public void clearStates() {
        this.clearIgnoredIds();
    }

    /** Shown and drawn (flag 16). */
    public void activate() {
        this.setFlag(16);
    }

    public boolean isDrawable() {
        return this.checkFlag(16);
    }

    /** After the level load: the track again if its pack was released. */
    public void postInit() {
        this.checkAnimation();
    }

    /** Once every actor of the level is loaded: the controller takes the actor. */
    public void finishLoad() {
        this.notifyControl();
    }

    /** A pooled actor set free is no longer shown. */
    public void onRelease() {
        this.clearFlag(16);
    }

    /** A cached actor taken into the next level starts its mover and script over. */
    public void resetForReuse() {
        this.reset();
    }

    // As the scene's actor (GameEngine): placed and facing a direction.
    public void setState(byte direction, boolean resetAnim) {
        this.setDirectionMode(direction, resetAnim);
    }

    public void refreshState() {
        this.applyStateTable(true);
    }

    /** The actor's particle effects start over empty. */
    public void initParticles() {
        // Releases the layer; the next particle attach creates a fresh one.
        if (this.particles != null) {
            this.particles.release();
            this.particles = null;
        }
    }

    /**
     * Hook called each destroy() tick after the controller and before movement; empty here.
     */
    public void onDestroy() {}

    public abstract byte[][] getStateTable();

    @Override
    public abstract Object clone();

    /**
     * Hook called by setPropertyValue with kind 1 when an unmuted property is written; empty here.
     */
    public void sendEvent(byte kind, int propId) {}

    /**
     * Hook for tracked writes to properties 0, 2, 16 and 33, given the difference before clamping;
     * empty here.
     */
    public void onPropertyDelta(int propId, int delta, int sourceKey) {}

    /**
     * source is null when attackArea and attackTarget report a hit, while dodge and block
     * callbacks get the AttributeSource used for the rolls.
     */
    public interface HitCallback {
        void onHit(GameActor attacker, AttributeSource source, GameActor target);
    }

    /**
     * Called once per attack call with the count of landed hits on non-immune targets.
     */
    public interface HitCountListener {
        void onHits(int count);
    }

    public interface HitHandler extends HitCallback {
    }
}
