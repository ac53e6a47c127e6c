/*
 * Runs the services script once, for 60 frames, in @BeforeClass and keeps what it printed in
 * static fields. Each test then searches that shared text for one group's answers, so the tests do
 * not depend on each other's order. The storage directory is kept for the upload test, which
 * compares a stored file with the server copy. The game is kept to check that closeApp finished
 * it.
 */
package com.fenrarex.canceled.platform;

import com.fenrarex.canceled.president.Game;
import com.fenrarex.transfer.post.HostMain;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_services through president.Game: src/test/resources/services/hs_main.js calls one
 * group of the script's services every 4 frames on the sample game, then restarts itself and closes
 * the game. One run; each test checks one group's printed answers.
 */
public class ServicesJobTest {
    /**
     * Written once by run() and only read by the tests.
     */
    private static String printed;
    private static Path storage;
    private static Game game;

    @BeforeClass
    public static void run() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        System.setProperty("fenrarex.game", "src/test/resources/services");
        // The directory is kept in a field, so the upload test can find the file the script stored
        // there.
        System.setProperty("fenrarex.storage", (storage = Files.createTempDirectory("services")).toString());
        try {
            // Input lines are a frame number, a kind and its arguments: a sensor 1 reading at
            // frame 18 and a sensor 2 reading at frame 19.
            HostMain.run(game = new Game(), 800, 480, 60, Arrays.asList("18 sensor 1 0.5 9.8", "19 sensor 2 1"));
        } finally {
            System.clearProperty("fenrarex.game");
            System.clearProperty("fenrarex.storage");
            System.setOut(out);
        }
        printed = bytes.toString();
        out.print(printed);
    }

    /**
     * Each line is looked for with the "services: " prefix, searching past the previous match.
     */
    private static void assertOrder(String... lines) {
        int at = 0;
        for (String line : lines) {
            int i = printed.indexOf("services: " + line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
    }

    @Test
    public void utilitiesComputeAndRestartRunsTheScriptAgain() {
        // (?s) lets .* match across newlines; the date, the weekday and the rest are fixed, while
        // the hour and the dice roll may vary within their ranges.
        assertTrue(printed.matches("(?s).*services: date 2023-11-15, weekday 3, hour \\d+, dice [1-6], 3 parts, HP 45, Hello, bye\n.*"));
        assertTrue("the script ran again, its globals new", printed.matches("(?s).*services: restarted at frame [1-9]\\d*, step 0\n.*"));
        assertTrue("closeApp ends the game", game.isFinished());
    }

    @Test
    public void aClipPlaysForItsLengthAndMusicWithoutOneUntilStopped() {
        assertOrder("sound playing true true", "sound playing false true");
    }

    @Test
    public void callbacksAnswerAndFailedWorkIsCheckedFalse() {
        assertOrder("called directly", "work runs", "checked true", "checked false", "day midnight true");
    }

    @Test
    public void hostServicesAnswerFromTheHost() {
        assertOrder("custom Welcome back, thirdparty null, platform DESKTOP, QR shown false, host calls sum(2, 3) -> 5",
                "scanned null", "exit asked", "sensor 1 [0.5, 9.8]");
        // The sensor 2 reading at frame 19 must leave no line in the output at all.
        assertTrue("a reading of a sensor type nobody listens to is dropped", !printed.contains("sensor 2"));
    }

    @Test
    public void chargesAreRefusedAsUnpaidAndNoAdIsReady() {
        assertOrder("ad ready false, watched false false", "charge order-1 1 a status 1", "charge order-2 2 b status 1",
                "charge order-3 3 c status 1");
    }

    @Test
    public void uploadsComeBackAndTheServersResourceIsStoredUnderItsKey() throws Exception {
        assertOrder("player Aria, same true, other false", "answered 0 [{\"player\":\"Aria\",\"data\":{\"score\":7}}]",
                "answered 0 {\"id\":", "found [{\"test\":\"5\"}]", "updated news/today.txt true",
                "updated news/none.txt false");
        // The stored copy must match the server's file byte for byte, decoded as UTF-8.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/game/server/news/today.txt")), "UTF-8"),
                new String(Files.readAllBytes(storage.resolve(Paths.get("news", "today.txt"))), "UTF-8"));
    }
}
