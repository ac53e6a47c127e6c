/*
 * Subclasses Game so that each rendered frame, once a form named "hud" exists, cancels the jobs'
 * timers and calls step with a counter that starts at 0. step starts job_bindings, then sets hero
 * properties and checks the bound label, the handlers and the bars by hand. At step 16 it finishes
 * the game. Any throwable inside a frame is kept and finishes the game, and the test rethrows it
 * after HostMain returns. The test then checks what the script printed and the final frame's
 * pixels.
 */
package com.fenrarex.canceled.zka.binding.trigger;

import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.frame.LabelBox;
import com.fenrarex.canceled.frame.ProgressTarget;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.president.Game;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.post.HostMain;
import com.fenrarex.ui.event.PaintEvent;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * job_bindings through president.Game on the sample game (a new game): once the hud is
 * shown the jobs' timers are stopped; the test runs job_bindings, then changes the hero's values.
 */
public class BindingsJobTest {
    /**
     * Cancelled on every frame from the hud on, so no scripted job changes the hero between steps.
     */
    private static final String[] TIMERS = {"job_scene", "job_forms", "job_events", "job_battle",
            "job_inventory", "job_bindings", "job_services", "job_save", "bindings_step"};
    /**
     * Read at step 1 from the hero's property 1; the bar checks use it as the maximum.
     */
    private int fullHp;
    private Dialog form;

    /** The pixels a bar 100 wide fills. */
    private static int filled(ProgressTarget bar) {
        bar.setWidth(100);
        bar.setHeight(1);
        bar.applyClientRectangle();
        bar.setForeColor(-1);
        BufferedImage image = new BufferedImage(100, 1, BufferedImage.TYPE_INT_ARGB);
        PaintEvent e = new PaintEvent();
        e.setGraphics(new Canvas(image));
        bar.paint(e);
        int n = 0;
        // The bar's fore colour -1 is opaque white, so counting pixels equal to -1 gives the
        // filled width out of 100, in effect a percentage.
        for (int x = 0; x < 100; x++) if (image.getRGB(x, 0) == -1) n++;
        return n;
    }

    /** Runs after the n-th frame since the hud was shown. */
    private void step(Game game, Platform e, int n) throws Exception {
        GameActor hero = e.getCurHero();
        // The hero's id, taken from baseInfo[10], is passed to the overloads that find the actor
        // by id.
        short id = hero.baseInfo[10];
        if (n == 0) {
            // The label is not checked until the next frame, step 1, after the job has built its
            // form.
            game.invokeFunctionForThirdparty("job_bindings");
        } else if (n == 1) {
            for (Dialog d : e.getUIAddin().getForms()) if ("bindings".equals(d.getName())) form = d;
            fullHp = hero.getProperty(1);
            assertEquals(String.valueOf(fullHp), ((LabelBox) form.getControl("hp")).getText());
            // Before this, the label shows the hero's property 1 (full HP); setting property 0 to
            // 37 must change it at once.
            hero.setProperty(0, 37);
            assertEquals("37", ((LabelBox) form.getControl("hp")).getText());
            game.invokeFunctionForThirdparty("bindings_step");      // its step 1: HP -30, a painted tip
            // 37 − 30 leaves 7.
            assertEquals("7", ((LabelBox) form.getControl("hp")).getText());
            hero.setProperty(3, 77);                                // bound to nothing: the script is told
        } else if (n == 3) {
            // the id form joins the entry of the actor with that id; a muted property updates nothing
            LabelBox a = new LabelBox(), b = new LabelBox();
            // The tests expect a (bound to the actor) and b (bound by id) to join the same entry.
            // After 5 both show 5. Once a is cleared, only b takes 6. The muted 9 reaches neither,
            // and after the entry is removed, 11 goes to the script; so the result is "5 6".
            e.addUpdateUITextHandler(a, hero, (byte) 1, 16);
            e.addUpdateUITextHandler(b, id, (byte) 1, 16);
            hero.setProperty(16, 5);
            e.clearUpdateUIHandler(a);
            hero.setProperty(16, 6);
            hero.setNotifyUpdateUIProperty(16, false);
            hero.setProperty(16, 9);
            hero.setNotifyUpdateUIProperty(16, true);
            e.removeUpdateUIHandler(hero, (byte) 1, 16);
            hero.setProperty(16, 11);                               // told
            assertEquals("5 6", a.getText() + " " + b.getText());
            // every bar overload: constant 0..200; 0 .. max HP; kind 7 (0) .. max HP; by actor, by id
            ProgressTarget[] bars = new ProgressTarget[6];
            for (int i = 0; i < 6; i++) bars[i] = new ProgressTarget();
            // Bars 0 and 1 run from 0 to 200, so 50 fills 25. Bars 2 to 5 run up to property 1,
            // with bars 4 and 5 starting from kind 7 param 0, which is 0, so they fill 50 × 100 /
            // fullHp, i.e. 5000 / fullHp.
            e.addUpdateProgressBarHandler(bars[0], hero, (byte) 1, 16, 0, 200);
            e.addUpdateProgressBarHandler(bars[1], id, (byte) 1, 16, 0, 200);
            e.addUpdateProgressBarHandler(bars[2], hero, (byte) 1, 16, hero, (byte) 1, 1);
            e.addUpdateProgressBarHandler(bars[3], id, (byte) 1, 16, id, (byte) 1, 1);
            e.addUpdateProgressBarHandler(bars[4], hero, (byte) 1, 16, hero, (byte) 7, 0, hero, (byte) 1, 1);
            e.addUpdateProgressBarHandler(bars[5], id, (byte) 1, 16, id, (byte) 7, 0, id, (byte) 1, 1);
            hero.setProperty(16, 50);
            for (int i = 0; i < 6; i++) assertEquals("bar " + i, i < 2 ? 25 : 5000 / fullHp, filled(bars[i]));
        } else if (n == 16) {
            // Finishing the game here ends the run before its 300-frame limit.
            game.finishGame();
        }
    }

    @Test
    public void labelAndBarFollowTheHeroAndTheScriptIsToldTheRest() throws Exception {
        final ArrayList<Throwable> failed = new ArrayList<>();
        Game game = new Game() {
            // It starts at -1, so the first frame with the hud runs step 0.
            private int n = -1;

            @Override
            public void renderFrame(Canvas canvas) {
                super.renderFrame(canvas);
                Platform e = Platform.getInstance();
                boolean hud = false;
                for (Dialog d : e.getUIAddin().getForms()) hud |= "hud".equals(d.getName());
                // After a failure nothing more runs. Before the hud appears, frames are skipped;
                // once n is 0 or more, steps go on even if the hud is gone.
                if (!failed.isEmpty() || n < 0 && !hud) return;
                for (String t : TIMERS) e.getTimerAddin().cancelTimer(t);
                try {
                    step(this, e, ++n);
                } catch (Throwable t) {
                    failed.add(t);
                    finishGame();
                }
            }
        };
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The previous value is saved and put back afterwards, or the property is cleared if there
        // was none.
        String storage = System.getProperty(RecordStore.PROPERTY);
        System.setProperty(RecordStore.PROPERTY, Files.createTempDirectory("bindings").toString());
        System.setOut(new PrintStream(printed, true));
        BufferedImage image;
        try {
            image = HostMain.run(game, 800, 480, 300, new ArrayList<String>());
        } finally {
            System.setOut(out);
            if (storage == null) System.clearProperty(RecordStore.PROPERTY);
            else System.setProperty(RecordStore.PROPERTY, storage);
        }
        out.print(printed);
        // A failure caught inside renderFrame is rethrown here, so it fails the test instead of
        // only ending the game.
        if (!failed.isEmpty()) throw new AssertionError(failed.get(0));
        String s = printed.toString();
        assertTrue("the job did not run", fullHp > 0);
        assertTrue(s.contains("bindings: told kind 1 param 3 = 77"));
        assertTrue(s.contains("bindings: told kind 1 param 16 = 11"));
        assertTrue(s.contains("bindings: tip callback draws its bar"));
        // the form's bar (at 20,422 on the screen, 240 wide): HP 7 of fullHp filled from the left
        int w = 240 * 7 / fullHp;
        assertEquals(0xE03030, image.getRGB(20 + w - 2, 430) & 0xFFFFFF);
        assertEquals(0x600000, image.getRGB(20 + w + 2, 430) & 0xFFFFFF);
        // the first tip (showTips without a place), risen to 129: its box has the border colour asked, white
        assertEquals(0xFFFFFF, image.getRGB(400, 129) & 0xFFFFFF);
    }
}
