/*
 * Holds the shared state of one map module. On entry it reads a binary map file into header fields
 * and per-group actor tables, and it keeps the resources the engine hands over through
 * setResource. Actor lookups and counts go through the current LevelMap taken from the
 * SaveStateManager, and they return -1, 0 or null when no map is current. All animation loads use
 * one resource directory. Several accessors return the same fields under other names. release
 * drops the references and releases the manager and the text pool.
 */
package com.fenrarex.canceled.map;

import com.fenrarex.canceled.event.ActionBase;
import com.fenrarex.canceled.animation.AnimationLoader;
import com.fenrarex.canceled.game.script.ResourceCache;
import com.fenrarex.canceled.addin.camera.CameraController;
import com.fenrarex.canceled.effects.text.FloatTextManager;
import com.fenrarex.canceled.effects.text.TextParticlePool;
import com.fenrarex.canceled.projectile.EffectManager;
import com.fenrarex.canceled.images.ImageBankLoader;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.ItemBag;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.canceled.zka.xkmg.unit.UnitFactory;
import com.fenrarex.canceled.game.fx.EffectPlayer;
import com.fenrarex.canceled.addin.scene.SceneView;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.framework.core.ResourceHost;
import com.fenrarex.graphics.particle.system.ParticleLibrary;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameWorld extends com.fenrarex.canceled.engine.GameModule
{
    /**
     * isActorAllowed rejects these ids, while null allows every id. spawnActor clears the list
     * after each load.
     */
    private short[] donotLoadActorIds;
    private byte mapType;
    private int sceneId;
    private byte sceneLayer;
    private short heroId;
    private short mapFlags;
    /**
     * Indexed [group][actor] in parallel with actorIds and actorFlags. Each inner array holds that
     * actor's short entries.
     */
    private short[][][] actorGroups;
    private int startId;
    private AnimationLoader loader;
    private SceneView view;
    private short[][] actorIds;
    private EffectManager effectManager;
    private UnitFactory actorFactory;
    private short mapFlag;
    private ResourceCache scriptCache;
    private byte[][] actorFlags;
    private CameraController cameraController;
    private ImageBankLoader imageBank;
    private short spawnFlag;
    private EffectPlayer effectPlayer;
    /**
     * Created eagerly with a reference back to this world.
     */
    private SaveStateManager actorManager = new SaveStateManager(this);
    private TextParticlePool textPool = new TextParticlePool();
    
    public GameWorld() {
    }
    
    @Override
    public void onEnter(final GameEngine engine) {
        final String mapFileName = ResourceLoader.appendMapFile(new StringBuilder()).toString();
        try {
            this.readMapFile(mapFileName);
        }
        catch (Exception ex) {}
        super.onLoaded(this);
    }
    
    @Override
    public void release() {
        this.scriptCache = null;
        this.imageBank = null;
        this.effectPlayer = null;
        this.view = null;
        this.effectManager = null;
        this.cameraController = null;
        this.actorIds = null;
        this.actorFlags = null;
        this.actorFactory = null;
        this.actorGroups = null;
        // Unlike the other references, the manager is released and the text pool disposed before
        // they are dropped.
        this.actorManager.release();
        this.actorManager = null;
        this.donotLoadActorIds = null;
        this.textPool.dispose();
        this.textPool = null;
    }
    
    /**
     * Reads a big-endian header in a fixed order: an int count, the scene int, the start int, the
     * hero short, the layer and type bytes, then three shorts, then the actor tables. The leading
     * count sizes the LevelMap sprite array, so 24 gives 24 empty PlayerInventory slots.
     */
    private void readMapFile(final String mapFileName) throws IOException {
        final InputStream is = ResourceLoader.openStream(mapFileName);
        final DataInputStream dis = new DataInputStream(is);
        final int len = dis.readInt();
        this.sceneId = dis.readInt();
        this.startId = dis.readInt();
        this.heroId = dis.readShort();
        this.sceneLayer = dis.readByte();
        this.mapType = dis.readByte();
        this.spawnFlag = dis.readShort();
        this.mapFlag = dis.readShort();
        this.mapFlags = dis.readShort();
        this.readActorTables(dis);
        LevelMap.setSprites(new PlayerInventory[len]);
        dis.close();
    }
    
    public void enterScene() {
        // The scene and start values from the header set the item bag's goods and equipment
        // capacities.
        ItemBag.getInstance().setGoodsCapacity(this.sceneId);
        ItemBag.getInstance().setEquipCapacity(this.startId);
    }
    
    public void setActorLimit(final int length) {
        // The value becomes the manager's current slot, which getCurSceneId returns.
        this.actorManager.setCurrentSlot(length);
    }
    
    public void setCurHero(final int index) {
        this.actorManager.getCurrentMap().selectObject(index);
    }
    
    public LevelMap spawnActor(final int index, final ActionBase parent, final float x, final float y) {
        // Loads through the manager, then clears the exclusion list, so a setDonotLoadActorIDs
        // call covers only the next load.
        final LevelMap scene = this.actorManager.loadMap(index, parent, x, y);
        this.donotLoadActorIds = null;
        return scene;
    }
    
    public void updateScene() {
        // Clears the floating text, recycles the pooled text particles, then clears the manager's
        // state.
        FloatTextManager.getInstance().clear();
        this.textPool.recycleAll();
        this.actorManager.clearAll();
    }
    
    // Each group holds, per actor, an id, a flag byte and a list of short entries.
    private void readActorTables(final DataInputStream dis) throws IOException {
        final short groupCount = dis.readShort();
        this.actorGroups = new short[groupCount][][];
        this.actorIds = new short[groupCount][];
        this.actorFlags = new byte[groupCount][];
        // For example, 2 groups holding 3 and 1 actors give actorIds rows of length 3 and 1, and
        // the flags and groups take the same shape.
        for (int i = 0; i < groupCount; ++i) {
            final short actorCount = dis.readShort();
            this.actorGroups[i] = new short[actorCount][];
            this.actorIds[i] = new short[actorCount];
            this.actorFlags[i] = new byte[actorCount];
            for (int j = 0; j < actorCount; ++j) {
                this.actorIds[i][j] = dis.readShort();
                this.actorFlags[i][j] = dis.readByte();
                // The entry count is a signed byte, so it holds at most 127 entries. A stored
                // value of 128 or more reads as negative, and the array allocation then throws.
                final byte entryCount = dis.readByte();
                this.actorGroups[i][j] = new short[entryCount];
                for (int k = 0; k < entryCount; ++k) {
                    this.actorGroups[i][j][k] = dis.readShort();
                }
            }
        }
    }
    
    /**
     * The index is not checked: an index outside the group count throws
     * ArrayIndexOutOfBoundsException, and before a map file is read the table is null.
     */
    public short[][] getActorGroup(final int index) {
        return this.actorGroups[index];
    }
    
    public short[] getActorIds(final int index) {
        return this.actorIds[index];
    }
    
    public byte[] getActorFlags(final int index) {
        return this.actorFlags[index];
    }
    
    @Override
    public void setResource(final ResourceHost entity, final Object object) {
        if (object instanceof ResourceCache) {
            this.scriptCache = (ResourceCache)object;
        }
        else if (object instanceof ImageBankLoader) {
            this.imageBank = (ImageBankLoader)object;
        }
        else if (object instanceof EffectPlayer) {
            this.effectPlayer = (EffectPlayer)object;
        }
        else if (object instanceof SceneView) {
            this.view = (SceneView)object;
        }
        else if (object instanceof EffectManager) {
            this.effectManager = (EffectManager)object;
        }
        else if (object instanceof CameraController) {
            this.cameraController = (CameraController)object;
        }
        else if (object instanceof AnimationLoader) {
            // For an AnimationLoader, it opens the file at the directory-3 path with the suffix
            // added, keeps the result in the inherited loadedResource and reports it to onLoaded.
            final StringBuilder path = ResourceLoader.appendSuffix(ResourceLoader.appendPath(new StringBuilder(), (byte)3));
            this.loader = (AnimationLoader)object;
            loadedResource = this.loader.open(path.toString());
            super.onLoaded(loadedResource);
        }
    }
    
    public UnitFactory getActorFactory() {
        return this.actorFactory;
    }
    
    public void setActorFactory(final UnitFactory actorFactory) {
        this.actorFactory = actorFactory;
    }
    
    public SaveStateManager getActorManager() {
        return this.actorManager;
    }
    
    public GameActor createActor(final short mapId, final short actorId) {
        // Throws NullPointerException when setActorFactory has not been called.
        if (this.actorFactory == null) {
            throw new NullPointerException("error: 未设置ActorFactory!");
        }
        // The factory gets this world along with both ids.
        return this.actorFactory.create(this, mapId, actorId);
    }
    
    public LevelMap getCurrentScene() {
        return this.actorManager.getCurrentMap();
    }
    
    public int getCurSceneId() {
        return this.actorManager.getCurrentSlot();
    }
    
    public short getHeroId() {
        return this.heroId;
    }
    
    public byte getSceneLayer() {
        return this.sceneLayer;
    }
    
    public ImageBankLoader getImageBank() {
        return this.imageBank;
    }
    
    public EffectPlayer getEffectPlayer() {
        return this.effectPlayer;
    }
    
    public EffectManager getEffectManager() {
        return this.effectManager;
    }
    
    public ResourceCache getScriptCache() {
        return this.scriptCache;
    }
    
    public SceneView getView() {
        return this.view;
    }
    
    public CameraController getCamera() {
        return this.cameraController;
    }
    
    /**
     * -1 signals that no map is current, and getMapHeight uses the same value.
     */
    public int getMapWidth() {
        final LevelMap currentScene = this.getCurrentScene();
        if (currentScene != null) {
            return currentScene.getMapView().getMapWidth();
        }
        return -1;
    }
    
    public int getMapHeight() {
        final LevelMap currentScene = this.getCurrentScene();
        if (currentScene != null) {
            return currentScene.getMapView().getMapHeight();
        }
        return -1;
    }
    
    public GameActor getActor(final int actorId) {
        final LevelMap currentScene = this.getCurrentScene();
        if (currentScene != null) {
            return currentScene.findById(actorId);
        }
        return null;
    }
    
    public GameActor getSceneActor(final int index) {
        final LevelMap currentScene = this.getCurrentScene();
        if (currentScene != null) {
            return currentScene.getObject(index);
        }
        return null;
    }
    
    /**
     * -1 means no map is current, which is distinct from 0 matching actors.
     */
    public int getActorCount(final int actorId) {
        final LevelMap currentScene = this.getCurrentScene();
        if (currentScene != null) {
            return currentScene.countById(actorId);
        }
        return -1;
    }
    
    /**
     * Unlike getActorCount, the case with no current map returns 0 here.
     */
    public int getSceneActorCount() {
        final LevelMap currentScene = this.getCurrentScene();
        if (currentScene != null) {
            return currentScene.getObjects().size();
        }
        return 0;
    }
    
    public void setDonotLoadActorIDs(final short... donotLoadActorIds) {
        // The varargs array is kept as passed. A call with no arguments stores an empty array,
        // which allows every id.
        this.donotLoadActorIds = donotLoadActorIds;
    }
    
    public void clearSaveInfo(final int... slots) {
        this.actorManager.removeSlots(slots);
    }
    
    public boolean isActorAllowed(final short actorId) {
        if (this.donotLoadActorIds == null) {
            return true;
        }
        // A linear scan of the exclusion list. The first match rejects the id.
        for (final short s : this.donotLoadActorIds) {
            if (s == actorId) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public boolean loadAnimation(final short animationId) {
        // Both flags default to true.
        return this.loadAnimation(animationId, true, true);
    }
    
    @Override
    public boolean loadAnimation(final short animationId, final boolean unlock, final boolean sync) {
        // Every animation load here uses the fourth entry of ResourceLoader.dirs.
        return super.loadAnimationFrom(ResourceLoader.dirs[3], animationId, unlock, sync);
    }
    
    @Override
    public boolean loadAnimations(final short... animationIds) {
        return this.loadAnimations(true, true, animationIds);
    }
    
    @Override
    public boolean loadAnimations(final boolean unlock, final boolean sync, final short... animationIds) {
        return super.loadAnimationsFrom(ResourceLoader.dirs[3], unlock, sync, animationIds);
    }
    
    @Override
    public void loadMLGs(final int... ids) {
        // MLG loads use the same directory entry as the animation loads.
        super.loadMLGsFrom(ResourceLoader.dirs[3], ids);
    }

    // The same members under the names their callers use.
    public byte[] getStateTypes(final short actorType) {
        return this.getActorFlags(actorType);
    }

    public short[] getStateMasks(final short actorType) {
        return this.getActorIds(actorType);
    }

    public short[][] getStateTable(final short actorType) {
        return this.getActorGroup(actorType);
    }

    public TextParticlePool getTextPool() {
        return this.textPool;
    }

    public EffectPlayer getMotionData() {
        return this.effectPlayer;
    }

    public SceneView getInterpreter() {
        return this.view;
    }

    /**
     * getGameMode and getSceneType both return the map type byte read from the header.
     */
    public byte getGameMode() {
        return this.mapType;
    }

    public byte getSceneType() {
        return this.mapType;
    }

    public SaveStateManager getSaveStateManager() {
        return this.actorManager;
    }

    /**
     * Same manager as getActorManager and getSaveStateManager.
     */
    public SaveStateManager getPendingActions() {
        return this.actorManager;
    }

    /** the particle effect definitions the actors create their particles from */
    public ParticleLibrary getParticleLibrary() {
        // Reads through the camera controller, so a CameraController must first be set through
        // setResource.
        return this.cameraController.getParticleLibrary();
    }

    public SceneView getHandler() {
        return this.view;
    }
}
