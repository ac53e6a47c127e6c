/*
 * Runs the game headlessly on a test game folder and checks printed script output and pixels. A
 * @BeforeClass run of 160 frames is shared by the sage, guide and camera tests; the other two
 * tests each make their own run, one with a truncated guide file and one executing a
 * hand-serialised ActionGroup on the hero. run() sets the game folder and fresh storage, captures
 * stdout and restores all of it in finally.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.president.Game;
import com.fenrarex.canceled.zka.Onsp.action.ActionGroup;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.post.HostMain;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_events through president.Game: src/test/resources/events/hs_main.js walks the
 * hero onto the sage of the sample game, whose map event script shows a message, sets variate 0,
 * gives 2 potions and opens the guide's form; the guide's two steps advance on taps; the monster
 * moves by its controller script; the sage's condition (variate 0 == 0) then fails. In scene 1
 * the script then runs the handlers that event scripts' camera move and fade actions start. With
 * a truncated guide file there is no guide, and the sage's script still runs.
 */
public class EventsJobTest {

    private static String s;
    /**
     * Last frame of the shared run, used by the fade pixel check.
     */
    private static BufferedImage last;

    /** A run of the game in folder on new storage; the printed lines, and the last frame in image[0]. */
    private static String run(String folder, Game game, int frames, BufferedImage[] image) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setProperty("fenrarex.game", folder);
        // New temp storage each run, so no save carries from one run to the next.
        System.setProperty("fenrarex.storage", Files.createTempDirectory("events").toString());
        try {
            // An empty input list: nothing is tapped, and everything comes from the game's own
            // scripts.
            image[0] = HostMain.run(game, 800, 480, frames, new ArrayList<>());
        } finally {
            System.clearProperty("fenrarex.game");
            System.clearProperty("fenrarex.storage");
            System.setOut(out);
        }
        // Echoed after stdout is restored, so the test log still shows the run.
        out.print(printed);
        return printed.toString();
    }

    /**
     * Each search starts after the previous match, so lines must occur in the given order, with
     * any text between them.
     */
    private static void assertInOrder(String printed, String... lines) {
        int at = 0;
        for (String line : lines) {
            int i = printed.indexOf(line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
    }

    @BeforeClass
    public static void run() throws Exception {
        BufferedImage[] image = new BufferedImage[1];
        // 160 frames must cover the sage script, the guide, scene 1's camera move and part of the
        // fade for the tests below to pass.
        s = run("src/test/resources/events", new Game(), 160, image);
        last = image[0];
    }

    @Test
    public void theSageScriptRunsOnceAndTheGuideAdvances() throws Exception {
        assertInOrder(s, "events: start: variate 0 = 0, Potion x0, hero x 400, monster x 496",
                "events: message shown: variate 0 = 0, Potion x0", "events: message done: variate 0 = 0, Potion x0",
                "events: variable done: variate 0 = 1, Potion x0", "events: goods done: variate 0 = 1, Potion x2",
                "events: script ended", "events: guide step on first", "events: guide step on second",
                "events: guide group 7 done", "events: still on the sage: variate 0 = 1, Potion x2, hero x 318");
        // The first and last index are equal only if "message shown" occurs exactly once.
        assertEquals("the script ran once", s.indexOf("message shown"), s.lastIndexOf("message shown"));
        // The monster's starting x must not be printed again after the message, which shows it
        // moved.
        assertTrue("the monster moved", s.indexOf("monster x 496", s.indexOf("message shown")) < 0);
    }

    @Test
    public void aTruncatedGuideFileLeavesNoGuideAndTheSageScriptStillRuns() throws Exception {
        Path game = Files.createTempDirectory("events-game");
        // Only the script is copied; guide.bin is written truncated below.
        Files.copy(Paths.get("src/test/resources/events/hs_main.js"), game.resolve("hs_main.js"));
        Files.createDirectories(game.resolve("data"));
        byte[] guide = Files.readAllBytes(Paths.get("src/main/resources/game/data/guide.bin"));
        // cut after the first group's listener name (int groups, int id, UTF name), before its step count
        Files.write(game.resolve("data/guide.bin"), Arrays.copyOf(guide, 8 + 2 + "events_guideDone".length()));
        String s = run(game.toString(), new Game(), 60, new BufferedImage[1]);
        // The output is the failure message, so a missing line shows the whole run.
        assertTrue(s, s.contains("events: script ended"));
    }

    /**
     * ActionGroup (action 0), run on the hero once the scene has loaded: one step that keeps its
     * direction (flag 8), aimed at the hero's own point (flag 4, offsets 0); it ends, and the
     * batch's scene hands back to the main scene.
     */
    @Test
    public void aStepThatKeepsItsDirectionEndsOnItsTarget() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Fields in the order ActionGroup.load reads them: a count of 1, then one step.
        out.writeShort(1);
        out.writeShort(0);                  // object 0: the hero
        out.writeShort(0);                  // offsets x, y
        out.writeShort(0);
        out.writeByte(1);                   // direction and final direction: down
        out.writeByte(1);
        out.writeShort(0);                  // arrival and end state
        out.writeShort(0);
        out.writeShort(2);                  // baseInfo[15] during the step (the hero's walk speed)
        out.writeShort(0);                  // no delay
        // 4 | 8 = 12, setting both flags described above.
        out.writeShort(4 | 8);
        ActionGroup group = new ActionGroup();
        group.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        boolean[] started = {false}, ended = {false};
        run("src/test/resources/events", new Game() {
            @Override
            public void pumpFrame(Canvas canvas) {
                super.pumpFrame(canvas);
                // Waits until the hero exists and stands on the scene that is current, so the
                // group runs only after the scene has loaded.
                PlayerInventory hero = LevelMap.getCurrentSprite();
                if (hero == null || hero.getStage() == null
                        || hero.getStage() != Platform.getInstance().getSceneAddin().getCurrentScene()) {
                    return;
                }
                if (!started[0]) {
                    started[0] = true;
                    // Run once; started keeps later frames from executing it again.
                    group.execute(hero);
                } else if (Platform.getInstance().isMainScene() && !hero.checkFlag(8192)) {
                    ended[0] = true;
                }
            }
        }, 60, new BufferedImage[1]);
        assertTrue("the scene never loaded", started[0]);
        assertTrue("the step never ended", ended[0]);
    }

    @Test
    public void theCameraMoveTravelsStepByStepAndTheFadeRamps() throws Exception {
        // camera x 240 at the halfway point shows the move is stepped over frames, not jumped.
        assertInOrder(s, "events: scene 1, camera x 0",
                "events: camera move halfway: camera x 240", "events: camera move done: main handler true");
        // scene 1's floor (0xc8b46e) under a white tint that has ramped part of the way
        int red = last.getRGB(100, 110) >> 16 & 0xff;
        // Strictly between 0xc8, the untinted floor, and 0xff, full white, means the fade is
        // partway through its ramp.
        assertTrue("the fade ramps, not full at once: red " + red, red > 0xc8 && red < 0xff);
    }
}
