/*
 * Adapts the host's callback interfaces to script calls. Each getter returns an anonymous
 * implementation that closes over a function name and forwards the values it receives through
 * call. Charge callbacks are handed to JsChargeListener instead. release clears the runtime
 * reference that every earlier callback reads at the moment it fires.
 */
package com.fenrarex.canceled.addin.script;

import com.fenrarex.ui.util.Callback;
import com.fenrarex.sdk.charge.ChargeCallback;
import com.fenrarex.sdk.platform.RankingApi.RankingData;
import com.fenrarex.transfer.audio.Music;
import com.fenrarex.transfer.platform.InputCallback;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.platform.SensorListener;
import com.fenrarex.canceled.addin.script.binding.trigger.JsChargeListener;

/**
 * Turns script function names into the host's callback types: each callback calls its script
 * function with the values the host hands it. Also loads music tracks by id for the actions.
 */
public class HostBridge {
    private EventHost jsRuntime;

    public HostBridge(EventHost jsRuntime) {
        this.jsRuntime = jsRuntime;
    }

    /**
     * Goes through EventHost.tryCall, so a failing script never throws back into the host; the
     * script's result is dropped because these callbacks return void.
     */
    private void call(String jsFunction, Object... args) {
        EventHost.tryCall(jsRuntime, jsFunction, args);
    }

    public Callback getCallback(final String jsFunction) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                call(jsFunction, args);
            }
        };
    }

    public ChargeCallback getChargeCallback(String jsFunction) {
        return new JsChargeListener(jsRuntime, jsFunction);
    }

    public InputCallback getInputCallback(final String jsFunction) {
        return new InputCallback() {
            @Override
            public void onInput(String text) {
                call(jsFunction, text);
            }
        };
    }

    public SensorListener getSensor(final String jsFunction) {
        return new SensorListener() {
            @Override
            public void onSensorChanged(int type, float[] values) {
                // values reaches the script as a Java array wrapped by Rhino's javaToJS.
                call(jsFunction, type, values);
            }
        };
    }

    public RankingData getRankingData(final String jsFunction) {
        return new RankingData() {
            @Override
            public void onResult(int code, String json) {
                call(jsFunction, code, json);
            }
        };
    }

    /** the music track musicId of the game's sound folder (res/sound/<id>); flags 0 */
    public Music loadMusic(short musicId, int flags) {
        // The folder path is built from two path parts, and then the id is appended in decimal as
        // the file name; for example, musicId 12 gives the file name "12".
        StringBuilder path = ResourceLoader.appendPathPart(ResourceLoader.appendPathPart(new StringBuilder(), (byte) 6), (byte) 10);
        return new Music(ResourceLoader.appendFileName(path, String.valueOf(musicId)));
    }

    public void release() {
        jsRuntime = null;
    }
}
