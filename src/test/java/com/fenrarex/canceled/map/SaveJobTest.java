/*
 * Runs the save script of a test game folder through HostMain and checks the lines it prints. Each
 * run points the game and storage properties at that folder and at a temp directory. It takes the
 * printed text and then restores System.out and the properties. A test that runs twice on the same
 * storage directory lets the second run read the records that the first one wrote. Deleting one
 * record between the runs shows how a partial archive is treated.
 */
package com.fenrarex.canceled.map;

import com.fenrarex.canceled.president.Game;
import com.fenrarex.transfer.post.HostMain;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_save through president.Game: src/test/resources/save/hs_main.js changes
 * the hero of a new game, switches the scene and saves archive 0; a second run on the same records
 * continues it, switches the system set and continues it again, then deletes it and continues
 * again, which fails. A save before any scene stores nothing; a continue into a scene that fails to
 * load, or of an archive whose version record is gone, fails and says so.
 */
public class SaveJobTest {

    /**
     * Runs the game for the given number of frames and returns everything printed during the run;
     * it also echoes that text to the real output so it shows in the test log.
     */
    private static String run(String storage, int frames, Game game) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so each println lands in the buffer at once, even if the run ends by
        // throwing.
        System.setOut(new PrintStream(printed, true));
        System.setProperty("fenrarex.game", "src/test/resources/save");
        System.setProperty("fenrarex.storage", storage);
        try {
            HostMain.run(game, 800, 480, frames, new ArrayList<>());
        } finally {
            // The properties are cleared even when the run throws, so later tests in the same JVM
            // do not inherit this folder or storage.
            System.clearProperty("fenrarex.game");
            System.clearProperty("fenrarex.storage");
            System.setOut(out);
        }
        out.print(printed);
        return printed.toString();
    }

    @Test
    public void aSavedGameContinuesWithTheSameValuesAndAMissingOneFails() throws Exception {
        String storage = Files.createTempDirectory("save").toString();
        String first = run(storage, 30, new Game());
        // Group 1 holds the description of the saved state; later runs must print it back word for
        // word when they continue.
        Matcher saved = Pattern.compile("save: saved (.*), exists true").matcher(first);
        assertTrue(first, saved.find());
        // The HP may be any integer, even a negative one; everything else about the saved state is
        // fixed, down to the hero at 464,288 and variate 0 = 100.
        assertTrue(saved.group(1), saved.group(1).matches("frame [1-9]\\d*, scene 0, hero at 464,288, HP -?\\d+, Ether x2, "
                + "bag \\[-, Iron sword], variate 0 = 100"));
        assertTrue(first.contains("save: run 1"));

        Game game = new Game();
        String second = run(storage, 30, game);
        // The second run must read back a runtime of 30, the frame count of the first run.
        assertTrue("the runtime is kept", second.contains("read runtime = 30"));
        int at = second.indexOf("save: run 2");
        assertTrue(second, at >= 0);
        // Only the first continue after "save: run 2" is compared in full: that line must be the
        // saved description exactly.
        assertEquals("save: continued " + saved.group(1), second.substring(second.indexOf("save: continued", at)).split("\n")[0]);
        assertTrue("a system set switch keeps the game's variates", second.contains("system set switched, variate 0 = 100"));
        // The last continue happens later in the same process, so its frame count may differ; only
        // the part from ", scene" on must match the save.
        String again = second.substring(second.lastIndexOf("save: continued"));
        assertTrue("a continue in the same process: " + again, again.startsWith("save: continued frame")
                && again.split("\n")[0].endsWith(saved.group(1).substring(saved.group(1).indexOf(", scene"))));
        assertTrue("the script's own files are kept", second.contains("save: notes " + saved.group(1) + ", volume 80"));
        // Continuing right after the archive is deleted must fail, and must say so on the next
        // line.
        assertTrue(second.contains("save: deleted true, exists false\nsave: continue failed"));
        assertTrue("a failed load closes the game", game.isFinished());
    }

    @Test
    public void aSaveBeforeAnySceneSaysThatNothingWasStored() throws Exception {
        // Five frames are enough for the script to try a save before any scene is loaded.
        String first = run(Files.createTempDirectory("save").toString(), 5, new Game());
        assertTrue(first, first.contains("save: before a scene, stored false, exists false"));
    }

    @Test
    public void aContinueIntoASceneThatFailsToLoadWithSavedStateIsReported() throws Exception {
        String storage = Files.createTempDirectory("save").toString();
        run(storage, 30, new Game());
        Game game = new Game();
        // The property is set only around the second run; the test expects it to send the continue
        // into a scene that fails to load.
        System.setProperty("save.into", "7");
        String second;
        try {
            second = run(storage, 30, game);
        } finally {
            System.clearProperty("save.into");
        }
        int at = second.indexOf("save: continued frame");
        // The continue line must be printed first and the failure after it, so the failure comes
        // from loading the scene and not from reading the archive.
        assertTrue(second, at >= 0 && second.indexOf("save: continue failed", at) > at);
        assertTrue("a failed load closes the game", game.isFinished());
    }

    @Test
    public void anArchiveWithoutItsVersionRecordIsNotContinued() throws Exception {
        String storage = Files.createTempDirectory("save").toString();
        run(storage, 30, new Game());
        // Only the record 0.to is removed; the rest of archive 0 stays on disk.
        Files.delete(Paths.get(storage, "record", "0.to"));
        String second = run(storage, 30, new Game());
        assertTrue("nothing of it is read, not even its frame count: " + second, second.contains("save: continue failed at frame 0"));
    }
}
