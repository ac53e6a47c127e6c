package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.president.Game;
import com.fenrarex.transfer.post.HostMain;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_events (issue 12) through president.Game: src/test/resources/events/hs_main.js walks the
 * hero onto the sage of the sample game, whose map event script shows a message, sets variate 0,
 * gives 2 potions and opens the guide's form; the guide's two steps advance on taps; the monster
 * moves by its controller script; the sage's condition (variate 0 == 0) then fails. With a truncated
 * guide file there is no guide, and the sage's script still runs.
 */
public class EventsJobTest {

    @Test
    public void theSageScriptRunsOnceAndTheGuideAdvances() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setProperty("fenrarex.game", "src/test/resources/events");
        System.setProperty("fenrarex.storage", Files.createTempDirectory("events").toString());
        try {
            HostMain.run(new Game(), 800, 480, 100, new ArrayList<>());
        } finally {
            System.clearProperty("fenrarex.game");
            System.clearProperty("fenrarex.storage");
            System.setOut(out);
        }
        String s = printed.toString();
        out.print(s);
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
    public void aTruncatedGuideFileLeavesNoGuideAndTheSageScriptStillRuns() throws Exception {
        Path game = Files.createTempDirectory("events-game");
        Files.copy(Paths.get("src/test/resources/events/hs_main.js"), game.resolve("hs_main.js"));
        Files.createDirectories(game.resolve("data"));
        byte[] guide = Files.readAllBytes(Paths.get("src/main/resources/game/data/guide.bin"));
        // cut after the first group's listener name (int groups, int id, UTF name), before its step count
        Files.write(game.resolve("data/guide.bin"), Arrays.copyOf(guide, 8 + 2 + "events_guideDone".length()));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setProperty("fenrarex.game", game.toString());
        System.setProperty("fenrarex.storage", Files.createTempDirectory("events").toString());
        try {
            HostMain.run(new Game(), 800, 480, 60, new ArrayList<>());
        } finally {
            System.clearProperty("fenrarex.game");
            System.clearProperty("fenrarex.storage");
            System.setOut(out);
        }
        String s = printed.toString();
        out.print(s);
        assertTrue(s, s.contains("events: script ended"));
    }
}
