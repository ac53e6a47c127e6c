// Stand-in for the host platform's resource loader: builds the game's data paths and opens them
// from the game folder. The folder is the system property "fenrarex.game" (HostMain sets it from
// its first argument); without it, or for a file the folder lacks, the classpath folder "game/"
// (src/main/resources/game) is read.
// Writable files (records, file copies) live under the storage root, see getFile/RecordStore.
//
// Layout under the game folder (paths as the builders below make them):
//   data/map.bin        world header (GameWorld)        data/effect.bin  effect table (EffectManager)
//   data/guide.bin      guide/trigger groups            script/<id>.sc   event scripts (ResourceCache)
//   data/motion.bin     motion paths (EffectPlayer)     data/particle.bin particle effects (CameraController)
//   hs_main.js, text.dat  main script, texts (EventHost, TextAddin)
//   map/<slot>.tm       tile map of a scene             map/<slot>.ob    scene objects (LevelMap)
//   map/<slot>.pa       scene event scripts (SceneView) tile/index.bin   tile-set count header
//   tile/<i>.st         tile sprite table               anim/pack.ap     animation pack header
//   anim/<i>.at         animation track                 anim/<i>.st      animation sprite table
//   <folder><id>.png    atlas image (n<id>.png for ids <= 0)
//   ui/pack.ap, ui/...  UI animations                   ui/<name>.u      forms / dialogs
//   res/sound/<name>    sounds and music
package com.fenrarex.transfer.platform;

import com.fenrarex.transfer.device.RecordStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {
    public static final String PROPERTY = "fenrarex.game";
    public static final String[] folders = {"data/", "script/", "text/", "anim/", "map/", "tile/",
            "res/", "ui/", "effect/", "record/", "sound/"};
    public static final String[] dirs = folders;

    /** The game folder, or null to read the classpath folder "game/". */
    private static File getRoot() {
        String root = System.getProperty(PROPERTY);
        return root == null ? null : new File(root);
    }

    public static InputStream open(String path) throws IOException {
        File root = getRoot();
        // a file the game folder lacks is read from the sample game
        if (root != null && new File(root, path).isFile()) return new FileInputStream(new File(root, path));
        InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream("game/" + path);
        if (in == null) throw new FileNotFoundException("game/" + path);
        return in;
    }

    public static InputStream openStream(String path) throws IOException {
        return open(path);
    }

    /** A writable file under the storage root (the parent of RecordStore's record folder). */
    public static File getFile(String path) {
        return new File(RecordStore.getRootPath(), path);
    }

    public static void deleteFile(String path) {
        getFile(path).delete();
    }

    public static StringBuilder appendPath(StringBuilder sb, byte folder) {
        return sb.append(folders[folder]);
    }

    public static StringBuilder appendFolder(StringBuilder sb, byte folder) {
        return appendPath(sb, folder);
    }

    public static StringBuilder appendPathPart(StringBuilder sb, byte folder) {
        return appendPath(sb, folder);
    }

    public static StringBuilder buildPath(StringBuilder sb, byte folder) {
        return appendPath(sb, folder);
    }

    public static String appendFileName(StringBuilder sb, String name) {
        return sb.append(name).toString();
    }

    public static StringBuilder appendFilePath(StringBuilder sb, String name) {
        return sb.append(name);
    }

    /** The animation pack header inside a folder already in sb. */
    public static StringBuilder appendSuffix(StringBuilder sb) {
        return sb.append("pack.ap");
    }

    public static StringBuilder finishPath(StringBuilder sb) {
        return appendSuffix(sb);
    }

    public static StringBuilder appendSuffix(StringBuilder sb, int slot) {
        return sb.append(folders[4]).append(slot).append(".ob");
    }

    public static StringBuilder appendPrefix(StringBuilder sb, int slot) {
        return sb.append(folders[4]).append(slot).append(".pa");
    }

    public static StringBuilder appendMapPath(StringBuilder sb, int slot) {
        return sb.append(folders[4]).append(slot).append(".tm");
    }

    public static StringBuilder appendMapFile(StringBuilder sb) {
        return sb.append(folders[0]).append("map.bin");
    }

    public static StringBuilder buildPath(StringBuilder sb) {
        return sb.append(folders[0]).append("effect.bin");
    }

    public static StringBuilder appendMotionPath(StringBuilder sb) {
        return sb.append(folders[0]).append("motion.bin");
    }

    public static StringBuilder appendParticlePath(StringBuilder sb) {
        return sb.append(folders[0]).append("particle.bin");
    }

    public static StringBuilder appendDataPath(StringBuilder sb) {
        return sb.append(folders[0]).append("guide.bin");
    }

    public static StringBuilder appendScriptPath(StringBuilder sb, short id) {
        return sb.append(folders[1]).append(id).append(".sc");
    }

    public static StringBuilder appendFormPath(StringBuilder sb, String name) {
        return sb.append(folders[7]).append(name);
    }

    public static StringBuilder appendIndexPath(StringBuilder sb) {
        return sb.append(folders[5]).append("index.bin");
    }

    /** An animation track file inside a folder already in sb. */
    public static StringBuilder appendIndexPath(StringBuilder sb, int track) {
        return sb.append(track).append(".at");
    }

    /** A sprite table file name; SpriteTable.load puts its folder in front. */
    public static StringBuilder appendTablePath(StringBuilder sb, int table) {
        return sb.append(table).append(".st");
    }

    public static StringBuilder appendTilePath(StringBuilder sb, int tile) {
        return appendTablePath(sb, tile);
    }

    public static StringBuilder appendId(StringBuilder sb, short id) {
        return sb.append(id).append(".png");
    }

    public static StringBuilder appendNegativeId(StringBuilder sb, short id) {
        return sb.append('n').append(-id).append(".png");
    }
}
