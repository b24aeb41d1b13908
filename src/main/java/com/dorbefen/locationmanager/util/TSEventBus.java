/*
 * Keeps a listener map per topic that is replaced, never changed, on subscribe and unsubscribe.
 * emit can therefore read the maps without locking, while on and off take turns on the bus's
 * monitor.
 */
package com.dorbefen.locationmanager.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-process bus: listeners subscribe to a topic and get a token back to unsubscribe with.
 * Listeners run on the emitting thread, in subscription order.
 */
public final class TSEventBus {

    /** Receives the payload emitted on a topic. */
    public interface Listener {
        void onEvent(Object payload);
    }

    private static final TSEventBus INSTANCE = new TSEventBus();

    /** topic -> (token -> listener), insertion ordered. */
    private final Map<String, Map<String, Listener>> topics = new ConcurrentHashMap<>();

    public static TSEventBus get() {
        return INSTANCE;
    }

    /** Subscribes {@code listener} to {@code topic}; returns the token for {@link #off}. */
    public synchronized String on(String topic, Listener listener) {
        // A random UUID per subscription, so the same listener subscribed twice gets two tokens
        // and is called twice per emit.
        String token = UUID.randomUUID().toString();
        Map<String, Listener> listeners = topics.get(topic);
        Map<String, Listener> copy = new LinkedHashMap<>();
        if (listeners != null) copy.putAll(listeners);
        copy.put(token, listener);
        // A new map is published instead of editing the old one, so an emit already iterating
        // keeps a stable view.
        topics.put(topic, copy);
        return token;
    }

    public synchronized void off(String topic, String token) {
        Map<String, Listener> listeners = topics.get(topic);
        // Unknown topics and null or unknown tokens are ignored.
        if (listeners == null || token == null || !listeners.containsKey(token)) return;
        Map<String, Listener> copy = new LinkedHashMap<>(listeners);
        copy.remove(token);
        topics.put(topic, copy);
    }

    public void emit(String topic, Object payload) {
        Map<String, Listener> listeners = topics.get(topic);
        if (listeners == null) return;
        // A listener that throws stops the loop, and its exception reaches the emitter; listeners
        // added during an emit are not called by it.
        List<Listener> snapshot = new ArrayList<>(listeners.values());
        for (Listener listener : snapshot) {
            listener.onEvent(payload);
        }
    }
}
