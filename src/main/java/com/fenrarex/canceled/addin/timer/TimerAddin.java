/*
 * Runs named script functions after a number of frames. setTimer and cancelTimer edit a shared
 * list under the object lock, and tick, called once per frame, counts every timer down and
 * collects the due ones. The due functions are called through the injected EventHost after the
 * lock is released, each receiving the running frame count.
 */
package com.fenrarex.canceled.addin.timer;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.addin.script.EventHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The script's frame timers: the engine ticks this addin once per rendered frame, and each timer
 * the script set calls its script function when its frame count runs out (again and again when
 * it repeats).
 */
public class TimerAddin extends Addin {
    private EventHost scriptHost;
    private long frames;
    /**
     * Each entry is {function name, period, frames left, repeat flag}, stored as Object so the
     * casts in tick must match this layout.
     */
    private List<Object[]> timers = new ArrayList<Object[]>();

    @Override
    public void inject(com.fenrarex.core.context.Context sender, Object data) {
        if (data instanceof EventHost) scriptHost = (EventHost) data;
    }

    /** calls jsFunction after delayFrames frames; a repeating timer starts again each time */
    public synchronized void setTimer(String jsFunction, int delayFrames, boolean repeat) {
        // A timer set for a function already present replaces it, so each function has at most one
        // timer.
        cancelTimer(jsFunction);
        timers.add(new Object[]{jsFunction, delayFrames, delayFrames, repeat});
    }

    public synchronized void cancelTimer(String jsFunction) {
        // The loop walks backwards so removing an entry does not skip the one after it.
        for (int i = timers.size() - 1; i >= 0; i--) {
            if (timers.get(i)[0].equals(jsFunction)) timers.remove(i);
        }
    }

    public void tick() {
        frames++;
        List<String> due = new ArrayList<String>();
        synchronized (this) {
            for (int i = timers.size() - 1; i >= 0; i--) {
                Object[] t = timers.get(i);
                // Example: a delay of 3 counts down 2, 1, 0 and fires on the third tick. A delay
                // of 0 or less fires on the first tick.
                int left = (Integer) t[2] - 1;
                t[2] = left;
                if (left > 0) continue;
                due.add((String) t[0]);
                // A repeating timer reloads its full period, so it fires every period ticks.
                if ((Boolean) t[3]) t[2] = t[1];
                else timers.remove(i);
            }
        }
        // Functions are called outside the lock, so a called function can set or cancel timers
        // without changing the list while it is being walked.
        for (String fn : due) {
            EventHost.tryCall(scriptHost, fn, frames);
        }
    }

    @Override
    public void dispose() {
        scriptHost = null;
        timers.clear();
    }
}
