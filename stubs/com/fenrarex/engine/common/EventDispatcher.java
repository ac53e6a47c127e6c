/*
 * Stand-in for EventDispatcher of the maker's framework library (outside the engine): fires an
 * event to the listeners registered under a key. Written from its subclass, which overrides
 * deliver; by default each ArgsListener of the entry is handed the arguments.
 */
package com.fenrarex.engine.common;

public abstract class EventDispatcher {
    private ListenerRegistry registry = new ListenerRegistry();

    public ListenerRegistry getListenerRegistry() {
        return registry;
    }

    public void fire(Object key, Object... args) {
        ListenerRegistry.Entry entry = registry.get(key);
        if (entry != null) {
            deliver(entry, args);
        }
    }

    public void deliver(ListenerRegistry.Entry entry, Object... args) {
        for (Object listener : entry.listeners) {
            if (listener instanceof ArgsListener) {
                ((ArgsListener) listener).handle(args);
            }
        }
    }

    public void release() {
        registry.clear();
    }
}
