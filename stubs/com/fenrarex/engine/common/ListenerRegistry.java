/*
 * Stand-in for ListenerRegistry of the maker's framework library (outside the engine): listeners
 * kept per key, in the order they were registered. Written from its callers.
 */
package com.fenrarex.engine.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerRegistry {
    /** The listeners registered under one key. */
    public static class Entry {
        public List<Object> listeners = new ArrayList<>();

        public int count() {
            return listeners.size();
        }
    }

    private final Map<Object, Entry> entries = new HashMap<>();

    public void register(Object key, Object listener) {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        }
        entry.listeners.add(listener);
    }

    public Entry get(Object key) {
        return entries.get(key);
    }

    public void clear() {
        entries.clear();
    }
}
