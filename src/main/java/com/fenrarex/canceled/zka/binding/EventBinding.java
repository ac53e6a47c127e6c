/*
 * Forwards the three ActionBase callbacks to script functions on an EventHost, calling each by the
 * name stored for it: update passes the progress int, play passes the duration and target actor,
 * and reset passes nothing. Any exception from the host is printed and swallowed, so it never
 * reaches the caller.
 */
package com.fenrarex.canceled.zka.binding;

import com.fenrarex.canceled.event.ActionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.addin.script.EventHost;

public class EventBinding extends ActionBase {
    private EventHost host;

    public String intEventName;
    public String actorEventName;
    public String noArgEventName;

    public EventBinding(EventHost host, String intEventName, String actorEventName, String noArgEventName) {
        this.host = host;
        this.intEventName = intEventName;
        this.actorEventName = actorEventName;
        this.noArgEventName = noArgEventName;
    }

    @Override
    public void update(int progress) {
        try {
            host.invokeFunction(intEventName, progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play(int duration, GameActor target) {
        try {
            host.invokeFunction(actorEventName, duration, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        try {
            host.invokeFunction(noArgEventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        // After dispose the host is null, so any later callback throws inside its try block and
        // only prints a stack trace.
        host = null;
        intEventName = null;
        actorEventName = null;
        noArgEventName = null;
    }
}
