// Stand-in for the host platform's launcher: runs president.Game headless on a JVM.
// Usage: java -Djava.awt.headless=true com.fenrarex.transfer.post.HostMain
//            [gameFolder|-] [frames] [inputFile|-] [out.png|-]
//   gameFolder  the game's data folder (default: the property fenrarex.game, else the classpath
//               folder game/, i.e. src/main/resources/game)
//   frames      number of frames to pump (default 60)
//   inputFile   input events, one per line: "<frame> press|move|release <id> <x> <y>" or
//               "<frame> keydown|keyup <code>", a sensor reading "<frame> sensor <type> <value> ...",
//               or the answer to the open message box or input dialog: "<frame> answer <text>" /
//               "<frame> cancel"; '#' starts a comment
//   out.png     where the last frame is written
// Exits with 1 when a frame or the release threw (each distinct failure is printed once), else 0.
// Properties: fenrarex.width / fenrarex.height (device size, default 800 x 480; touches are in the
// same coordinates), fenrarex.storage (records, see RecordStore).
package com.fenrarex.transfer.post;

import com.fenrarex.canceled.president.Game;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.ResourceLoader;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HostMain {
    private static int failures;

    private HostMain() {}

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String game = arg(args, 0), events = arg(args, 2), png = arg(args, 3);
        if (game != null) System.setProperty(ResourceLoader.PROPERTY, new File(game).getAbsolutePath());
        int frames = args.length > 1 && !"-".equals(args[1]) ? Integer.parseInt(args[1]) : 60;
        int w = Integer.getInteger("fenrarex.width", 800), h = Integer.getInteger("fenrarex.height", 480);
        BufferedImage image = run(new Game(), w, h, frames,
                events == null ? new ArrayList<>() : Files.readAllLines(Paths.get(events)));
        if (png != null) ImageIO.write(image, "png", new File(png));
        System.exit(failures == 0 ? 0 : 1);
    }

    private static String arg(String[] args, int i) {
        return args.length > i && !"-".equals(args[i]) ? args[i] : null;
    }

    /**
     * Creates the game on a w x h device (design size the same), pumps the frames while
     * forwarding the input events at their frames, releases the game and returns the last frame.
     */
    public static BufferedImage run(Application app, int w, int h, int frames, List<String> events) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Canvas canvas = new Canvas(image);
        Set<String> reported = new HashSet<>();
        List<String[]> input = new ArrayList<>();
        for (String line : events) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f.length < 2) continue;
            if (f[1].equals("answer") || f[1].equals("cancel")) {
                input.add(line.replaceAll("#.*", "").trim().split("\\s+", 3));
                continue;
            }
            if (f[1].equals("sensor") ? f.length < 3
                    : f.length != (f[1].startsWith("key") ? 3 : 5) || !f[1].matches("press|move|release|keydown|keyup"))
                throw new IllegalArgumentException("bad input event: " + line);
            input.add(f);
        }
        Set<Thread> seen = new HashSet<>(Thread.getAllStackTraces().keySet());
        app.onCreate();
        app.initialize(w, h, w, h);
        for (int frame = 0; frame < frames && !app.isFinished(); frame++) {
            try {
                for (String[] f : input) if (Integer.parseInt(f[0]) == frame) forward(app, f);
                canvas.clear(0xFF000000);
                app.pumpFrame(canvas);
                awaitWorkers(seen);
            } catch (RuntimeException e) {
                // Each distinct failure is printed once; the host keeps pumping like a device would
                // keep its loop.
                failures++;
                if (reported.add(String.valueOf(e))) e.printStackTrace();
            }
        }
        try {
            app.release();
        } catch (RuntimeException e) {
            failures++;
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Waits (once, up to 2 s each) for the threads the game started, e.g. its scene loader, so that
     * a run repeats frame for frame whatever the machine's speed (the input file counts frames).
     */
    private static void awaitWorkers(Set<Thread> seen) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (seen.add(t) && !t.isDaemon()) {
                try {
                    t.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static void forward(Application app, String[] f) {
        if (f[1].equals("answer") || f[1].equals("cancel")) {
            app.answerDialog(f[1].equals("cancel") ? null : f.length > 2 ? f[2] : "");
            return;
        }
        int a = Integer.parseInt(f[2]);
        switch (f[1]) {
            case "press": app.onTouchPress(a, Integer.parseInt(f[3]), Integer.parseInt(f[4])); break;
            case "move": app.onTouchMove(a, Integer.parseInt(f[3]), Integer.parseInt(f[4])); break;
            case "release": app.onTouchRelease(a, Integer.parseInt(f[3]), Integer.parseInt(f[4])); break;
            case "keydown": app.onKeyPressed(a); break;
            case "sensor":
                float[] values = new float[f.length - 3];
                for (int i = 3; i < f.length; i++) values[i - 3] = Float.parseFloat(f[i]);
                app.onSensorChanged(a, values);
                break;
            default: app.onKeyReleased(a);
        }
    }
}
