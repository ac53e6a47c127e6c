// Stand-in for the host SDK's ranking service types; only the result callback is used by the engine.
package com.fenrarex.sdk.platform;

public class RankingApi {
    /** Receives the answer to a ranking or data upload: a result code and the server's text. */
    public interface RankingData {
        void onResult(int code, String json);
    }
}
