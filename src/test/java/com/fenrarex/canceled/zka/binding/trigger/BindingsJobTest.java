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
 * job_bindings (issue 15) through president.Game on the sample game: once the hud form is shown the
 * jobs' timers are stopped, the test runs the job's script function and then changes the hero's
 * values itself, reading the bound controls.
 */
public class BindingsJobTest {
    private static final String[] TIMERS = {"job_scene", "job_forms", "job_events", "job_battle",
            "job_inventory", "job_bindings", "job_services", "job_save", "bindings_step"};

    private Dialog form;
    private int fullHp;

    private static boolean hudShown(Platform e) {
        for (Dialog d : e.getUIAddin().getForms()) if ("hud".equals(d.getName())) return true;
        return false;
    }

    private static String text(Dialog form, String control) {
        return ((LabelBox) form.getControl(control)).getText();
    }

    /** The pixels a bar 100 wide fills. */
    private static int filled(ProgressTarget bar) {
        bar.setWidth(100);
        bar.setHeight(1);
        bar.applyClientRectangle();
        bar.setForeColor(0xFFFFFFFF);
        BufferedImage image = new BufferedImage(100, 1, BufferedImage.TYPE_INT_ARGB);
        PaintEvent e = new PaintEvent();
        e.setGraphics(new Canvas(image));
        bar.paint(e);
        int n = 0;
        for (int x = 0; x < 100; x++) if (image.getRGB(x, 0) == 0xFFFFFFFF) n++;
        return n;
    }

    /** Called after the n-th frame since the hud was shown. */
    private void step(Game game, Platform e, int n) throws Exception {
        GameActor hero = e.getCurHero();
        if (n == 0) {
            game.invokeFunctionForThirdparty("job_bindings");
            e.getTimerAddin().cancelTimer("bindings_step");
        } else if (n == 1) {
            for (Dialog d : e.getUIAddin().getForms()) if ("bindings".equals(d.getName())) form = d;
            fullHp = hero.getProperty(1);
            assertEquals(String.valueOf(fullHp), text(form, "hp"));
            hero.setProperty(0, 37);
            assertEquals("37", text(form, "hp"));
            game.invokeFunctionForThirdparty("bindings_step");      // its step 1: HP -30, a painted tip
            assertEquals("7", text(form, "hp"));
            hero.setProperty(3, 77);                                // bound to nothing: the script is told
        } else if (n == 3) {
            LabelBox a = new LabelBox(), b = new LabelBox();
            // one entry per key: the id form joins the actor's entry (the hero's id is baseInfo[10])
            e.addUpdateUITextHandler(a, hero, (byte) 1, 16);
            e.addUpdateUITextHandler(b, (short) hero.baseInfo[10], (byte) 1, 16);
            hero.setProperty(16, 5);
            assertEquals("5", a.getText());
            assertEquals("5", b.getText());
            e.clearUpdateUIHandler(a);
            hero.setProperty(16, 6);
            assertEquals("5", a.getText());
            assertEquals("6", b.getText());
            hero.setNotifyUpdateUIProperty(16, false);              // muted: nothing follows
            hero.setProperty(16, 9);
            assertEquals("6", b.getText());
            hero.setNotifyUpdateUIProperty(16, true);
            e.removeUpdateUIHandler(hero, (byte) 1, 16);
            hero.setProperty(16, 11);                               // unbound: the script is told
            assertEquals("6", b.getText());
        } else if (n == 4) {
            // every bar overload: constant 0..200, one end from an actor (0 .. max HP), both ends
            // from actors (kind 7 reads 0 .. max HP); each by actor and by actor id
            short id = hero.baseInfo[10];
            ProgressTarget[] bars = new ProgressTarget[6];
            for (int i = 0; i < 6; i++) bars[i] = new ProgressTarget();
            e.addUpdateProgressBarHandler(bars[0], hero, (byte) 1, 16, 0, 200);
            e.addUpdateProgressBarHandler(bars[1], id, (byte) 1, 16, 0, 200);
            e.addUpdateProgressBarHandler(bars[2], hero, (byte) 1, 16, hero, (byte) 1, 1);
            e.addUpdateProgressBarHandler(bars[3], id, (byte) 1, 16, id, (byte) 1, 1);
            e.addUpdateProgressBarHandler(bars[4], hero, (byte) 1, 16, hero, (byte) 7, 0, hero, (byte) 1, 1);
            e.addUpdateProgressBarHandler(bars[5], id, (byte) 1, 16, id, (byte) 7, 0, id, (byte) 1, 1);
            hero.setProperty(16, 50);
            for (int i = 0; i < 6; i++) assertEquals("bar " + i, i < 2 ? 25 : 100 * 50 / fullHp, filled(bars[i]));
        } else if (n == 16) {
            game.finishGame();
        }
    }

    @Test
    public void labelAndBarFollowTheHeroAndTheScriptIsToldTheRest() throws Exception {
        final ArrayList<Throwable> failed = new ArrayList<>();
        Game game = new Game() {
            private int n = -1;

            @Override
            public void renderFrame(Canvas canvas) {
                super.renderFrame(canvas);
                Platform e = Platform.resetForLoad();
                if (!failed.isEmpty() || n < 0 && !hudShown(e)) return;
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
        System.setOut(new PrintStream(printed, true));
        // a new game: no records (the run time, the frame count) of earlier runs
        String storage = System.getProperty(RecordStore.PROPERTY);
        System.setProperty(RecordStore.PROPERTY, Files.createTempDirectory("bindings").toString());
        BufferedImage image;
        try {
            image = HostMain.run(game, 800, 480, 300, new ArrayList<String>());
        } finally {
            System.setOut(out);
            if (storage == null) System.clearProperty(RecordStore.PROPERTY);
            else System.setProperty(RecordStore.PROPERTY, storage);
        }
        out.print(printed);
        if (!failed.isEmpty()) throw new AssertionError(failed.get(0));
        assertTrue("the job did not run", fullHp > 0);
        String s = printed.toString();
        assertTrue(s.contains("bindings: told kind 1 param 3 = 77"));
        assertTrue(s.contains("bindings: told kind 1 param 16 = 11"));
        assertTrue("the tip painter was not called", s.contains("bindings: tip callback draws its bar"));
        // the bar (form at 10,390, bar at 10,32 in it, 240 wide): HP 7 of fullHp filled from the left
        int w = 240 * 7 / fullHp;
        assertEquals(0xE03030, image.getRGB(20 + w - 2, 430) & 0xFFFFFF);
        assertEquals(0x600000, image.getRGB(20 + w + 2, 430) & 0xFFFFFF);
    }
}
