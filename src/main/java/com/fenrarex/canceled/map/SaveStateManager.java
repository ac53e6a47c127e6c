/*
 * Holds the live LevelMap and a table of int[][] layer buffers keyed by slot and layer, and turns
 * game state into binary records and back. Map loads run through a dispatcher whose three
 * listeners do three things in turn: release the old map, build a new WipeTransition from tile,
 * particle and map files, then reapply the buffers saved for the new slot. Buffers handed in by
 * saveBuffers are filed under previousSlot, which setCurrentSlot and applyPending advance. A ".si"
 * snapshot record is paired with a ".to" version record of the same stage, which is written and
 * read first. The version read back decides which optional fields a snapshot carries.
 */
package com.fenrarex.canceled.map;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.config.GameConfig;
import com.fenrarex.canceled.event.ActionBase;
import com.fenrarex.canceled.addin.scene.ActorManager;
import com.fenrarex.canceled.event.ArgsCallback;
import com.fenrarex.canceled.event.InterpolatingDispatcher;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.particle.ParticleEmitter;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.game.data.GameDataEntry;
import com.fenrarex.canceled.game.data.GameEntry;
import com.fenrarex.canceled.game.data.ResourceEntry;
import com.fenrarex.canceled.zka.xkmg.unit.BuffState;
import com.fenrarex.canceled.zka.xkmg.unit.ItemBag;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.canceled.zka.xkmg.unit.SkillInstance;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.post.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Owns the active level map and per-slot layer buffers, and reads and writes save records.
 * Saved buffers are keyed by packKey: slot in the high 16 bits, layer in the low 16.
 */
public class SaveStateManager
implements Updatable, ActorManager {
    private GameWorld world;
    private LevelMap currentMap;
    /**
     * Layer buffers keyed by packKey. They are filled by saveBuffers and readSavedStates, read by
     * applyPending and writeSavedStates, pruned by removeSlots and emptied by clearAll.
     */
    private HashMap<Integer, int[][]> savedStates;
    private InterpolatingDispatcher loadDispatcher;
    private Application application;
    /**
     * Slot that saveBuffers files new buffers under. setCurrentSlot moves the old current slot
     * here, and applyPending catches it up to currentSlot after reapplying.
     */
    private int previousSlot;
    private int currentSlot;
    /**
     * Syncs buffers before release, because the map must still be live for the sync.
     */
    private ArgsCallback onMapEnd = new ArgsCallback(){

        @Override
        public void applyToPart(ActionBase action, float a, float b, int slot) {
            if (SaveStateManager.this.currentMap != null) {
                SaveStateManager.this.currentMap.syncBuffers();
                SaveStateManager.this.currentMap.release();
                SaveStateManager.this.currentMap = null;
            }
        }
    };
    /**
     * Builds the map for the dispatched slot. A failed build leaves currentMap null, which
     * onMapLoaded then treats as nothing to apply.
     */
    private ArgsCallback onMapStart = new ArgsCallback(){

        @Override
        public void applyToPart(ActionBase action, float a, float b, int slot) {
            SaveStateManager.this.currentMap = SaveStateManager.this.createMap(action, a, b, slot);
        }
    };
    /**
     * Runs last, once currentMap holds the new map, so buffers saved for the new slot land on it.
     */
    private ArgsCallback onMapLoaded = new ArgsCallback(){

        @Override
        public void applyToPart(ActionBase action, float a, float b, int slot) {
            SaveStateManager.this.applyPending();
        }
    };

    protected SaveStateManager(GameWorld world) {
        this.world = world;
        this.savedStates = new HashMap<>();
        this.application = Platform.getInstance().getApplication();
        this.loadDispatcher = new InterpolatingDispatcher();
        // Listeners are added in this order: end releases the old map, start builds the new
        // one, loaded reapplies saved buffers.
        this.loadDispatcher.addListener(this.onMapEnd);
        this.loadDispatcher.addListener(this.onMapStart);
        this.loadDispatcher.addListener(this.onMapLoaded);
    }

    public int getCurrentSlot() {
        return this.currentSlot;
    }

    /**
     * Keeps the slot being left in previousSlot, so buffers saved during the switch are keyed to
     * the map they came from rather than the new one.
     */
    public void setCurrentSlot(int slot) {
        this.previousSlot = this.currentSlot;
        this.currentSlot = slot;
    }

    public LevelMap getCurrentMap() {
        return this.currentMap;
    }

    /**
     * Dispatches a full swap: the old map is synced and released, createMap builds the new one for
     * slot, and applyPending restores its buffers. The values a and b bound the progress values
     * reported to group.
     */
    protected LevelMap loadMap(int slot, ActionBase group, float a, float b) {
        this.loadDispatcher.dispatch(group, a, b, slot);
        // Returns whatever the listeners left in currentMap. This is null if createMap
        // failed.
        return this.currentMap;
    }

    /**
     * Tears down for good. Unlike clearAll, it keeps savedStates, but it drops the dispatcher and
     * clears the BuffState and SkillInstance pools. The map is released without syncBuffers, so
     * its live layers are not saved.
     */
    @Override
    public void release() {
        if (this.currentMap != null) {
            this.currentMap.release();
            this.currentMap = null;
        }
        // Sprite slots are disposed and nulled, so a later readUnits creates fresh actors for
        // them.
        for (int i = 0; i < LevelMap.getSprites().length; ++i) {
            PlayerInventory unit = LevelMap.getSprites()[i];
            if (unit == null) continue;
            unit.dispose();
            LevelMap.getSprites()[i] = null;
        }
        this.loadDispatcher.release();
        // After release the dispatcher is gone, so loadMap must not be called again.
        this.loadDispatcher = null;
        BuffState.clearPool();
        SkillInstance.clearPool();
    }

    private LevelMap createMap(ActionBase group, float a, float b, int slot) {
        // Sets currentSlot before loading, so every resource path below uses the requested slot.
        this.currentSlot = slot;
        // Splits a..b into thirds and reports progress after the tile map and after the particles.
        // For a=0 and b=90, the group is updated to 30 and then to 60.
        float offset = (b - a) / 3.0f;
        float progress = a + offset;
        try {
            TileMap tileMap = this.world.getImageBank().loadTileMap(this.currentSlot, true);
            group.update((int)progress);
            // The same builder is reused: it holds the prefix path for particles, then is emptied
            // and rebuilt with the suffix path for the map file.
            StringBuilder path = ResourceLoader.appendPrefix(new StringBuilder(), this.currentSlot);
            ParticleEmitter[] particles = this.world.getView().loadParticles(path.toString());
            group.update((int)(progress += offset));
            // The map receives the tile view and the particles before load reads the map file.
            LevelMap map = new WipeTransition(this.world, this);
            map.setMapView(tileMap);
            map.setParticles(particles);
            path.delete(0, path.length());
            map.load(ResourceLoader.appendSuffix(path, this.currentSlot).toString());
            return map;
        }
        catch (Exception ex) {
            // Any load failure yields no map, and currentMap becomes null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Resets image, effect and animation state, disposes all sprites, and drops the map and every
     * saved buffer. The dispatcher stays, so loadMap still works afterwards.
     */
    public void clearAll() {
        this.world.getImageBank().clear();
        this.world.getEffectManager().reset();
        this.world.getAnimationPack().releaseAll();
        for (int i = 0; i < LevelMap.getSprites().length; ++i) {
            PlayerInventory unit = LevelMap.getSprites()[i];
            if (unit == null) continue;
            unit.dispose();
            LevelMap.getSprites()[i] = null;
        }
        if (this.currentMap != null) {
            this.currentMap.release();
            this.currentMap = null;
        }
        this.savedStates.clear();
    }

    public void saveBuffers(int buffStart, int layer, int[][] data) {
        // Files data under previousSlot and layer. A later call with the same pair replaces the
        // earlier array.
        this.savedStates.put(this.packKey(buffStart, this.previousSlot, layer), data);
    }

    public void applyPending() {
        // With no live map (its load failed) there is nothing to apply the buffers to.
        if (this.currentMap == null) {
            return;
        }
        for (int k : this.savedStates.keySet()) {
            // For key 0x00050002 the slot half is 5 and the layer half is 2. Only keys whose slot
            // equals currentSlot are applied.
            short slot = (short)((k & 0xFFFF0000) >> 16);
            if (this.currentSlot != slot) continue;
            int layer = k & 65535;
            int[][] buffers = this.savedStates.get(k);
            this.currentMap.applyBuffers(layer, buffers);
        }
        // From here on, saveBuffers files under the new slot until the next setCurrentSlot.
        this.previousSlot = this.currentSlot;
    }

    /**
     * Drops every buffer whose key's slot half matches any of the given slots. Removal goes
     * through the iterator so the table can change during the walk.
     */
    public void removeSlots(int ... slot) {
        Iterator<Map.Entry<Integer, int[][]>> entries = this.savedStates.entrySet().iterator();
        while (entries.hasNext()) {
            short key = (short)((entries.next().getKey() & 0xFFFF0000) >> 16);
            for (int i : slot) {
                if (key == i) {
                    entries.remove();
                    break;
                }
            }
        }
    }

    /**
     * Returns false when nothing was stored: on any write error, or when a snapshot has no live
     * map or its version record fails.
     */
    public boolean save(int stage, int slot, String type) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            // A ".si" snapshot first writes the ".to" record for the same stage by recursion. If
            // that fails, nothing is stored for ".si".
            if (type.equals(".si")) {
                if (!this.save(stage, slot, ".to")) {
                    return false;
                }
                this.writeSnapshot(dos, slot);
            } else if (type.equals(".a")) {
                this.writeEntries(dos, (byte)0);
            } else if (type.equals(".to")) {
                this.writeVersion(dos);
            }
            // With a type other than the three handled, nothing was written, so an empty record is
            // stored.
            byte[] buffer = out.toByteArray();
            RecordStore store = RecordStore.open(type);
            try {
                // The store is closed even if setRecord throws. The exception then reaches the
                // catch, and save returns false.
                store.setRecord(stage, buffer, 0, buffer.length);
            } finally {
                store.close();
            }
            dos.close();
            out.close();
            // When enabled, the same bytes also go to a file copy, which load falls back to when
            // the store has no record.
            if (GameConfig.recordCacheEnabled) {
                this.application.writeRecord("/record/", stage + type, buffer);
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Snapshot layout, in order: time, frame count, the header and units, the item bag, resource
     * count and values, entries of save types 1 and 4, then the saved layer buffers. readSnapshot
     * must read them in the same order.
     */
    private void writeSnapshot(DataOutputStream dos, int slot) throws Exception {
        GameEngine engine = Platform.getInstance();
        GameData gameData = Platform.getInstance().getGameDataAddin();
        // The save time is written, but readSnapshot reads and discards it.
        dos.writeLong(System.currentTimeMillis());
        dos.writeInt(engine.frameCount);
        this.writeUnits(dos, slot);
        ItemBag.getInstance().save(dos);
        GameEntry[] all = gameData.getResourceEntries();
        dos.writeInt(all.length);
        for (GameEntry entry : all) {
            ResourceEntry resource = (ResourceEntry)entry;
            dos.writeShort(resource.getValue());
        }
        this.writeEntries(dos, (byte)1);
        // Pushes the live map's layers into savedStates so they are written. This needs a
        // current map.
        this.currentMap.syncBuffers();
        this.writeSavedStates(dos);
    }

    private void writeUnits(DataOutputStream dos, int slot) throws Exception {
        // Writes one block per sprite slot, taking each unit from currentMap.getObject by index,
        // so every index up to the sprite count must resolve to a unit.
        PlayerInventory[] units = LevelMap.getSprites();
        // A negative slot stores the current slot in the header.
        dos.writeInt(Collision.packHeader((short)(slot < 0 ? this.currentSlot : slot), (short)units.length));
        dos.writeShort(LevelMap.getCurrentIndex());
        for (int i = 0; i < units.length; ++i) {
            PlayerInventory unit = (PlayerInventory)this.currentMap.getObject(i);
            // Buffs are paused only around unit.save and resumed before equipment is written.
            unit.pauseBuffs();
            // Field order (base info, properties, custom data, unified data, unit state,
            // equipment) matches readUnits. readUnits reads unified data only from version 2 and
            // unit state only from version 3.
            Collision.writeShorts(unit.baseInfo, dos);
            Collision.writeInts(unit.properties, dos);
            Collision.writeInts(unit.customData, dos);
            Collision.writeInts(unit.unifiedCustomData, dos);
            unit.save(dos);
            unit.resumeBuffs();
            unit.saveEquipment(dos);
        }
    }

    private byte[] readBytes(int stage, String type) throws Exception {
        RecordStore store = RecordStore.open(type);
        try {
            return store.getRecord(stage);
        } finally {
            store.close();
        }
    }

    /**
     * Reads from the record store and falls back to the file copy when enabled. False means no
     * record or a parse error; fields set before an error stay changed.
     */
    public boolean load(int stage, int slot, String type) {
        try {
            byte[] buffer = this.readBytes(stage, type);
            if (buffer == null) {
                if (GameConfig.recordCacheEnabled) {
                    buffer = this.application.readRecord("/record/", stage + type);
                }
                if (buffer == null) {
                    return false;
                }
            }
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(in);
            if (type.equals(".si")) {
                // Loads the version first, so cacheVersion gates the optional fields read below;
                // without a readable version record the snapshot is not read.
                GameConfig.cacheVersion = 0;
                if (!this.load(stage, slot, ".to")) {
                    return false;
                }
                this.readSnapshot(dis, slot);
            } else if (type.equals(".a")) {
                // Reads general entries of save types 0 and 3, matching writeEntries type 0.
                this.readEntries(dis, (byte)0, (byte)3);
            } else if (type.equals(".to")) {
                this.readVersion(dis);
            }
            dis.close();
            in.close();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the global cacheVersion that gates later reads. A record from writeVersion yields 3,
     * which enables every optional field.
     */
    private void readVersion(DataInputStream dis) throws Exception {
        GameConfig.cacheVersion = 0;
        GameConfig.cacheVersion = dis.readInt();
    }

    // current save format version
    private void writeVersion(DataOutputStream dos) throws Exception {
        dos.writeInt(3);
    }

    /**
     * Restores the frame count, then the slot from the header. Both slot fields are set equal, so
     * the next saveBuffers files under the restored slot.
     */
    private void readSnapshot(DataInputStream dis, int slot) throws Exception {
        GameData gameData = Platform.getInstance().getGameDataAddin();
        dis.readLong();
        GameEngine engine = Platform.getInstance();
        engine.frameCount = dis.readInt();
        int head = dis.readInt();
        this.currentSlot = Collision.unpackSlot(head);
        // The unit count from the header bounds readUnits. A count of 0 there means every sprite
        // slot.
        int count = Collision.unpackCount(head);
        this.previousSlot = this.currentSlot;
        // A non-negative slot overrides the stored slot.
        if (slot > -1) {
            this.currentSlot = slot;
            this.previousSlot = this.currentSlot;
        }
        this.readUnits(dis, count);
        ItemBag.getInstance().load(dis);
        GameEntry[] all = gameData.getResourceEntries();
        int resourceCount = dis.readInt();
        // Stored values beyond the known resource entries are read and dropped to keep the stream
        // aligned. Known entries past the stored count keep their values.
        for (int k = 0; k < resourceCount; ++k) {
            if (k < all.length) {
                ResourceEntry entry = (ResourceEntry)all[k];
                entry.setValue(dis.readShort());
                continue;
            }
            dis.readShort();
        }
        this.readEntries(dis, (byte)1, (byte)4);
        // Read buffers merge into savedStates, replacing only equal keys. They take effect when
        // applyPending runs for their slot.
        this.readSavedStates(dis);
    }

    /**
     * When a sprite slot is empty, creates a unit from the source id at index 0 and the type id at
     * index 10 of the stored base info. Otherwise it updates the existing unit in place.
     */
    private void readUnits(DataInputStream dis, int stopAt) throws Exception {
        LevelMap.setCurrentIndex(dis.readShort());
        PlayerInventory[] units = LevelMap.getSprites();
        if (stopAt == 0) {
            stopAt = units.length;
        }
        for (int k = 0; k < stopAt; ++k) {
            short[] data = Collision.readShorts(dis);
            int[] values = Collision.readInts(dis);
            int[] flags = Collision.readInts(dis);
            int[] counters = null;
            if (GameConfig.cacheVersion >= 2) {
                counters = Collision.readInts(dis);
            }
            if (units[k] == null) {
                short srcId = data[0];
                short uTypeId = data[10];
                units[k] = (PlayerInventory)this.world.createActor(srcId, uTypeId);
            }
            units[k].applyData(data, flags, counters);
            // Copies only as many properties as were stored; the rest keep their current values.
            System.arraycopy(values, 0, units[k].properties, 0, values.length);
            if (GameConfig.cacheVersion >= 3) {
                units[k].load(dis);
            }
            units[k].loadEquipment(dis);
        }
    }

    /**
     * The count written first comes from GameDataEntry rather than being counted in the loop.
     * readEntries stops once it has loaded that many.
     */
    private void writeEntries(DataOutputStream dos, byte type) throws Exception {
        byte saveType;
        int count = 0;
        switch (type) {
            case 0: {
                count = GameDataEntry.countTypeA();
                break;
            }
            case 1: {
                count = GameDataEntry.countTypeB();
            }
        }
        dos.writeInt(count);
        GameEntry[] all = Platform.getInstance().getGameDataAddin().getGameDataEntries();
        int n = all.length;
        for (int i = 0; i < n; ++i) {
            GameDataEntry entry = (GameDataEntry)all[i];
            saveType = entry.getSaveType();
            switch (type) {
                case 0: {
                    // Type 0 covers save types 0 and 3, and type 1 covers 1 and 4, matching the
                    // pairs readEntries is given.
                    if (saveType != 0 && saveType != 3) break;
                    entry.save(dos);
                    break;
                }
                case 1: {
                    if (saveType != 1 && saveType != 4) break;
                    entry.save(dos);
                }
            }
        }
    }

    /**
     * Walks entries in the same order as writeEntries, loads each one whose save type matches
     * either argument, and stops after count loads.
     */
    private void readEntries(DataInputStream dis, byte typeA, byte typeB) throws Exception {
        int count = dis.readInt();
        int k = 0;
        GameEntry[] all = Platform.getInstance().getGameDataAddin().getGameDataEntries();
        int n = all.length;
        for (int i = 0; i < n; ++i) {
            GameDataEntry entry = (GameDataEntry)all[i];
            byte saveType = entry.getSaveType();
            if (saveType != typeA && saveType != typeB) continue;
            entry.load(dis);
            if (++k != count) continue;
            break;
        }
    }

    /**
     * Layout per buffer: the key, the row count as a short, then each row through
     * Collision.writeInts. readSavedStates mirrors it.
     */
    private void writeSavedStates(DataOutputStream dos) throws Exception {
        dos.writeInt(this.savedStates.size());
        Set<Integer> keys = this.savedStates.keySet();
        for (int k : keys) {
            int[][] data = this.savedStates.get(k);
            dos.writeInt(k);
            dos.writeShort(data.length);
            for (int[] next : data) {
                Collision.writeInts(next, dos);
            }
        }
    }

    private void readSavedStates(DataInputStream dis) throws Exception {
        int count = dis.readInt();
        // Buffer data is parsed only for version 2 and later.
        if (GameConfig.cacheVersion >= 2) {
            for (int i = 0; i < count; ++i) {
                int k = dis.readInt();
                int[][] data = new int[dis.readShort()][];
                for (int j = 0; j < data.length; ++j) {
                    data[j] = Collision.readInts(dis);
                }
                this.savedStates.put(k, data);
            }
        }
    }

    // slot in the high 16 bits, layer in the low 16 bits
    private int packKey(int buffStart, int slot, int layer) {
        // Example: slot 5 and layer 2 give 5 << 16 | 2 = 327682, which is 0x00050002.
        return (short)slot << 16 | (short)layer;
    }
}
