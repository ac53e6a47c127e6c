/*
 * Keeps a level's actors, read from a binary resource, and turns them each frame into one draw
 * order that also holds the tile map's sprite instances and projectile effects. tick rebuilds the
 * visible list in front, middle and back bands, then runs actors in updateSprites, which may stop
 * when frame time runs out and resume at resumeIndex. It then lets the effect manager process,
 * follows the focus actor and rebuilds drawOrder, which render paints under per-kind blend states.
 * setSprites and setMapView must come before load. The static sprite cache keeps the first actors
 * alive across load and dispose.
 */
package com.fenrarex.canceled.map;

import com.fenrarex.canceled.config2.FeatureFlags;
import com.fenrarex.canceled.effect.BlendState;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.images.SpriteInstance;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.zka.xkmg.unit.AbstractUnit;
import com.fenrarex.canceled.zka.xkmg.unit.FastList;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.canceled.game.particle.ParticleEmitter;
import com.fenrarex.canceled.projectile.EffectManager;
import com.fenrarex.canceled.projectile.Projectile;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.util.IntMap;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LevelMap implements Updatable {

    /**
     * Set only by selectObject and setCurrentIndex; it is static, so every LevelMap instance
     * shares it.
     */
    private static short currentIndex;
    /**
     * Shared across instances; load points it at cachedSprites[0] whenever it creates a new cached
     * actor, and selectObject replaces it. isOnSprite reads it without a null check.
     */
    private static PlayerInventory currentSprite;
    /**
     * Static cache read by load and dispose through its length, so it must be set before either
     * runs. Actor slot i below its length reuses the cached object, and dispose leaves those slots
     * undisposed.
     */
    private static PlayerInventory[] cachedSprites;
    /**
     * Incremented once per region pass in updateViewport, so a sprite listed in several
     * overlapping regions passes the stamp test only once per pass.
     */
    private static int updateTick;
    private byte effectType;
    /**
     * Created lazily in load for actors with flag 32, keyed by baseInfo[24]; applyBuffers looks
     * actors up here.
     */
    private IntMap<GameActor> spritesById;
    private boolean hasEffects;
    private ArrayList<GameActor> objects;
    /**
     * Built with capacity for the loaded actor count; only the first visibleCount entries are
     * current, and slots past it may still hold last tick's actors.
     */
    private FastList<GameActor> visibleSorted;
    /**
     * Objects in the file, stored at the same indices at the start of objects; indices at or past
     * its length belong to clones made by addObject.
     */
    private GameActor[] baseObjects;
    private byte shadowLevel;
    private byte effectFrames;
    private ArrayList<GameActor> overlays;
    private byte effectFlag;
    /**
     * Entries are encoded: a negative value -i-1 is sprite instance i, 0 to 9999 is an index into
     * objects, and 10000 or more is an effect index plus 10000.
     */
    private ArrayList<Short> drawOrder;
    private byte effectCounter;
    private float effectDistance;
    private ParticleEmitter[] particles;
    private TileMap mapView;
    /**
     * Actors queued by addPending; flushReleases calls onTick on each and empties the list once
     * updateSprites finishes a full pass.
     */
    private ArrayList<GameActor> pendingReleases;
    private float effectStep;
    private byte effectRemaining;
    private int visibleCount;
    private GameActor focusObject;
    private float effectScale;
    private GameWorld host;
    private SaveStateManager saveStateManager;
    /**
     * Index in visibleSorted at which the next updateSprites starts; -1 means start from zero.
     */
    private int resumeIndex;
    private EffectManager effectManager;
    /**
     * Slot 0 wraps the tile layer, 1 sprite instances, 2 actors and 3 effects, as used in
     * renderLayers, renderObjects and renderEffects.
     */
    private BlendState[] blendStates;
    /**
     * Fetched once in the constructor; insertSorted resolves effect entries from this list, by the
     * indices updateEffects took from effectManager.getEffects().
     */
    private ArrayList<Projectile> effects;
    private boolean disposed;

    /**
     * Creates the four blend states and caches the effect list up front; the host must already
     * return an effect manager, since getEffects is called on it here.
     */
    public LevelMap(GameWorld host, SaveStateManager saveStateManager) {
        this.host = host;
        this.saveStateManager = saveStateManager;
        this.resumeIndex = -1;
        this.effectManager = this.host.getEffectManager();
        this.blendStates = new BlendState[4];

        for (int i = 0; i < this.blendStates.length; ++i) {
            this.blendStates[i] = new BlendState();
        }
        this.effects = this.effectManager.getEffects();
        this.disposed = false;
    }

    public GameWorld getHost() {
        return this.host;
    }

    /**
     * Reads a short actor count, then for each actor a short-counted list of shorts (info), a
     * short-counted list of ints (props) and another (extras). A count of zero or less leaves that
     * props or extras row null. Each info list needs at least 11 entries, since entries 0 and 10
     * are read.
     */
    public void load(String path) throws Exception  {
        InputStream stream = ResourceLoader.openStream(path);
        DataInputStream data = new DataInputStream(stream);
        short count = data.readShort();
        this.objects = new ArrayList<>();
        this.visibleSorted = new FastList<>(count);
        this.baseObjects = new GameActor[count];
        short[][] infos = new short[count][];
        int[][] props = new int[count][];
        int[][] extras = new int[count][];

        int i;
        int infoCount;
        short j;
        short k;
        for (i = 0; i < count; ++i) {
            infoCount = data.readShort();
            infos[i] = new short[infoCount];

            short value;
            for (j = 0; j < infoCount; ++j) {
                value = data.readShort();
                infos[i][j] = value;
            }

            j = data.readShort();
            if (j > 0) {
                props[i] = new int[j];

                for (k = 0; k < j; ++k) {
                    props[i][k] = data.readInt();
                }
            }

            k = data.readShort();
            if (k > 0) {
                extras[i] = new int[k];

                for (value = 0; value < k; ++value) {
                    extras[i][value] = data.readInt();
                }
            }

            // Entry 0 is passed to createActor as the type and entry 10 as the actor id;
            // collectUniqueIds, countById and findById read the same id later through
            // baseInfo[10].
            value = infos[i][0];
            short actorId = infos[i][10];
            // Slots within the cache are created once and then reused through resetForReuse on
            // later loads; the cast requires those actors to be PlayerInventory instances.
            if (i < cachedSprites.length) {
                if (cachedSprites[i] == null) {
                    this.baseObjects[i] = this.host.createActor(value, actorId);
                    cachedSprites[i] = (PlayerInventory) this.baseObjects[i];
                    currentSprite = cachedSprites[0];
                } else {
                    this.baseObjects[i] = cachedSprites[i];
                    cachedSprites[i].resetForReuse();
                }
            } else {
                this.baseObjects[i] = this.host.createActor(value, actorId);
            }

            this.baseObjects[i].setLevelMap(this);
        }

        // Track indices for every allowed actor id are loaded here, after all actors exist and
        // before any actor's init runs in the next loop.
        StringBuilder builder = ResourceLoader.buildPath(new StringBuilder(), (byte) 3);
        String name = builder.toString();
        short[] ids = this.collectUniqueIds(infos);
        this.host.getAnimationPack().loadTrackIndices(name, ids, true, builder);

        GameActor actor;
        for (i = 0; i < this.baseObjects.length; ++i) {
            actor = this.baseObjects[i];
            // init runs only while baseInfo is still null; an actor that already carries baseInfo
            // keeps it and goes straight to postInit.
            if (actor.baseInfo == null) {
                actor.init(infos[i], props[i], extras[i]);
                if (actor.checkFlag(32)) {
                    if (this.spritesById == null) {
                        this.spritesById = new IntMap<>();
                    }

                    this.spritesById.put(actor.baseInfo[24], actor);
                }
            }

            actor.postInit();
        }

        // Sized for every loaded actor plus every sprite instance, so mapView must already be set;
        // effects and clones can still grow the list.
        this.drawOrder = new ArrayList<>(
                this.baseObjects.length + this.mapView.getSpriteInstances().length
        );
        data.close();

        // Actors are added to objects only after all are initialised, in file order, so
        // objects.get(i) equals baseObjects[i] for every loaded index.
        for (int index = 0; index < this.baseObjects.length; ++index) {
            actor = this.baseObjects[index];
            actor.finishLoad();
            this.objects.add(actor);
        }

    }

    public void selectObject(int index) {
        // The cast fails unless the object at that index is a PlayerInventory; the choice is
        // static and shared by all maps.
        currentSprite = (PlayerInventory) this.objects.get(index);
        currentIndex = (short) index;
    }

    public static void setSprites(PlayerInventory[] sprites) {
        cachedSprites = sprites;
    }

    public static PlayerInventory[] getSprites() {
        return cachedSprites;
    }

    public static short getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(short index) {
        currentIndex = index;
    }

    /**
     * For each blend state i, bit i of flags sets its slot and bit i+4 picks layer 0, otherwise -1
     * (the shift reads as 1 << (i + 4)). For example, flags 0x13 sets the slot of states 0 and 1,
     * gives state 0 layer 0 and gives the other three -1.
     */
    public void applyFlags(short flags, int slot) {
        for (int i = 0; i < 4; ++i) {
            if (EventOperations.testBits(flags, 1 << i)) {
                this.blendStates[i].setSlot(slot);
            }

            this.blendStates[i].setLayer(EventOperations.testBits(flags, 1 << i + 4) ? 0 : -1);
        }

    }

    public short getWidth() {
        return this.mapView.getWidth();
    }

    public short getHeight() {
        return this.mapView.getHeight();
    }

    /**
     * Scans clone slots from baseObjects.length upward for a free actor the template matches and
     * refills it; with none found it appends a clone. baseInfo[1] always ends up as the actor's
     * index in objects, which processObject uses as its draw entry. For example, with 5 loaded
     * actors and 7 objects, a matching free slot 6 is reused; otherwise the clone gets index 7.
     */
    public GameActor addObject(GameActor template) {
        int index = this.baseObjects.length;

        while (true) {
            GameActor actor;
            if (index < this.objects.size()) {
                actor = this.objects.get(index);
                if (!actor.isFree() || !template.matches(actor)) {
                    ++index;
                    continue;
                }

                actor.copyFrom(template);
                actor.baseInfo[1] = (short) index;
            } else {
                actor = (GameActor) template.clone();
                actor.baseInfo[1] = (short) this.objects.size();
                this.objects.add(actor);
            }

            return actor;
        }
    }

    /**
     * Only clones can be released; loaded actors, whose index is below baseObjects.length, are
     * left untouched. The free mark lets addObject reuse the slot.
     */
    public void releaseObject(GameActor actor) {
        if (actor.baseInfo[1] >= this.baseObjects.length) {
            actor.setFree(true);
            actor.onRelease();
        }

    }

    public boolean isReleased(GameActor actor) {
        // True for any actor in the clone range, whether or not it has been set free.
        return actor.baseInfo[1] >= this.baseObjects.length;
    }

    public void addOverlay(GameActor actor) {
        if (this.overlays == null) {
            this.overlays = new ArrayList<>();
        }

        this.overlays.add(actor);
    }

    public void removeOverlay(GameActor actor) {
        if (this.overlays != null) {
            this.overlays.remove(actor);
        }

    }

    @Deprecated
    public boolean hitTest(int col, int row, byte type) {
        short tileWidth = this.mapView.getTileWidth();
        short tileHeight = this.mapView.getTileHeight();
        short x = (short) (col * tileWidth);
        short y = (short) (row * tileHeight);

        int index;
        GameActor actor;
        for (index = this.objects.size(); --index >= 0; ) {
            actor = this.objects.get(index);
            if (actor != null && actor.hitTest(x, y, tileWidth, tileHeight, type)) {
                return true;
            }
        }

        return false;
    }

    public void update() {
        // All three passes below insert into the same sorted list, so it is emptied first;
        // drawOrder exists only after load.
        this.drawOrder.clear();

        this.updateViewport();

        this.processVisible();

        this.updateEffects();
    }

    private void updateViewport() {
        // View rectangle in map pixels: the camera position plus the shake offset from stepEffect,
        // minus the screen offset of the map.
        int viewX = TileMap.getTargetX() + TileMap.getAccumulatedX() - TileMap.getOffsetX();
        int viewY = TileMap.getCameraY() + TileMap.getAccumulatedY() - TileMap.getOffsetY();
        int viewWidth = TileMap.getViewWidth();
        int viewHeight = TileMap.getViewHeight();
        SpriteInstance[] sprites = this.mapView.getSpriteInstances();
        Rect[] regionRects = this.mapView.getRegionRects();

        // With region rectangles, only sprites grouped under regions that meet the view are
        // tested; without them, every sprite instance is tested.
        if (regionRects != null) {
            ++updateTick;
            short[][] groups = this.mapView.getRegionSprites();

            for (int r = 0; r < regionRects.length; ++r) {
                if (regionRects[r].intersects(viewX, viewY, viewWidth, viewHeight)) {
                    short[] indices = groups[r];

                    for (int j = indices.length - 1; j >= 0; --j) {
                        short spriteIndex = indices[j];
                        SpriteInstance sprite = sprites[spriteIndex];
                        if (sprite.updateStamp != updateTick) {
                            sprite.updateStamp = updateTick;
                            if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                                // Sprite index 3 is stored as -4, so index 0 becomes -1 and never
                                // collides with actor index 0.
                                this.insertSorted(sprite.getBaseX(), sprite.getBaseY(), sprite.getLayer(), (short) (-spriteIndex - 1));
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = sprites.length - 1; i >= 0; --i) {
                SpriteInstance sprite = sprites[i];
                if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                    this.insertSorted(sprite.getBaseX(), sprite.getBaseY(), sprite.getLayer(), (short) (-i - 1));
                }
            }
        }
    }

    private void processVisible() {
        // Walks the visible list from its last valid entry down to the first.
        for (int idx = this.visibleCount - 1; idx > -1; --idx) {
            this.processObject(this.visibleSorted.get(idx));
        }
    }

    private void updateEffects() {
        // Effects join the sorted draw order only when map visibility bit 8 is set; otherwise
        // renderEffects draws them all in one pass after the objects.
        if (this.mapView.isVisible(8)) {
            short tileWidth = this.mapView.getTileWidth();
            int marginY = 64;
            int marginX;
            // The margin is four tiles for tiles narrower than 32 pixels, otherwise 64 pixels:
            // width 16 gives 64, width 24 gives 96, and width 40 gives 64. The height margin
            // follows the same rule.
            if (tileWidth < 32) {
                marginX = this.mapView.getTileWidth() << 2;
            } else {
                marginX = 64;
            }

            if (this.mapView.getTileHeight() < 32) {
                marginY = this.mapView.getTileHeight() << 2;
            }

            int left = TileMap.getTargetX() + TileMap.getAccumulatedX() - TileMap.getOffsetX() - marginX;
            int top = TileMap.getCameraY() + TileMap.getAccumulatedY() - TileMap.getOffsetY() - marginY;
            int width = TileMap.getViewWidth() + (marginX << 1);
            int height = TileMap.getViewHeight() + (marginY << 1);
            ArrayList<Projectile> list = this.effectManager.getEffects();

            for (int idx = list.size() - 1; idx > -1; --idx) {
                Projectile effect = list.get(idx);
                // Only effects on the actor layer that overlap the widened view are sorted in,
                // under index plus 10000, so effect 3 becomes entry 10003.
                if (effect.getActorLayer() && effect.overlaps(left, top, width, height)) {
                    this.insertSorted(effect.getBaseX(), effect.getBaseY(), effect.getLayer(), (short) (idx + 10000));
                }
            }
        }
    }

    /**
     * Also writes the tile map's layer-4 flag at the actor's position. Visible non-unit actors
     * inside the map write 1 or 0 when they have flag 1, and 2 when they do not. Any other actor
     * writes 0, except a visible non-unit outside the map, which writes nothing.
     */
    private void processObject(GameActor actor) {
        short x = actor.getX();
        short y = actor.getY();
        boolean visible = actor.checkFlag(16);
        int flag = 0;
        if (visible && !(actor instanceof AbstractUnit)) {
            if (x >= 0 && y >= 0 && x < this.mapView.getMapWidth() && y < this.mapView.getMapHeight()) {

                short layer = actor.getRoleBase();
                if (actor.isDrawable()) {
                    this.insertSorted(x, y, layer, actor.baseInfo[1]);
                }

                if (actor.checkFlag(1)) {
                    // With flag 1, the value is 1 only for a role base that is not 0, not 99 and
                    // below 100; for example 5 gives 1, while 99 or 150 gives 0.
                    if (layer != 0 && layer != 99 && layer < 100) {
                        flag = 1;
                    }

                    this.mapView.setFlag((byte) 4, x, y, (byte) flag);
                } else {
                    this.mapView.setFlag((byte) 4, x, y, (byte) 2);
                }

            }
        } else {
            this.mapView.setFlag((byte) 4, x, y, (byte) 0);
        }
    }

    public void setFollowing(boolean following) {
        // Passes the camera target, without shake or screen offsets, to the tile map.
        this.mapView.touch(TileMap.getTargetX(), TileMap.getCameraY(), following);
    }

    public static PlayerInventory getCurrentSprite() {
        return currentSprite;
    }

    public GameActor getObject(int index) {
        return this.objects != null ? this.objects.get(index) : null;
    }

    public ArrayList<GameActor> getObjects() {
        return this.objects;
    }

    public GameActor[] getObjectArray() {
        return this.baseObjects;
    }

    /**
     * Counts only among the loaded actors at the front of objects; clones with the same id are not
     * counted.
     */
    public int countById(int id) {
        int count = 0;

        for (int i = 0; i < this.baseObjects.length; ++i) {
            if (this.objects.get(i).baseInfo[10] == id) {
                ++count;
            }
        }

        return count;
    }

    public GameActor findById(int id) {
        // Returns the first loaded actor with the id, or null; clones are never searched.
        for (int i = 0; i < this.baseObjects.length; ++i) {
            GameActor actor = this.baseObjects[i];
            if (actor.baseInfo[10] == id) {
                return actor;
            }
        }

        return null;
    }

    public FastList<GameActor> getSortedObjects() {
        return this.visibleSorted;
    }

    public int getVisibleCount() {
        return this.visibleCount;
    }

    public void setObjectState(int index, short x, short y, byte state, byte subState, boolean flag) {
        this.objects.get(index).setState(x, y, state, subState, flag);
    }

    public void activateObject(int index) {
        this.objects.get(index).activate();
        // rebuildSortedList returns true only when objects exist, so the draw order is refreshed
        // at once only after load.
        if (this.rebuildSortedList()) {
            this.update();
        }

    }

    public boolean isOnSprite(GameActor actor) {
        // Tests whether the shared current sprite's position lies inside the actor's bounds.
        return actor.getBounds().contains(currentSprite.getX(), currentSprite.getY());
    }

    /**
     * Scrolls by the focus position minus the viewport origin, taking the origin as 0,0 when there
     * is no viewport. A focus at 300,200 with the viewport at 100,50 scrolls by 200,150; both
     * differences are narrowed to short.
     */
    public void updateFocus() {
        if (this.focusObject != null) {
            Rect view = this.mapView.getViewport();
            short offsetX = 0;
            short offsetY = 0;
            short dx;
            if (view != null) {
                offsetX = (short) view.x;
                offsetY = (short) view.y;
            }

            dx = (short) (this.focusObject.getX() - offsetX);
            short dy = (short) (this.focusObject.getY() - offsetY);
            this.moveViewport(dx, dy);
        }

    }

    public void moveViewport(int dx, int dy) {
        this.mapView.scroll(dx, dy);
        // After scrolling, every visible actor is invalidated unless map visibility bit 1 is set.
        if (!this.mapView.isVisible(1)) {
            this.renderAll();
        }

    }

    public Rect getView() {
        return this.mapView.getViewport();
    }

    public void setView(Rect view) {
        this.mapView.setViewport(view);
    }

    public GameActor getFocus() {
        return this.focusObject;
    }

    public void setFocusIndex(int index) {
        // Unlike setFocus, this also moves the viewport at once through updateFocus.
        this.focusObject = this.objects.get(index);
        this.updateFocus();
    }

    public void setFocus(GameActor focus) {
        // Only stores the actor; the viewport follows it at the next updateFocus.
        this.focusObject = focus;
    }

    public void triggerPendingUpdates() {
        if (this.objects != null) {
            Iterator<GameActor> iter = this.objects.iterator();

            while (iter.hasNext()) {
                GameActor o = iter.next();
                // Only non-unit actors with flags 8 and 16, whose state flag 32 is clear, are
                // asked for their current frame.
                if (o != null && !(o instanceof AbstractUnit) && o.checkFlag(8) && o.checkFlag(16) && !o.isStateFlagSet(32)) {
                    o.requestCurrentFrame();
                }
            }
        }

    }

    /**
     * Refills visibleSorted in three bands: flag 33554432 actors at the front in scan order, flag
     * 134217728 actors at the back, and the rest in between; the front flag wins when both are
     * set. For example, scanning A, B(back), C(front), D gives A, then A B, then C A B, then C A D
     * B. Returns false, with visibleCount 0, when objects is null.
     */
    public boolean rebuildSortedList() {

        int frontCount = 0;
        int backCount = 0;
        this.visibleCount = 0;

        if (this.objects != null) {
            for (GameActor o : this.objects) {
                if (o != null && o.checkFlag(8)) {
                    // 仅带标志 4 或 isDrawable 的对象进入可视列表
                    if (!o.checkFlag(4) && !o.isDrawable()) {
                        continue;
                    }

                    // Past the list's current size it grows through add; below it, the slots left
                    // from the last rebuild are overwritten with set and shifted in the backing
                    // array, so no slot is freed.
                    if (this.visibleCount >= this.visibleSorted.size()) {
                        if (o.checkFlag(33554432)) { // 顶层
                            this.visibleSorted.add(frontCount, o);
                            ++frontCount;
                        } else if (o.checkFlag(134217728)) { // 底层
                            ++backCount;
                            this.visibleSorted.add(o);
                        } else { // 中间层
                            this.visibleSorted.add(this.visibleCount - backCount, o);
                        }
                    } else {
                        // 已经初始化过
                        if (o.checkFlag(33554432)) {
                            Object[] elements = this.visibleSorted.getElements();
                            // Shifts the whole current list one step right to open the next front
                            // slot; the slot at visibleCount exists because it is below size on
                            // this branch.
                            System.arraycopy(elements, frontCount, elements, frontCount + 1, this.visibleCount - frontCount);
                            this.visibleSorted.set(frontCount, o);
                            ++frontCount;
                        } else if (o.checkFlag(134217728)) {
                            this.visibleSorted.set(this.visibleCount, o);
                            ++backCount;
                        } else {
                            int middle = this.visibleCount - backCount;
                            if (backCount > 0) {
                                Object[] elements = this.visibleSorted.getElements();
                                // Shifts only the back band right by one, so the middle actor
                                // lands just before it.
                                System.arraycopy(elements, middle, elements, middle + 1, backCount);
                            }

                            this.visibleSorted.set(middle, o);
                        }
                    }

                    ++this.visibleCount;
                }
            }

            return true;

        }

        return false;
    }

    private void updateSprites() {
        Platform platform = Platform.getInstance();
        GameActor actor = null;
        // Actor effects are told the scene is active when the host's scene layer is 1.
        boolean sceneActive = this.host.getSceneLayer() == 1;

        for (int index = this.resumeIndex >= 0 ? this.resumeIndex : 0; index < this.visibleCount; ++index) {
            actor = this.visibleSorted.get(index);

            // An actor takes the full path below when its hit count is zero or less, or when it
            // has flag 524288, provided flag 32768 is clear; otherwise it only prepares its frame
            // and idles.
            if ((actor.getHitCount() <= 0 || actor.checkFlag(524288)) && !actor.checkFlag(32768)) {
                actor.resetStateTimer();
                if (this.hasEffects && !(actor instanceof AbstractUnit) && !actor.checkFlag(2)) {
                    actor.applyEffect(this.mapView, this.effectScale, this.shadowLevel, this.effectFlag, sceneActive);
                }

                actor.requestCurrentFrame();
                actor.destroy();
                // 本帧时间用尽时记录位置，下次从下一个继续
                if (!platform.hasFrameTime()) {
                    this.resumeIndex = index + 1;
                    return;
                }
            } else {
                actor.prepareFrame();
                actor.updateIdle();
            }
        }

        // Reached only when the loop completes, so queued actors are flushed once per full pass,
        // never after a partial one.
        this.flushReleases();
        this.resumeIndex = -1;
    }

    private void flushReleases() {
        if (this.pendingReleases != null) {
            Iterator<GameActor> iter = this.pendingReleases.iterator();

            while (iter.hasNext()) {
                GameActor o = iter.next();
                o.onTick();
            }
            this.pendingReleases.clear();
        }

    }

    public void addPending(GameActor actor) {
        if (this.pendingReleases == null) {
            this.pendingReleases = new ArrayList<>();
        }

        this.pendingReleases.add(actor);
    }

    public void notifyListener() {
        this.effectManager.process(this);
    }

    /**
     * scalePercent is divided by 100, so 150 gives an effect scale of 1.5. hasEffects also
     * switches checkCollision to the tile-state lookup.
     */
    public void setEffect(boolean enabled, short scalePercent, byte shadow, byte flag) {
        this.hasEffects = enabled;
        this.shadowLevel = shadow;
        this.effectScale = scalePercent / 100.0F;
        this.effectFlag = flag;
    }

    public void tick() {
        // A disposed map skips the whole tick, since its lists and map view have been dropped.
        if (!this.disposed) {
            // 1) 重建可视列表
            this.rebuildSortedList();
            // 2) Tick 对象
            this.updateSprites();
            // 3) 通知监听器
            this.notifyListener();
            // 4) 处理跟随和视图更新
            this.updateFocus();
            this.setFollowing(false);
            // 5) 更新遮挡
            this.update();
        }
    }

    public void prepareDraw() {
        // 准备当前正在绘制的对象
        for (int idx = 0; idx < this.visibleCount; ++idx) {
            GameActor o = this.visibleSorted.get(idx);
            if (o != null) {
                o.prepareFrame();
            }
        }
    }

    public void renderAll() {
        for (int i = 0; i < this.visibleCount; i++) {
            GameActor actor = this.visibleSorted.get(i);
            // Actors with flag 8192 are not invalidated.
            if (!actor.checkFlag(8192)) {
                actor.invalidate();
            }
        }
    }

    /**
     * The whole map is shifted down by marginTop and shifted back at the end. Any early return
     * after this point would leave the canvas translated.
     */
    public void render(Canvas canvas) {
        // Nothing is translated yet, so returning here leaves the canvas as it was.
        if (this.disposed) {
            return;
        }
        short marginTop = TileMap.getMarginTop();
        canvas.translate(0, marginTop);

        // The shake advances before the accumulated offsets are read, so this frame draws with the
        // new offset.
        this.stepEffect();
        int baseX = TileMap.getTargetX() + TileMap.getAccumulatedX();
        int baseY = TileMap.getCameraY() + TileMap.getAccumulatedY();
        this.getView();

        this.renderLayers(canvas, baseX, baseY);

        // The tile layer gets the raw camera position; everything else is shifted by the screen
        // offset so the map sits inside its letterbox.
        int offX = baseX - TileMap.getOffsetX();
        int offY = baseY - TileMap.getOffsetY();
        canvas.setClip(0, 0, TileMap.getViewWidth(), TileMap.getViewHeight());

        this.renderObjects(canvas, offX, offY, true);

        if (FeatureFlags.showMapFlags) {
            this.mapView.drawFlagText(canvas, baseX, baseY);
        }

        this.renderEffects(canvas, offX, offY);

        // Pooled text is drawn after effects, so it covers them, and before the clip is reset.
        this.host.getTextPool().draw(canvas, offX, offY);

        canvas.resetClip();
        canvas.translate(0, -marginTop);
    }

    private void renderLayers(Canvas canvas, int baseX, int baseY) {
        // The tile layer is skipped when map visibility bit 2 is set.
        if (!this.mapView.isVisible(2)) {
            this.blendStates[0].apply(canvas);
            this.mapView.updateView(canvas, baseX, baseY);
            this.blendStates[0].reset(canvas);
        }

        int offsetX = TileMap.getOffsetX();
        int offsetY = TileMap.getOffsetY();
        int edge;
        // Fills equal bars on both sides of a map narrower than the view: with offsetX 40 and a
        // map 400 wide, bars cover 0 to 40 and 440 to 480. The same is done above and below with
        // offsetY.
        if (offsetX > 0) {
            canvas.setColor(-16777216);
            canvas.fillRect(0, 0, offsetX, TileMap.getViewHeight());
            edge = offsetX + this.mapView.getMapWidth();
            canvas.fillRect(edge, 0, offsetX, TileMap.getViewHeight());
        }

        if (offsetY > 0) {
            canvas.setColor(-16777216);
            canvas.fillRect(0, 0, TileMap.getViewWidth(), offsetY);
            edge = offsetY + this.mapView.getMapHeight();
            canvas.fillRect(0, edge, TileMap.getViewWidth(), offsetY);
        }

    }

    /**
     * Paints drawOrder from first to last, so later entries cover earlier ones, wrapping each kind
     * in its own blend state. With drawActors false, actor entries are skipped but sprites and
     * effects still draw.
     */
    private void renderObjects(Canvas canvas, int offX, int offY, boolean drawActors) {
        int size = this.drawOrder.size();
        int entry = 0;
        ArrayList effects = this.effectManager.getEffects();
        BlendState spriteBlend = this.blendStates[1];
        BlendState actorBlend = this.blendStates[2];
        BlendState effectBlend = this.blendStates[3];

        // 绘制顺序项：负数为精灵实例，小于 10000 为对象索引，其余为特效索引加 10000
        for (int i = 0; i < size; ++i) {
            entry = this.drawOrder.get(i);
            SpriteInstance sprite;
            if (entry < 0) {
                sprite = this.mapView.getSpriteInstances()[-entry - 1];
                spriteBlend.apply(canvas);
                sprite.draw(canvas, offX, offY);
                spriteBlend.reset(canvas);
            } else if (entry < 10000) {
                if (drawActors) {
                    GameActor actor = this.objects.get(entry);
                    actorBlend.apply(canvas);
                    actor.draw(canvas, offX, offY);
                    actorBlend.reset(canvas);
                }
            } else {
                entry -= 10000;
                Projectile effect = (Projectile) effects.get(entry);
                effectBlend.apply(canvas);
                effect.draw(canvas, offX, offY);
                effectBlend.reset(canvas);
            }
        }

        // Overlays are drawn after the whole draw order, from the last added to the first, so the
        // first overlay added ends up on top.
        if (this.overlays != null) {
            for (int i = this.overlays.size() - 1; i > -1; --i) {
                GameActor overlay = this.overlays.get(i);
                overlay.drawOverlay(canvas, offX, offY);
            }
        }

    }

    private void renderEffects(Canvas canvas, int offX, int offY) {
        // The opposite of updateEffects' test: when effects were not sorted into drawOrder, the
        // effect manager draws them all here within the view widened by the same margins.
        if (!this.mapView.isVisible(8)) {
            short tileWidth = this.mapView.getTileWidth();
            int marginY = 64;
            int marginX;
            if (tileWidth < 32) {
                marginX = this.mapView.getTileWidth() << 2;
            } else {
                marginX = 64;
            }

            if (this.mapView.getTileHeight() < 32) {
                marginY = this.mapView.getTileHeight() << 2;
            }

            int left = offX - marginX;
            int top = offY - marginY;
            int width = TileMap.getViewWidth() + (marginX << 1);
            int height = TileMap.getViewHeight() + (marginY << 1);
            this.blendStates[3].apply(canvas);
            this.effectManager.renderAll(canvas, offX, offY, left, top, width, height);
            this.blendStates[3].reset(canvas);
        }

    }

    public TileMap getMapView() {
        return this.mapView;
    }

    public void setMapView(TileMap mapView) {
        this.mapView = mapView;
    }

    public byte checkCollision(int x, int y, boolean flag, boolean option) {
        // With effects on, the tile state for the effect flag is returned; otherwise the result is
        // 1 for a tile that isPassable rejects and 0 for one it accepts.
        if (this.hasEffects) {
            return this.mapView.getTileState(x, y, flag, this.effectFlag, option);
        } else {
            return (byte) (!this.mapView.isPassable(x, y, flag) ? 1 : 0);
        }
    }

    public ParticleEmitter[] getParticles() {
        return this.particles;
    }

    public void setParticles(ParticleEmitter[] particles) {
        this.particles = particles;
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    @Override
    public void dispose() {
        // Set first, so tick and render return early from now on.
        this.disposed = true;

        int i;
        int size;
        if (this.spritesById != null) {
            this.spritesById.clear();
            this.spritesById = null;
        }

        if (this.mapView != null) {
            this.mapView.dispose();
            this.mapView = null;
        }

        int idx;
        if (this.particles != null) {
            for (idx = 0; idx < this.particles.length; ++idx) {
                if (this.particles[idx] != null) {
                    this.particles[idx].dispose();
                    this.particles[idx] = null;
                }
            }

            this.particles = null;
        }

        if (this.objects != null) {
            size = this.objects.size();
            // Only actors at indices past the static cache are disposed; cached actors stay alive
            // for the next load. When there are fewer objects than cache slots, no index would
            // qualify, so the loop is skipped.
            if (size >= cachedSprites.length) {
                for (idx = 0; idx < size; ++idx) {
                    GameActor o = this.objects.get(idx);
                    if (o != null && idx >= cachedSprites.length) {
                        o.dispose();
                    }
                }
            }

            this.objects.clear();
            this.objects = null;
        }

        this.baseObjects = null;
        if (this.visibleSorted != null) {
            this.visibleSorted.clear();
            this.visibleSorted = null;
        }

        if (this.overlays != null) {
            this.overlays.clear();
            this.overlays = null;
        }

        if (this.drawOrder != null) {
            this.drawOrder.clear();
            this.drawOrder = null;
        }

        this.resumeIndex = -1;
        if (this.effectManager != null) {
            // Effects are stopped before the manager is dropped; the constructor is the only place
            // that sets it again.
            this.effectManager.stopAll();
            this.effectManager = null;
        }

        this.effects = null;
        if (this.blendStates != null) {
            for (i = 0; i < 4; ++i) {
                this.blendStates[i] = null;
            }

            this.blendStates = null;
        }
        Platform platform = Platform.getInstance();
        platform.getGameDataAddin().reset();
    }

    /**
     * Keeps each id that the host allows, once, in first-seen order; ids 5, 3, 5 and 7 give 5 and
     * 3 when 7 is not allowed. contains compares boxed Short values, so duplicates match by value.
     */
    private short[] collectUniqueIds(short[][] infos) {
        List res = new ArrayList(infos.length);

        for (int i = 0; i < infos.length; ++i) {
            short id = infos[i][10];
            if (this.host.isActorAllowed(id) && !res.contains(id)) {
                res.add(Short.valueOf(id));
            }
        }

        short[] arr = new short[res.size()];

        for (int i = 0; i < arr.length; ++i) {
            arr[i] = (Short) res.get(i);
        }

        res.clear();

        return arr;
    }

    /**
     * Inserts before the first entry on a higher layer, or on the same layer before an entry lower
     * on screen, or at the same y before an entry whose x is at least as large. Otherwise the
     * entry goes last. With map visibility bit 256 set, the y order is reversed. Positions are
     * read live, so the list is sorted for where things stand during this pass.
     */
    private void insertSorted(short x, short y, short layer, short entry) {

        int size = this.drawOrder.size();
        SpriteInstance[] sprites = this.mapView.getSpriteInstances();
        boolean reversed = this.mapView.isVisible(256);
        boolean inserted = false;

        for (int i = 0; i < size; ++i) {
            int current = this.drawOrder.get(i);
            short currentX;
            short currentY;
            short currentLayer;
            if (current < 0) {
                SpriteInstance sprite = sprites[-current - 1];
                currentX = sprite.getBaseX();
                currentY = sprite.getBaseY();
                currentLayer = sprite.getLayer();
            } else if (current < 10000) {
                GameActor actor = this.objects.get(current);
                currentX = actor.getX();
                currentY = actor.getY();
                currentLayer = actor.getRoleBase();
            } else {

                current -= 10000;
                Projectile effect = this.effects.get(current);
                currentX = effect.getBaseX();
                currentY = effect.getBaseY();
                currentLayer = effect.getLayer();
            }

            if (layer < currentLayer) {
                this.insertAt(entry, i);
                inserted = true;
            } else if (layer == currentLayer) {
                // For example, with layer-1 entries at y 50 and y 80, a new layer-1 entry at y 60
                // lands between them, or before both when bit 256 is set.
                if ((reversed && y > currentY) || (!reversed && y < currentY)) {
                    this.insertAt(entry, i);
                    inserted = true;
                } else if (y == currentY && x <= currentX) {
                    this.insertAt(entry, i);
                    inserted = true;
                }
            }

            if (inserted) {
                break;
            }
        }

        if (!inserted) {
            this.insertAt(entry, this.drawOrder.size());
        }

    }

    private void insertAt(short entry, int position) {
        this.drawOrder.add(position, entry);
    }

    /**
     * For each flag 32 actor, snapshots the fields named by its state table and saves them under
     * baseInfo[24], with buffs paused around the copy. table[0] lists baseInfo indices, so {2, 5}
     * saves baseInfo[2] and baseInfo[5]. A non-null table[1], [2] or [3] copies all of properties,
     * customData or unifiedCustomData, by the actor's own array lengths.
     */
    public void syncBuffers() {
        if (this.objects != null) {
            int size = this.objects.size();

            for (int i = size - 1; i >= 0; --i) {
                GameActor actor = this.objects.get(i);
                if (actor != null && actor.baseInfo != null && actor.checkFlag(32)) {
                    byte[][] table = actor.getStateTable();
                    actor.pauseBuffs();
                    if (table != null) {
                        int baseCount = table[0] == null ? 0 : table[0].length;
                        int propCount = table[1] == null ? 0 : actor.properties.length;
                        int customCount = table[2] == null || actor.customData == null ? 0 : actor.customData.length;
                        int unifiedCount = table[3] == null || actor.unifiedCustomData == null ? 0 : actor.unifiedCustomData.length;
                        int[][] values = new int[4][];
                        if (table[0] != null) {
                            values[0] = new int[baseCount];

                            for (int j = 0; j < baseCount; ++j) {
                                values[0][j] = actor.baseInfo[table[0][j]];
                            }
                        }

                        if (table[1] != null) {
                            values[1] = new int[propCount];

                            for (int j = 0; j < propCount; ++j) {
                                values[1][j] = actor.properties[j];
                            }
                        }

                        if (table[2] != null && customCount > 0) {
                            values[2] = new int[customCount];

                            for (int j = 0; j < customCount; ++j) {
                                values[2][j] = actor.customData[j];
                            }
                        }

                        if (table[3] != null && unifiedCount > 0) {
                            values[3] = new int[unifiedCount];

                            for (int j = 0; j < unifiedCount; ++j) {
                                values[3][j] = actor.unifiedCustomData[j];
                            }
                        }

                        this.saveStateManager.saveBuffers(0, actor.baseInfo[24], values);
                    }
                    actor.resumeBuffs();
                }
            }

        }
    }

    /**
     * Reverses syncBuffers for the actor stored under the id, narrowing baseInfo values to short.
     * values[0] and values[1] must be at least as long as table[0] and properties. For the custom
     * arrays, only the shorter of the saved and current lengths is copied, so saved entries past
     * the actor's array are dropped.
     */
    public void applyBuffers(int id, int[][] values) {
        GameActor actor = this.spritesById.get(id);
        if (actor != null) {
            byte[][] table = actor.getStateTable();
            if (table != null) {
                int length = table[0] == null ? 0 : table[0].length;
                int propCount = table[1] == null ? 0 : actor.properties.length;

                int j;
                for (j = 0; j < length; ++j) {
                    actor.baseInfo[table[0][j]] = (short) values[0][j];
                }

                for (j = 0; j < propCount; ++j) {
                    actor.properties[j] = values[1][j];
                }

                if (table[2] != null && actor.customData != null) {
                    length = values[2].length;
                    if (length > actor.customData.length) {
                        length = actor.customData.length;
                    }

                    for (j = 0; j < length; ++j) {
                        actor.customData[j] = values[2][j];
                    }
                }

                if (table[3] != null && actor.unifiedCustomData != null) {
                    length = values[3].length;
                    if (length > actor.unifiedCustomData.length) {
                        length = actor.unifiedCustomData.length;
                    }

                    for (j = 0; j < length; ++j) {
                        actor.unifiedCustomData[j] = values[3][j];
                    }
                }

            }
        }
    }

    public void clearRedrawFlags() {
        if (this.objects != null) {
            Iterator<GameActor> iter = this.objects.iterator();

            while (iter.hasNext()) {
                GameActor o = iter.next();
                if (o != null) {
                    // Clears the flag that makes updateSprites treat an actor as idle.
                    o.clearFlag(32768);
                }
            }
        }

    }

    /**
     * The frame counter always restarts, but new parameters apply only when no shake is running or
     * the new distance is larger. Zero frames become 1, and zero distance or repeat keeps the old
     * value. Distance and repeat are narrowed to byte. For example, distance 12 over 4 frames
     * gives a step of 3.0.
     */
    public void setEffectParams(int type, int distance, int repeat, byte frames) {
        this.effectCounter = 0;
        if (this.effectRemaining == 0 || distance > this.effectDistance) {
            this.effectFrames = frames;
            if (this.effectFrames == 0) {
                this.effectFrames = 1;
            }

            if (distance != 0) {
                this.effectDistance = (byte) distance;
            }

            if (repeat != 0) {
                this.effectRemaining = (byte) repeat;
            }

            this.effectStep = this.effectDistance / this.effectFrames;
            this.effectType = (byte) type;
        }

    }

    public boolean isEffectDone() {
        return this.effectRemaining == 0;
    }

    public void stepEffect() {
        if (this.effectRemaining > 0) {
            // The parity of effectRemaining picks the direction, so each repeat reverses the
            // swing. Types 0 and 1 set the offset to plus or minus the distance, while types 2 and
            // 3 add the step every call, with a third of it on the other axis. Type 3 uses the
            // opposite parity, and any other type moves nothing but still counts down.
            switch (this.effectType) {
                case 0: //水平摆动
                    if ((this.effectRemaining & 1) == 0) {
                        TileMap.setAccumulatedX((short) this.effectDistance);
                    } else {
                        TileMap.setAccumulatedX((short) (-this.effectDistance));
                    }
                    break;
                case 1: //垂直摆动
                    if ((this.effectRemaining & 1) == 0) {
                        TileMap.setAccumulatedY((short) this.effectDistance);
                    } else {
                        TileMap.setAccumulatedY((short) (-this.effectDistance));
                    }
                    break;

                case 2: //斜向摆动
                    if ((this.effectRemaining & 1) == 0) {
                        TileMap.addAccumulatedX(this.effectStep);
                        TileMap.addAccumulatedY(this.effectStep / 3.0F);
                    } else {
                        TileMap.addAccumulatedX(-this.effectStep);
                        TileMap.addAccumulatedY(-this.effectStep / 3.0F);
                    }
                    break;
                case 3: //斜向摆动（纵向为主）
                    if ((this.effectRemaining & 1) == 1) {
                        TileMap.addAccumulatedX(this.effectStep / 3.0F);
                        TileMap.addAccumulatedY(this.effectStep);
                    } else {
                        TileMap.addAccumulatedX(-this.effectStep / 3.0F);
                        TileMap.addAccumulatedY(-this.effectStep);
                    }
            }
            // A swing lasts frames + 1 calls: the counter climbs to effectFrames, and the call
            // after that ends the swing.
            if (this.effectCounter < this.effectFrames) {
                ++this.effectCounter;
            } else {
                --this.effectRemaining;
                this.effectCounter = 0;
                // Diagonal shakes shrink when the remaining count turns even: remaining 4 keeps 45
                // percent, so distance 20 becomes 9 and, with 3 frames, the step becomes 3.
                if ((this.effectType == 2 || this.effectType == 3) && this.effectRemaining % 2 == 0) {
                    int percent = this.effectRemaining * 10 + 5;
                    this.effectDistance = (this.effectDistance * percent) / 100.0F;
                    this.effectStep = this.effectDistance / this.effectFrames;
                }
            }
        } else {
            // Once no repeats are left, every call puts the shake offsets back to zero.
            TileMap.setAccumulatedX((short) 0);
            TileMap.setAccumulatedY((short) 0);
        }

    }

    // The scene handlers run tick() in pieces: beginUpdate (visible list, actors, effects, focus)
    // then applyChanges (draw order); while the world waits, refreshView only rebuilds the visible
    // list. A disposed map is busy and is not ticked.
    public boolean isBusy() {
        return this.disposed;
    }

    /**
     * Runs the same steps as the first half of tick, but without checking disposed.
     */
    public void beginUpdate() {
        this.rebuildSortedList();
        this.updateSprites();
        this.notifyListener();
        this.updateFocus();
        this.setFollowing(false);
    }

    public void applyChanges() {
        this.update();
    }

    public void refreshView() {
        this.rebuildSortedList();
    }

    public void prepare() {
        this.prepareDraw();
    }

    public GameActor getUnit(int index) {
        return this.getObject(index);
    }

    public FastList<GameActor> getUnits() {
        return this.visibleSorted;
    }

    public int getCount() {
        return this.visibleCount;
    }

    public void clearDead() {
        this.flushReleases();
    }

    public void compact() {
        this.rebuildSortedList();
    }

    /** moves the view so that x, y takes the place of the focus actor */
    public void setCamera(int x, int y) {
        Rect view = this.mapView.getViewport();
        this.moveViewport(x - (view == null ? 0 : view.x), y - (view == null ? 0 : view.y));
    }

    public void setDirty(boolean dirty) {
        // Passing false does nothing; nothing clears the invalidation done by true.
        if (dirty) {
            this.renderAll();
        }
    }

    public GameWorld getScene() {
        return this.host;
    }

    // The stage members the actors call, under their names.
    public TileMap getTileMap() {
        return this.mapView;
    }

    /**
     * Returns the same tile map as getTileMap and getMapView.
     */
    public TileMap getAnimation() {
        return this.mapView;
    }

    public FastList<GameActor> getActorList() {
        return this.visibleSorted;
    }

    public int getActorCount() {
        return this.visibleCount;
    }

    public GameActor getPlayer() {
        return this.focusObject;
    }

    public void followPlayer() {
        this.updateFocus();
    }

    public void sortActors() {
        this.update();
    }

    public void refreshActors() {
        this.rebuildSortedList();
    }

    public ParticleEmitter[] getScripts() {
        return this.particles;
    }

    public GameActor cloneActor(GameActor template) {
        // Goes through the same pool as addObject, so a free matching clone is reused before a new
        // one is made.
        return this.addObject(template);
    }

    public void addEffectActor(GameActor actor) {
        // Such actors are drawn with drawOverlay after the sorted draw order rather than sorted
        // into it.
        this.addOverlay(actor);
    }

    public void removeEffectActor(GameActor actor) {
        this.removeOverlay(actor);
    }

    /** a screen shake: type, distance, repeat count, frames per swing */
    public void executeCommand(short type, short distance, short repeat, short frames) {
        // frames is narrowed to byte before setEffectParams, which also narrows distance and
        // repeat.
        this.setEffectParams(type, distance, repeat, (byte) frames);
    }
}
