/*
 * Runs the sample game for six frames with records in a temp directory. It checks that the start
 * lines are printed in order and that four pixels of the last frame show the hero, the grass, the
 * border and the door.
 */
package com.fenrarex.canceled.president;

import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.post.HostMain;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the host runs Game on the sample game; its hs_main loads scene 0 and shows
 * the game form, which draws the tile map and the hero.
 */
public class GameStartTest {

    @Test
    public void theSampleGameLoadsAndDrawsItsFirstScene() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // A fresh record directory, so records from earlier runs cannot change the start.
        System.setProperty(RecordStore.PROPERTY, Files.createTempDirectory("start").toString());
        BufferedImage image;
        try {
            image = HostMain.run(new Game(), 800, 480, 6, new ArrayList<>());
        } finally {
            System.clearProperty(RecordStore.PROPERTY);
            System.setOut(out);
        }
        String s = printed.toString();
        out.print(s);
        int at = 0;
        // Each line is searched past the end of the previous match, so these must appear in this
        // order.
        for (String line : new String[] {" Engine, v1.0.0.0385 build-2020.08.21",
                "hs_main: Sample game, engine v1.0.0.0385 build-2020.08.21, screen 800x480", "hs_main: loading 100%",
                "hs_main: scene 0 loaded (0), hero at 400,256", "hs_main: form hud shown"}) {
            int i = s.indexOf(line, at);
            assertTrue("missing, or out of order: " + line, i >= 0);
            at = i + line.length();
        }
        // The alpha byte is masked off, so only the RGB colour is compared.
        assertEquals("the hero (blue)", 0x3c3cc8, image.getRGB(400, 240) & 0xffffff);
        assertEquals("grass", 0x46963c, image.getRGB(100, 110) & 0xffffff);
        assertEquals("the stone border", 0x787882, image.getRGB(10, 250) & 0xffffff);
        assertEquals("the door", 0x825028, image.getRGB(656, 240) & 0xffffff);
    }
}
