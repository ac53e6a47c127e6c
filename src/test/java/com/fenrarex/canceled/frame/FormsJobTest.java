/*
 * Drives the whole game headlessly through HostMain.run with scripted input lines, captures what
 * it prints, and checks that expected lines appear in order. The run overloads keep only input
 * frames 100-199, optionally swap lines, point storage at a fresh temp directory and restore
 * stdout and properties in finally; image keeps the last rendered frame for pixel checks. Two
 * tests switch fenrarex.game to a test game folder and clear it afterwards.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.canceled.president.Game;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.post.HostMain;
import com.fenrarex.ui.event.FormEvent;
import com.fenrarex.ui.event.FormListener;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_forms through president.Game on the sample game, with the sample input file's
 * events of frames 100-199 (job_forms' window): the form of every control kind, a drag on a line
 * of its scroll view (as far as the lines reach), its OK button, the host's dialogs, the message's two pages, the choice and the shop.
 */
public class FormsJobTest {

    /**
     * Last frame from HostMain.run; each run overwrites it, so a test copies it before running
     * again.
     */
    private BufferedImage image;

    /** The printed lines of a run of frames; an input line starting with a key in swap is replaced by its value. */
    private String run(int frames, String... swap) throws Exception {
        List<String> input = new ArrayList<>();
        // A relative path: the test must run from the project root.
        for (String line : Files.readAllLines(Paths.get("src/main/resources/game/input.txt"))) {
            // The first whitespace-separated token is the frame; "116 answer ..." keeps frame 116,
            // while "250 ..." or any line whose first token is not all digits is dropped.
            String frame = line.trim().split("\\s+")[0];
            if (!frame.matches("\\d+") || Integer.parseInt(frame) < 100 || Integer.parseInt(frame) >= 200) continue;
            // swap holds key/value pairs matched against the untrimmed line and replacing it
            // whole; passing "116 answer", "116 cancel" turns the answer into a cancel. The frame
            // filter has already run, so a replacement's own frame is not checked.
            for (int i = 0; i < swap.length; i += 2) if (line.startsWith(swap[i])) line = swap[i + 1];
            input.add(line);
        }
        return run(frames, input);
    }

    /** A run on new storage (no saved game to continue). */
    private String run(int frames, List<String> input) throws Exception {
        return run(new Game(), frames, input);
    }

    private String run(Game game, int frames, List<String> input) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A fresh temp directory each run means no saved game exists, so every run starts new.
        System.setProperty("fenrarex.storage", Files.createTempDirectory("forms").toString());
        // Autoflush makes every printed line reach the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            image = HostMain.run(game, 800, 480, frames, input);
        } finally {
            System.setOut(out);
            System.clearProperty("fenrarex.storage");
        }
        // Echoed only after stdout is restored, so the test log still shows the run's output.
        out.print(printed);
        return printed.toString();
    }

    /**
     * Each search starts where the previous match ended, so the lines must occur in this order
     * without overlapping; text between them is ignored, and a prefix such as "shown at frame "
     * matches any frame number after it.
     */
    private static void assertOrder(String printed, String... lines) {
        int at = 0;
        for (String line : lines) {
            int i = printed.indexOf(line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
    }

    @Test
    public void buttonTapCallsTheScriptAndACancelledInputReachesIt() throws Exception {
        // 126 frames with the answer at frame 116 replaced by a cancel, so the input dialog
        // reports null instead of a name.
        String printed = run(126, "116 answer", "116 cancel");
        assertOrder(printed, "forms: form forms shown at frame ", ": caption:LabelBox picture:PictureBox"
                        + " panel:CoordinateArgs panelText:LabelBox input:TextInput progress:ProgressTarget"
                        + " list:DialogOption item1:LabelBox item2:LabelBox scroll:ScrollView",
                "box:Container dot:PictureBox anim:AnimationView ok:ActionButton",
                "[input] Your name: Tap to type", "forms: input dialog answered null",
                "forms: button ok clicked", "scroll lines at -36,4,44,84", "forms: message shown");
    }

    @Test
    public void messagePagesChoiceAnswersAndTheShopSellsForMoney() throws Exception {
        // The unswapped input, so the dialog gets Aria; the shop lines imply 100 money at first:
        // Potion costs 30 leaving 70, and Ether at 80 is more than 70, so it is refused.
        String printed = run(199);
        assertOrder(printed, "forms: input dialog answered Aria", "forms: message shown",
                "forms: message page 1 tapped", "forms: message page 2 tapped",
                "forms: message choice Go shopping? shown", "forms: choice Which way? shown",
                "forms: shop shown", "choices answered 0 and 1",
                "forms: bought Potion for 30, money 70, Potion x1",
                "forms: Ether for 80 refused, money 70",
                "[Shop] Thanks for shopping", "forms: message box answered true, back in the main handler true");
    }

    @Test
    public void aLoadedFormMadeTheGameFormPaintsTheGameAndTakesTouches() throws Exception {
        // The finally below clears this so other tests run the sample game.
        System.setProperty("fenrarex.game", "src/test/resources/forms");
        String printed;
        BufferedImage shown;
        try {
            // 11 frames: the check closes the game form after 10 frames of it, and the scene load
            // may end in frame 0 or 1
            printed = run(11, Arrays.asList("8 press 0 300 20", "9 release 0 300 20"));
            // Kept before the second run replaces image.
            shown = image;
            // The second run starts on new storage and its output is appended, so the order check
            // spans both runs.
            printed += run(16, Arrays.asList("8 press 0 300 20", "9 release 0 300 20"));
        } finally {
            System.clearProperty("fenrarex.game");
        }
        assertOrder(printed, "test: game form hud shown, rotation 57", "test: touch 300,20",
                "test: closed, disposed true, rotation -1");
        // The centre pixel of the 800x480 frame from the first run.
        assertEquals("the hero is painted by the game form", 0xFF3C3CC8, shown.getRGB(400, 240));
    }

    @Test
    public void aRefreshWhenTheOnlyFormClosesAsItLoadsActivatesNone() throws Exception {
        System.setProperty("fenrarex.game", "src/test/resources/forms");
        List<Throwable> failed = new ArrayList<>();
        // shown[0] is set once any form has appeared, shown[1] once the self-closing form was
        // made; arrays because the anonymous class writes them.
        boolean[] shown = {false, false};
        try {
            run(new Game() {
                @Override
                public void renderFrame(Canvas canvas) {
                    try {
                        // Rendering exceptions are collected rather than thrown so the run
                        // completes and the test reports them all at the end.
                        super.renderFrame(canvas);
                    } catch (RuntimeException e) {
                        failed.add(e);
                    }
                    UiAddin ui = UiAddin.getInstance();
                    shown[0] |= !ui.getForms().isEmpty();
                    // Acts once only: after some form has appeared and the form list has since
                    // emptied.
                    if (!shown[0] || shown[1] || !ui.getForms().isEmpty()) return;
                    // the test hud is closed and gone: a form that closes itself as it loads, and a refresh
                    shown[1] = true;
                    Dialog form = new Dialog(0, 0, 10, 10);
                    form.setLoadListener(new FormListener() {
                        @Override
                        public void onEvent(Object name, FormEvent e) {
                            // Closing and refreshing inside the load listener leaves the refresh
                            // with no form to activate, which must not throw.
                            form.close();
                            ui.refresh();
                        }
                    });
                    form.showDialog();
                }
            }, 16, new ArrayList<>());
        } finally {
            System.clearProperty("fenrarex.game");
        }
        assertTrue("the self-closing form was never shown", shown[1]);
        // "[]" means no RuntimeException left renderFrame during the whole run.
        assertEquals("[]", failed.toString());
    }
}
