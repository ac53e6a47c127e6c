package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.president.Game;
import com.fenrarex.transfer.post.HostMain;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_events (issue 12) through president.Game: src/test/resources/events/hs_main.js walks the
 * hero onto the sage of the sample game, whose map event script shows a message, sets variate 0,
 * gives 2 potions and opens the guide's form; the guide's two steps advance on taps; the monster
 * moves by its controller script; the sage's condition (variate 0 == 0) then fails. In scene 1
 * the script then runs the handlers that event scripts' camera move and fade actions start.
 */
public class EventsJobTest {

    private static String s;
    private static BufferedImage last;

    @BeforeClass
    public static void run() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setProperty("fenrarex.game", "src/test/resources/events");
        System.setProperty("fenrarex.storage", Files.createTempDirectory("events").toString());
        try {
            last = HostMain.run(new Game(), 800, 480, 160, new ArrayList<>());
        } finally {
            System.clearProperty("fenrarex.game");
            System.clearProperty("fenrarex.storage");
            System.setOut(out);
        }
        s = printed.toString();
        out.print(s);
    }

    @Test
    public void theSageScriptRunsOnceAndTheGuideAdvances() throws Exception {
        int at = 0;
        for (String line : new String[] {"events: start: variate 0 = 0, Potion x0, hero x 400, monster x 496",
                "events: message shown: variate 0 = 0, Potion x0", "events: message done: variate 0 = 0, Potion x0",
                "events: variable done: variate 0 = 1, Potion x0", "events: goods done: variate 0 = 1, Potion x2",
                "events: script ended", "events: guide step on first", "events: guide step on second",
                "events: guide group 7 done", "events: still on the sage: variate 0 = 1, Potion x2, hero x 318"}) {
            int i = s.indexOf(line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
        assertEquals("the script ran once", s.indexOf("message shown"), s.lastIndexOf("message shown"));
        assertTrue("the monster moved", s.indexOf("monster x 496", s.indexOf("message shown")) < 0);
    }

    @Test
    public void theCameraMoveTravelsStepByStepAndTheFadeRamps() throws Exception {
        int at = 0;
        for (String line : new String[] {"events: scene 1, camera x 0",
                "events: camera move halfway: camera x 240", "events: camera move done: main handler true"}) {
            int i = s.indexOf(line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
        // scene 1's floor (0xc8b46e) under a white tint that has ramped part of the way
        int red = last.getRGB(100, 110) >> 16 & 0xff;
        assertTrue("the fade ramps, not full at once: red " + red, red > 0xc8 && red < 0xff);
    }
}
