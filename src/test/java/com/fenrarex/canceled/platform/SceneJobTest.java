/*
 * Drives the sample game, or a test resource folder, through HostMain and checks the printed lines
 * in order together with pixels of the last frame. run points ResourceLoader at a folder only when
 * one is given, and gives RecordStore a new temp directory every time. Both properties are cleared
 * afterwards. assertInOrder and x read the printed text. Two tests reach engine objects directly:
 * one from inside pumpFrame, and one that builds an animation pack and track in bytes and plays
 * them by hand.
 */
package com.fenrarex.canceled.platform;

import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.AnimationTrack;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.president.Game;
import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.post.HostMain;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_scene through president.Game: the sample game with input.txt's lines of frames
 * 50-99 (keys walk the hero into the border and back, a held touch onto the door, OK loads scene
 * 1, whose camera follows the hero, the script brings it back); then src/test/resources/scene/hs_main.js: touches in another
 * design size on a setGameForm form, the door's question closed without OK, a switch that places
 * the hero, and a scene that doesn't exist; and the sample scene's tiles past its right edge.
 */
public class SceneJobTest {

    /**
     * Returns the printed text; the last frame's image comes back through last[0], because a
     * method can return only one value.
     */
    private static String run(Game game, String folder, int frames, List<String> input, BufferedImage[] last)
            throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // With no folder the property stays unset, and the loader keeps its default resources.
        if (folder != null) System.setProperty(ResourceLoader.PROPERTY, folder);
        System.setProperty(RecordStore.PROPERTY, Files.createTempDirectory("scene").toString());
        try {
            last[0] = HostMain.run(game, 800, 480, frames, input);
        } finally {
            System.clearProperty(ResourceLoader.PROPERTY);
            System.clearProperty(RecordStore.PROPERTY);
            System.setOut(out);
        }
        out.print(printed);
        return printed.toString();
    }

    /**
     * Each search starts just past the end of the previous match, so the lines must appear in this
     * order and must not overlap; a text listed twice, such as "key up", needs two occurrences.
     */
    private static void assertInOrder(String s, String... lines) {
        int at = 0;
        for (String line : lines) {
            int i = s.indexOf(line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
    }

    /** The hero's x in the first line with what. */
    private static int x(String s, String what) {
        // If what is not in s, indexOf gives -1 and substring throws. Otherwise "key up: scene 0,
        // hero at 736,256" gives 736: the number after the next "hero at " and up to the comma.
        String rest = s.substring(s.indexOf(what));
        rest = rest.substring(rest.indexOf("hero at ") + 8);
        return Integer.parseInt(rest.substring(0, rest.indexOf(',')));
    }

    @Test
    public void theHeroWalksByKeysAndTouchAndTheDoorSwitchesTheScene() throws Exception {
        List<String> input = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/main/resources/game/input.txt"))) {
            String[] f = line.trim().split("\\s+");
            // Only lines whose first field is a frame number from 50 to 99 are kept; other lines
            // are dropped, and the run stops at frame 100.
            if (f[0].matches("\\d+") && Integer.parseInt(f[0]) >= 50 && Integer.parseInt(f[0]) < 100) input.add(line);
        }
        BufferedImage[] image = new BufferedImage[1];
        String s = run(new Game(), null, 100, input, image);
        assertInOrder(s, "scene: frame 50, scene 0, actors of type 0: 1, hero = getActor(0) true, = getSceneActor(0) true,"
                + " heroes 1, virtual 800x480, device 800x480, door at 656,256",
                "scene: rotation 1 radian = 57 degrees, cleared -1/-1", "put at: scene 0, hero at 720,256",
                "key down, rotation 0: scene 0, hero at 720,256", "key up", "paused", "key down, rotation 180",
                "resumed", "key up", "the door's question hides the game", "hs_main: the door asks",
                "hs_main: scene 1 loaded (2), hero at 400,256", "in the second scene, camera x 0: scene 1, hero at 400,256",
                "the camera follows, camera x 480: scene 1, hero at 1000,256",
                "hs_main: scene 0 loaded (2), hero at 400,256", "done: scene 0, hero at 400,256");
        // The first "key up: " line follows the walk to the right; the walk back is found by
        // searching again past "resumed".
        int right = x(s, "key up: "), paused = x(s, "paused: "), resumed = x(s, "resumed: ");
        int left = x(s.substring(s.indexOf("resumed")), "key up: "), door = x(s, "hides the game: ");
        // 768 is 24 × 32, the left edge of the last 32-pixel column of the 25-column scene, where
        // the blocked border begins.
        assertTrue("the right key walked the hero to the border, not into it: " + right, right > 720 && right < 768);
        assertEquals("paused, it stood", paused, resumed);
        assertTrue("the left key walked it back: " + left, left < right);
        // The door cell spans 640 to 672; the bound of 688 also lets the hero stand part of a tile
        // past it.
        assertTrue("the held touch walked it onto the door: " + door, door < left && door >= 640 && door < 688);
        // The alpha byte is masked off, so only the RGB colour is compared.
        assertEquals("the hero (blue) back at 400,256", 0x3c3cc8, image[0].getRGB(400, 240) & 0xffffff);
        assertEquals("scene 0's grass", 0x46963c, image[0].getRGB(100, 110) & 0xffffff);
    }

    @Test
    public void touchesAreScaledTheClosedQuestionLoadsNothingAndAMissingSceneFails() throws Exception {
        Game game = new Game();
        BufferedImage[] image = new BufferedImage[1];
        // design 400 x 240: (328, 125) is the door at (656, 250) on the 800 x 480 screen
        String s = run(game, "src/test/resources/scene", 60, Arrays.asList("4 press 0 328 125", "12 release 0 328 125"), image);
        assertInOrder(s, "scene 0 loaded (0)", "the door asks, hero at 6",
                "question closed, scene 0, game form shown false", "scene 1 loaded (2)", "hero at 200,320 facing 3",
                "load failed, scene 9");
        // Equal first and last positions mean "loaded (2)" appears exactly once, for the switch
        // and not for the closed question.
        assertEquals("nothing loaded on the closed question", s.indexOf("loaded (2)"), s.lastIndexOf("loaded (2)"));
        assertTrue("the failed load closed the game", game.isFinished());
    }

    @Test
    public void aPointPastTheMapsRightEdgeIsOutsideIt() throws Exception {
        // scene 0: 25 x 15 tiles of 32 px, blocked on the border; (840, 176) is two tiles past the
        // right edge of row 5 (cell 26, 5), where the free cell (1, 6) would be
        String[] seen = {null};
        // The map is read after super.pumpFrame has run the frame. seen is a one-slot array
        // because the anonymous class can only write through a final reference.
        run(new Game() {
            @Override
            public void pumpFrame(Canvas canvas) {
                super.pumpFrame(canvas);
                LevelMap scene = Platform.getInstance().getSceneAddin().getCurrentScene();
                // Only the first frame that has a scene with a tile map is sampled; later frames
                // leave seen[0] as it is.
                if (seen[0] == null && scene != null && scene.getTileMap() != null) {
                    TileMap map = scene.getTileMap();
                    // 840 / 32 is 26 and 176 / 32 is 5, so this is cell (26, 5); as a row-major
                    // index on 25 columns, 5 × 25 + 26 = 151 = 6 × 25 + 1, which is the free cell
                    // (1, 6).
                    seen[0] = map.getMoveResult(840, 176) + ", blocked " + map.isBlocked(840, 176, false)
                            + ", cell (26, 5) " + map.getTileValue((byte) 2, 26, 5);
                }
            }
        }, null, 45, new ArrayList<>(), new BufferedImage[1]);
        assertEquals("no way out, blocked, no cell", "2, blocked true, cell (26, 5) -1", seen[0]);
    }

    @Test
    public void aSceneWhoseTrackIsInactiveLoads() throws Exception {
        // the hero's track (anim/0.at: byte kind 0, bool looping, bool active) made inactive; its
        // frames play no sound (-1), and the sample pack has no sound names
        Path folder = Files.createTempDirectory("inactive");
        // Only the track file is copied into the temp folder, and byte 2 is cleared there; the
        // sample's own file is left unchanged.
        byte[] track = Files.readAllBytes(Paths.get("src/main/resources/game/anim/0.at"));
        track[2] = 0;
        Files.createDirectories(folder.resolve("anim"));
        Files.write(folder.resolve("anim/0.at"), track);
        String s = run(new Game(), folder.toString(), 5, new ArrayList<>(), new BufferedImage[1]);
        assertInOrder(s, "hs_main: scene 0 loaded (0), hero at 400,256");
    }

    @Test
    public void anImageTrackPlaysItsFramesInTurn() throws Exception {
        // a pack (no tables, no sound names, one track) whose track 0 is an image track on a strip
        // of three 4 x 4 frames: red, green, blue
        Path folder = Files.createTempDirectory("image");
        Files.createDirectories(folder.resolve("image"));
        // The three shorts are written in the order the comment above lists the pack's parts.
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(folder.resolve("image/pack.ap")))) {
            out.writeShort(0);
            out.writeShort(-1);
            out.writeShort(1);
        }
        // The track is written as its kind byte, the UTF path of the strip, then a float.
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(folder.resolve("image/0.at")))) {
            out.writeByte(AnimationTrack.KIND_IMAGE);
            out.writeUTF("image/strip.png");
            out.writeFloat(1);
        }
        int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff};
        BufferedImage strip = new BufferedImage(12, 4, BufferedImage.TYPE_INT_ARGB);
        // x / 4 picks the colour: columns 0–3 are red, 4–7 green and 8–11 blue.
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 4; y++) strip.setRGB(x, y, colours[x / 4]);
        ImageIO.write(strip, "png", folder.resolve("image/strip.png").toFile());
        // The property points ResourceLoader at the temp folder, so the paths given to
        // AnimationPack resolve there; it is cleared in finally.
        System.setProperty(ResourceLoader.PROPERTY, folder.toString());
        try {
            AnimationPack pack = new AnimationPack("image/pack.ap");
            pack.loadTrack("image/", (short) 0, true, false);
            AnimationTrack track = pack.getTracks()[0];
            AnimationPlayer player = new AnimationPlayer(pack);
            player.setResource(track.getImage());
            // no frame given (-1): the played time picks it
            for (int tick = 1; tick <= 2; tick++) {
                player.updateTrack(track, -1, null, false);
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
                player.drawTrack(new Canvas(image), track, -1, 4, 4, false, 1, 1);
                // The frame is drawn at 4,4 on an 8 × 8 image, and only that pixel is checked.
                assertEquals("frame " + tick, colours[tick], image.getRGB(4, 4));
            }
        } finally {
            System.clearProperty(ResourceLoader.PROPERTY);
        }
    }
}
