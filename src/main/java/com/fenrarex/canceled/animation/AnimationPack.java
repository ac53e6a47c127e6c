/*
 * Holds one animation pack read from a resource. A header sizes the sprite table, sound and track
 * arrays, and the load methods then fill track slots on demand, followed by the tables and sounds
 * those tracks use. collectIndices is the hub: it walks every loaded track's sequences and frames
 * and lists each sound and table index, storing an index i as -i-1 when the sound belongs to an
 * inactive track or the table to a non-looping track. releaseTables and releaseSounds dispose
 * whatever that list does not keep, and the load loops skip negative entries. AnimationPlayer
 * takes the tables and sounds arrays by reference, so slots filled here show up there.
 */
package com.fenrarex.canceled.animation;

import com.fenrarex.canceled.sprite.SpritePart;
import com.fenrarex.canceled.sprite.SpriteTable;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.platform.SoundFactory;
import com.fenrarex.transfer.platform.SoundPlayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AnimationPack implements Updatable {
    /**
     * Indexed by the table index stored in sprite parts; each slot stays null until a load method
     * fills it.
     */
    private SpriteTable[] tables;
    /**
     * Parallel to names: slot i plays the file named names[i]. The array is null when the header
     * has no names block.
     */
    private SoundPlayer[] sounds;
    /**
     * One slot per track index from the header; the loaded tracks are the only source of indices
     * for collectIndices.
     */
    private AnimationTrack[] tracks;
    private String[] names;

    /**
     * Any exception from load is printed, and a pack that fails to load keeps tables and tracks
     * null.
     */
    public AnimationPack(String path) {
        try {
            load(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the live array, so a player built from this pack sees later loads and unloads in it.
     */
    public SpriteTable[] getTables() {
        return tables;
    }
    
    public SoundPlayer[] getSounds() {
        return sounds;
    }

    /**
     * Reads the header in a fixed order: a short table count, the names block, then a short track
     * count. Only empty arrays are made here; their content comes from the load methods.
     */
    private void load(String path) throws IOException {
        InputStream in = ResourceLoader.open(path);
        DataInputStream dis = new DataInputStream(in);
        try {
            short numTables = dis.readShort();
            readNames(dis);
            short numTracks = dis.readShort();
            tables = new SpriteTable[numTables];
            tracks = new AnimationTrack[numTracks];
        } finally {
            // Closing in finally releases the stream even when a read throws part way through the
            // header.
            dis.close();
        }
    }

    /**
     * A count of -1 means there is no names block: names and sounds stay null, and the loop does
     * not run because 0 < -1 is false. Otherwise both arrays get that size, so sound index i maps
     * to names[i].
     */
    private void readNames(DataInputStream dis) throws IOException {
        short size = dis.readShort();
        if (size != -1) {
            names = new String[size];
            sounds = new SoundPlayer[size];
        }

        for (int i = 0; i < size; i++) {
            names[i] = dis.readUTF();
        }
    }

    /**
     * Brings tables and sounds in line with the tracks now loaded. With releasePrevious, tables
     * used by no loaded track are disposed (placeholder mode decodes negative ids, so a table used
     * only by a non-looping track is kept), and unreferenced sounds are closed. Then each
     * non-negative id with an empty slot is loaded. Negative ids, that is tables of non-looping
     * tracks and sounds of inactive tracks, are never loaded here.
     */
    private void loadPending(String path, boolean releasePrevious, StringBuilder sb) throws Exception {
        List<Integer> tableIds = new ArrayList<Integer>();
        List<Integer> soundIds = new ArrayList<Integer>();
        collectIndices(tracks, tableIds, soundIds);

        if (releasePrevious)
            releaseTables(tables, tableIds, true);
        
        // The builder may still hold a track path from the caller, so it is emptied before table
        // paths are built in it.
        sb.delete(0, sb.length());
        for (int i = 0, len = tableIds.size(); i < len; i++) {
            int val = tableIds.get(i);
            if (val > -1 && tables[val] == null) {
                // appendTablePath returns the builder to use next, so the result is reassigned,
                // passed as the relative part next to the base path, and then cleared for the next
                // table.
                sb = ResourceLoader.appendTablePath(sb, val);
                tables[val] = SpriteTable.load(path, sb);
                sb.delete(0, sb.length());
            }
        }

        tableIds.clear();

        if (releasePrevious)
            releaseSounds(sounds, soundIds);
        
        for (int i = 0, len = soundIds.size(); i < len; i++) {
            int val = soundIds.get(i);
            if (val > -1 && sounds[val] == null) {
                // A sound path is the base path followed by that sound's file name from the
                // header.
                sb = ResourceLoader.appendFilePath(sb.append(path), names[val]);
                sounds[val] = SoundFactory.create(sb);
                sb.delete(0, sb.length());
                // Each sound created here is set to play once.
                sounds[val].setLoopCount(1);
            }
        }
        
        soundIds.clear();
    }

    /**
     * With releasePrevious, every loaded track not named in indices is disposed first, so the list
     * becomes the full set kept. Entries of -1 and slots already loaded are skipped; every other
     * entry loads from the base path plus its index path, and then tables and sounds are
     * reconciled.
     */
    public void loadTracks(String path, List<Short> indices, boolean releasePrevious) throws Exception {
        if (releasePrevious)
            releaseTracksExceptList(tracks, indices);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indices.size(); i++) {
            short val = indices.get(i);
            
            if (val != -1 && tracks[val] == null) {
                sb = ResourceLoader.appendIndexPath(sb.append(path), (int)val);
                tracks[val] = AnimationTrack.load(sb.toString(), this);
                sb.delete(0, sb.length());
            }
        }

        loadPending(path, releasePrevious, sb);
    }

    /**
     * Works like loadTracks, but takes an array and a builder supplied by the caller; the builder
     * is emptied before each use because it may arrive holding text.
     */
    public void loadTrackIndices(String path, short[] indices, boolean releasePrevious, StringBuilder sb) throws Exception {
        if (releasePrevious)
            releaseTracksExcept(tracks, indices);

        for (int i = 0; i < indices.length; i++) {
            short val = indices[i];

            if (val != -1 && tracks[val] == null) {
                sb.delete(0, sb.length());
                sb = ResourceLoader.appendIndexPath(sb.append(path), (int)val);
                tracks[val] = AnimationTrack.load(sb.toString(), this);
            }
        }

        loadPending(path, releasePrevious, sb);
    }
    
    /**
     * Loads the listed tracks without releasing any other track, and stops early when none of them
     * was newly loaded. It then disposes tables whose plain index is not listed, which also drops
     * tables used only by non-looping tracks, and loads missing tables only when releasePrevious
     * is set. Sounds used by active tracks are stopped and the rest closed; missing sounds are
     * created only with loadSounds.
     */
    public void loadIndices(String path, boolean releasePrevious, boolean loadSounds, short... indices) throws Exception {
        StringBuilder sb = new StringBuilder();
        boolean hasNew = false;
        
        for (int i = 0; i < indices.length; i++) {
            short val = indices[i];

            if (val != -1 && tracks[val] == null) {
                sb = ResourceLoader.appendIndexPath(sb.append(path), (int)val);
                tracks[val] = AnimationTrack.load(sb.toString(), this);
                sb.delete(0, sb.length());
                hasNew = true;
            }
        }
        
        if (!hasNew)
            return;
        
        List<Integer> tableIds = new ArrayList<Integer>();
        List<Integer> soundIds = new ArrayList<Integer>();
        collectIndices(tracks, tableIds, soundIds);

        releaseTables(tables, tableIds, false);
        if (releasePrevious) {
            for (int i = 0, len = tableIds.size(); i < len; i++) {
                int val = tableIds.get(i);
                if (val > -1 && tables[val] == null) {
                    sb = ResourceLoader.appendTablePath(sb, val);
                    tables[val] = SpriteTable.load(path, sb);
                    sb.delete(0, sb.length());
                }
            }
            tableIds.clear();
        }
        
        releaseSounds(sounds, soundIds);
        if (loadSounds) {            
            for (int i = 0, len = soundIds.size(); i < len; i++) {
                int val = soundIds.get(i);
                if (val > -1 && sounds[val] == null) {
                    sb = ResourceLoader.appendFilePath(sb.append(path), names[val]);
                    sounds[val] = SoundFactory.create(sb);
                    sb.delete(0, sb.length());
                    sounds[val].setLoopCount(1);
                }
            }
            
            soundIds.clear();
        }
    }

    /**
     * Loads one track (an index of -1 loads nothing) and then reconciles tables and sounds as
     * loadIndices does, except that placeholder mode also keeps tables used by non-looping tracks.
     * The reconcile runs even when the track was already loaded.
     */
    public void loadTrack(String path, short index, boolean releasePrevious, boolean loadSounds) throws Exception {
        StringBuilder sb = new StringBuilder();
        
        if (index != -1 && tracks[index] == null) {
            sb = ResourceLoader.appendIndexPath(sb.append(path), (int)index);
            tracks[index] = AnimationTrack.load(sb.toString(), this);
            sb.delete(0, sb.length());
        }
        
        List<Integer> tableIds = new ArrayList<Integer>();
        List<Integer> soundIds = new ArrayList<Integer>();
        collectIndices(tracks, tableIds, soundIds);

        releaseTables(tables, tableIds, true);
        if (releasePrevious) {
            for (int i = 0, len = tableIds.size(); i < len; i++) {
                int val = tableIds.get(i);
                if (val > -1 && tables[val] == null) {
                    sb = ResourceLoader.appendTablePath(sb, val);
                    tables[val] = SpriteTable.load(path, sb);
                    sb.delete(0, sb.length());
                }
            }
            tableIds.clear();
        }
        
        releaseSounds(sounds, soundIds);
        if (loadSounds) {
            for (int i = 0, len = soundIds.size(); i < len; i++) {
                int val = soundIds.get(i);
                if (val > -1 && sounds[val] == null) {
                    sb = ResourceLoader.appendFilePath(sb.append(path), names[val]);
                    sounds[val] = SoundFactory.create(sb);
                    sb.delete(0, sb.length());
                    sounds[val].setLoopCount(1);
                }
            }
            
            soundIds.clear();
        }
    }

    /**
     * Loads the given table slots directly, whatever the tracks use. A null array does nothing,
     * filled slots are kept, and each index must be below the header's table count.
     */
    public void loadTables(String path, int... indices) throws Exception {
        if (indices == null)
            return;
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indices.length; i++) {
            int val = indices[i];
            if (tables[val] != null)
                continue;

            sb = ResourceLoader.appendTablePath(sb, val);
            tables[val] = SpriteTable.load(path, sb);
            sb.delete(0, sb.length());
        }
    }

    /**
     * Disposes and clears the given slots even if loaded tracks still refer to them; loadTables or
     * a later reconcile can fill them again.
     */
    public void unloadTables(int... indices) {
        if (indices == null)
            return;

        for (int i = 0; i < indices.length; i++) {
            int val = indices[i];
            if (tables[val] != null) {
                tables[val].dispose();
                tables[val] = null;
            }
        }
    }

    /**
     * With releasePlaceholders, tables and sounds no longer referenced by the remaining tracks are
     * pruned.
     */
    public void unloadTrack(short index, boolean releasePlaceholders) {
        // A pack whose header failed to load has null tracks, so unloading then does nothing.
        if (tracks == null)
            return;

        if (tracks[index] != null) {
            tracks[index].dispose();
            tracks[index] = null;
        }

        if (releasePlaceholders) {
            List<Integer> tableIds = new ArrayList<Integer>();
            List<Integer> soundIds = new ArrayList<Integer>();
            collectIndices(tracks, tableIds, soundIds);

            // Without placeholder decoding, ids are matched as stored, so tables reached only
            // through non-looping tracks are disposed along with unused ones.
            releaseTables(tables, tableIds, false);
            releaseSounds(sounds, soundIds);
            tableIds.clear();
            soundIds.clear();
        }
    }

    /**
     * Disposes each listed track, then, if asked, prunes tables and sounds as unloadTrack does,
     * but once for the whole batch.
     */
    public void unloadTracks(boolean releasePlaceholders, short... indices) {
        if (tracks == null)
            return;

        for (int i = 0; i < indices.length; i++) {
            short val = indices[i];
            if (tracks[val] != null) {
                tracks[val].dispose();
                tracks[val] = null;
            }
        }

        if (releasePlaceholders) {
            List<Integer> tableIds = new ArrayList<Integer>();
            List<Integer> soundIds = new ArrayList<Integer>();
            collectIndices(tracks, tableIds, soundIds);

            releaseTables(tables, tableIds, false);
            releaseSounds(sounds, soundIds);
            tableIds.clear();
            soundIds.clear();
        }
    }

    /**
     * Disposes every loaded track whose index is absent from indices; for example, with tracks 0
     * to 3 loaded and indices {1, 3}, tracks 0 and 2 are disposed.
     */
    private void releaseTracksExcept(AnimationTrack[] tracks, short[] indices) {
        for (short i = 0; i < tracks.length; i++) {
            if (tracks[i] != null && !containsShort(indices, i)) {
                tracks[i].dispose();
                tracks[i] = null;
            }
        }
    }

    private void releaseTracksExceptList(AnimationTrack[] tracks, List<Short> indices) {
        for (short i = 0; i < tracks.length; i++) {
            if (tracks[i] != null && !containsShortItem(indices, i)) {
                tracks[i].dispose();
                tracks[i] = null;
            }
        }
    }

    /**
     * Disposes each loaded table whose index is not in toUse. In placeholder mode a negative entry
     * is decoded with -val-1 (-4 becomes 3), so tables of non-looping tracks count as used.
     * Otherwise toUse.contains(i) matches only non-negative entries, so those tables are disposed.
     */
    private void releaseTables(SpriteTable[] tables, List<Integer> toUse, boolean placeholder) {
        if (placeholder) {
            // toUse listesinde tum indexleri , index olarak arayacagiz. 
            for (int i = 0; i < tables.length; i++) {

                // index kullaniliyorsa atla.
                if (tables[i] != null) {
                    boolean found = false;
                    for (int j = 0; j < toUse.size(); j++) {
                        int val = toUse.get(j);
                        if (val < 0)
                            val = -val - 1;
                        if (val == i)
                            found = true;
                    }
                    if (!found) {
                        tables[i].dispose();
                        tables[i] = null;
                    }
                }
            }
        }
        else {
            for (int i = 0; i < tables.length; i++) {
                if (tables[i] != null && !toUse.contains(new Integer(i))) {
                    tables[i].dispose();
                    tables[i] = null;
                }
            }
        }
    }

    /**
     * A sound still listed with a non-negative id is only stopped and stays loaded. Every other
     * sound, including one used only by inactive tracks, is stopped, closed and cleared. A null
     * array, when there is no names block, does nothing.
     */
    private void releaseSounds(SoundPlayer[] sounds, List<Integer> toUse) {
        if (sounds == null)
            return;

        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] != null) {
                if (toUse.contains(new Integer(i))) {
                    sounds[i].stop();
                }
                else {
                    sounds[i].stop();
                    sounds[i].close();
                    sounds[i] = null;
                }
            }
        }
    }

    private boolean containsShort(short[] arr, short val) {
        for (int i = 0; i < arr.length; i++) {
            if (val == arr[i])
                return true;
        }

        return false;
    }

    /**
     * The Short taken from the list is unboxed for ==, so values are compared rather than object
     * references.
     */
    private boolean containsShortItem(List<Short> arr, short val) {
        for (int i = 0; i < arr.size(); i++) {
            if (val == arr.get(i))
                return true;
        }

        return false;
    }

    /**
     * Walks tracks, then their sequences, then their frames. A frame's sound index, unless
     * negative, is added as is for active tracks and as -i-1 for inactive ones. Every part's table
     * index is added as is for looping tracks and as -i-1 otherwise; for example, table 2 in a
     * non-looping track adds -3.
     */
    private void collectIndices(AnimationTrack[] tracks, List<Integer> tableIds, List<Integer> soundIds) {
        for (int i = 0; i < tracks.length; i++) {
            AnimationTrack track = tracks[i];
            if (track == null)
                continue;

            FrameSequence[] children = track.getChildren();
            if (children == null)
                continue;

            for (int j = 0; j < children.length; j++) {
                ActionCommand[] cmds = children[j].getFrames();
                for (int k = 0; k < cmds.length; k++) {
                    SpritePart[] parts = cmds[k].getParts();
                    short sndIdx = cmds[k].getSoundIndex();

                    // sound zaten eklenmisse tekrar ekleme
                    if (sndIdx > -1 && !soundIds.contains((int)sndIdx)) {

                        // track active false ise sound unload edilsin diye (-) isaretley gonderecegiz indexi.
                        if (track.isActive())
                            soundIds.add((int)sndIdx);
                        else {
                            soundIds.add(-sndIdx - 1);
                        }
                    }

                    for (int l = 0; l < parts.length; l++) {
                        short index = parts[l].getTableIndex();
                        if (!tableIds.contains((int)index)) {
                            if (track.isLooping()) {
                                tableIds.add((int)index);
                            }
                            else {
                                tableIds.add(-index - 1);
                            }
                        }
                    }
                }
            }
        }
    }

    public AnimationTrack[] getTracks() {
        return tracks;
    }
    
    /**
     * Disposes and clears every table, track and sound slot but keeps the arrays, so the load
     * methods can fill the pack again afterwards.
     */
    public void releaseAll() {
        if (tables != null) {            
            for (int i = 0; i < tables.length; i++) {
                if (tables[i] != null) {
                    tables[i].dispose();
                    tables[i] = null;
                }
            }
        }
        
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i] != null) {
                    tracks[i].dispose();
                    tracks[i] = null;
                }
            }
        }
        
        if (sounds != null) {            
            for (int i = 0; i < sounds.length; i++) {
                if (sounds[i] != null) {
                    sounds[i].stop();
                    sounds[i].close();
                    sounds[i] = null;
                }
            }
        }
    }
    
    @Override
    public void dispose() {
        // After the content is released the arrays themselves are dropped; a player built earlier
        // keeps its references to the emptied arrays.
        releaseAll();
        
        tables = null;
        tracks = null;
        sounds = null;
        names = null;
    }
}
