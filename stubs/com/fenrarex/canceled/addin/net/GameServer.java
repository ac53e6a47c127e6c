// Stand-in for the game's online server (the other end of NetAddin), kept in process.
package com.fenrarex.canceled.addin.net;

import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's online server (the other end of NetAddin), kept in process: it keeps
 * what it is sent (players, statistics, rankings, uploaded data) and answers from that; it serves
 * the resources in the folder server/ of the game folder. Answers are JSON text.
 */
public class GameServer {
    private static GameServer instance;
    private int players;
    private Map<String, String> names = new HashMap<String, String>();
    private List<String> statistics = new ArrayList<String>();
    private Map<String, List<String>> rankings = new HashMap<String, List<String>>();
    private List<Map<String, String>> uploads = new ArrayList<Map<String, String>>();

    public static synchronized GameServer getInstance() {
        if (instance == null) instance = new GameServer();
        return instance;
    }

    /** a new player's id: "<uuid>#<server id>" */
    public synchronized String register() {
        return "player-" + (++players) + "-" + Long.toHexString(System.nanoTime()) + "#1";
    }

    public synchronized void setName(String uuid, String name) {
        names.put(uuid, name);
    }

    /** {"count":n}: how many statistics of this type the server holds */
    public synchronized String statistic(String uuid, String json, String type) {
        statistics.add(type + "\n" + json);
        int n = 0;
        for (String s : statistics) if (s.startsWith(type + "\n")) n++;
        return "{\"count\":" + n + "}";
    }

    /** stores one entry in the ranking type; answers the whole ranking, oldest first */
    public synchronized String uploadRanking(String uuid, String type, String json) {
        List<String> list = rankings.get(type);
        if (list == null) rankings.put(type, list = new ArrayList<String>());
        list.add("{\"player\":" + quote(names.get(uuid)) + ",\"data\":" + json + "}");
        return viewRanking(type);
    }

    public synchronized String viewRanking(String type) {
        List<String> list = rankings.get(type);
        return list == null ? "[]" : "[" + join(list) + "]";
    }

    /** stores the data; answers it with the number it was stored under */
    public synchronized String uploadData(String uuid, Map<String, String> data) {
        uploads.add(new HashMap<String, String>(data));
        return "{\"id\":" + uploads.size() + ",\"data\":" + object(data) + "}";
    }

    /** every uploaded data whose entries include all the (string) entries of the query */
    public synchronized String query(Map<String, String> query) {
        List<String> found = new ArrayList<String>();
        for (Map<String, String> u : uploads) {
            if (u.entrySet().containsAll(query.entrySet())) found.add(object(u));
        }
        return "[" + join(found) + "]";
    }

    /** what the game's resource server offers at url: the file server/<url> of the game folder; null when it has none */
    public byte[] getResource(String url) {
        try (InputStream in = ResourceLoader.open("server/" + url)) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    static String quote(String s) {
        if (s == null) return "null";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String object(Map<String, String> data) {
        List<String> parts = new ArrayList<String>();
        for (Map.Entry<String, String> e : data.entrySet()) parts.add(quote(e.getKey()) + ":" + quote(e.getValue()));
        return "{" + join(parts) + "}";
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(sb.length() == 0 ? "" : ",").append(p);
        return sb.toString();
    }
}
