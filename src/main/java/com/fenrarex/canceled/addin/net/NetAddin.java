/*
 * Wraps the game server singleton for one registered player. bindEngine registers the player and
 * keeps the returned id. Every later call sends that id with its data, waits for the answer string
 * and hands it on unchanged. Calls made before bindEngine or after dispose find no server and
 * throw NullPointerException.
 */
package com.fenrarex.canceled.addin.net;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.addin.script.binding.trigger.ResourceUpdate;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.ui.util.Callback;
import com.fenrarex.sdk.platform.RankingApi.RankingData;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's server calls: the player (id and name), statistics, rankings, uploaded data and
 * resource updates. Each call is sent to the game server and its answer (JSON text) handed to the
 * given callback.
 */
public class NetAddin extends Addin {
    /**
     * Matches one key/value pair of a flat JSON object. Group 1 is the key, group 3 the text of a
     * quoted value, and group 2 an unquoted token. For example, {"a":"x","n":5} gives a→x and n→5.
     */
    private static final Pattern ENTRY = Pattern.compile("\"([^\"]*)\"\\s*:\\s*(\"([^\"]*)\"|[^,}\\s]+)");
    private GameServer server;
    private GameEngine engine;
    private String playerUUID;
    private String playerName = "";

    @Override
    public void bindEngine(GameEngine engine) {
        // Replaces the base bind sequence, so none of the bind hooks run and this addin publishes
        // nothing.
        this.engine = engine;
        server = GameServer.getInstance();
        playerUUID = server.register();
    }

    public void statistic(String json, String type, Object callback) {
        String answer = server.statistic(playerUUID, json, type);
        // The answer is dropped when callback is not a Callback, which includes null.
        if (callback instanceof Callback) ((Callback) callback).invoke(answer);
    }

    public void uploadRanking(String type, String json, RankingData callback) {
        String answer = server.uploadRanking(playerUUID, type, json);
        if (callback != null) callback.onResult(0, answer);
    }

    /** shows the ranking at address to the player */
    public void viewRanking(String address) {
        engine.show(server.viewRanking(address));
    }

    /** stores params on the server; the answer holds them with the number they were stored under */
    public void uploadData(HashMap<String, String> params, RankingData callback, boolean defCache) {
        String answer = server.uploadData(playerUUID, params);
        if (callback != null) callback.onResult(0, answer);
    }

    /** json: a flat JSON object; answers the JSON array of uploaded data that holds all its entries */
    public void getJsonArray(String json, Callback callback) {
        Map<String, String> query = new HashMap<String, String>();
        // Null json becomes an empty query, and the server call is still made.
        Matcher m = ENTRY.matcher(json == null ? "" : json);
        while (m.find()) query.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        String answer = server.query(query);
        if (callback != null) callback.invoke(answer);
    }

    public String getPlayerName() {
        // Returns only the value last set here; it starts empty and is never read back from the
        // server.
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
        server.setName(playerUUID, playerName);
    }

    public String getPlayerUUID() {
        return playerUUID;
    }

    public void updateResource(ResourceUpdate update) {
        update.finish(server.getResource(update.getUrl()));
    }

    @Override
    public void dispose() {
        engine = null;
        server = null;
    }
}
