/*
 * Keeps, per event name, a list of listener entries and delivers each emitted payload by posting
 * one task per entry to the UI handler. Two TSEventBus handlers, registered once by the private
 * constructor of the single instance, switch a paused flag. While paused, emit queues entry and
 * payload pairs instead, and resuming drains that queue in arrival order. Delivery is checked
 * again when the task runs, so an entry removed after its task was posted receives nothing.
 */
package com.dorbefen.locationmanager.event;

import android.content.Context;

import app.tasks.DispatchRunnable;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.FgsLaunchGate;
import com.dorbefen.locationmanager.util.TSEventBus;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers SDK events to the app's listeners by event name, on the UI thread. While the FGS launch
 * gate is closed ({@link FgsLaunchGate#EVENT_DELIVERY_PAUSE}) deliveries are held, and they go out
 * in order when it reopens.
 */
public class EventManager {

    /** Receives one event. */
    public interface EventListener<T> {
        void onEvent(T event);
    }

    /** One listener registered under one event name. */
    public static final class Entry {
        public final String event;
        public final EventListener listener;

        Entry(String event, EventListener listener) {
            this.event = event;
            this.listener = listener;
        }
    }

    /** Removes its listener when closed. */
    public final class Subscription implements AutoCloseable {
        private final Entry entry;

        Subscription(Entry entry) {
            this.entry = entry;
        }

        /**
         * Removes every entry of this listener under the event, not only the one this handle was
         * created for.
         */
        @Override public void close() {
            removeListener(entry.event, entry.listener);
        }
    }

    /**
     * Double-checked singleton; volatile so other threads see the instance only once it is fully
     * constructed.
     */
    private static volatile EventManager instance;
    private static volatile boolean debug;

    /**
     * Copy-on-write lists let emit and removeListener iterate while other threads add or remove
     * entries; a list emptied by removals stays in the map.
     */
    private final Map<String, List<Entry>> listeners = new ConcurrentHashMap<>();
    /**
     * FIFO of {Entry, payload} pairs; its monitor also guards paused, so the check in emit and the
     * drain in setPaused never interleave.
     */
    private final ArrayDeque<Object[]> held = new ArrayDeque<>();
    private boolean paused;

    public static EventManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) instance = new EventManager();
            }
        }
        return instance;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    private EventManager() {
        TSEventBus.get().on(FgsLaunchGate.EVENT_DELIVERY_PAUSE, payload -> setPaused(true));
        TSEventBus.get().on(FgsLaunchGate.EVENT_DELIVERY_RESUME, payload -> setPaused(false));
    }

    /**
     * Duplicates are allowed: adding the same listener twice creates two entries and two
     * deliveries per emit.
     */
    public void addListener(String event, EventListener listener) {
        listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(new Entry(event, listener));
    }

    /** Registers {@code listener} and returns a handle that removes it. */
    public Subscription subscribe(String event, EventListener listener) {
        Entry entry = new Entry(event, listener);
        listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(entry);
        return new Subscription(entry);
    }

    /**
     * Matches by reference, so an equal but distinct listener object stays registered, and an
     * object registered twice loses both entries.
     */
    public void removeListener(String event, EventListener listener) {
        List<Entry> list = listeners.get(event);
        if (list == null) return;
        for (Entry entry : list) {
            if (entry.listener == listener) list.remove(entry);
        }
    }

    /**
     * Tasks already posted then find no list for their event and are skipped in deliver.
     */
    public void removeAllListeners() {
        listeners.clear();
    }

    public boolean hasListeners(String event) {
        List<Entry> list = listeners.get(event);
        return list != null && !list.isEmpty();
    }

    /** Delivers {@code payload} to every listener of {@code event}. */
    public void emit(String event, Object payload) {
        List<Entry> list = listeners.get(event);
        if (debug) TSLog.logger.debug(TSLog.info("emit " + event + " (" + (list == null ? 0 : list.size()) + " listeners)"));
        if (list == null) return;
        for (Entry entry : list) {
            // Pause is checked per entry, so a pause arriving mid-loop holds only the remaining
            // entries.
            synchronized (held) {
                if (paused) {
                    held.add(new Object[] {entry, payload});
                    continue;
                }
            }
            post(entry, payload);
        }
    }

    private void post(Entry entry, Object payload) {
        BackgroundGeolocation.getUiHandler().post(new DispatchRunnable(this, entry, payload, 18));
    }

    /**
     * The drain runs under the same lock, so an emit blocked on it posts only after every held
     * item, keeping their order.
     */
    private void setPaused(boolean value) {
        synchronized (held) {
            paused = value;
            if (value) return;
            while (!held.isEmpty()) {
                Object[] item = held.poll();
                post((Entry) item[0], item[1]);
            }
        }
    }

    /** Delivers one payload to one listener entry, if that entry is still registered. */
    @SuppressWarnings("unchecked")
    public void deliver(Entry entry, Object payload) {
        // Entry has no equals override, so contains tests identity: a listener removed and added
        // again gets a new Entry and misses deliveries posted for the old one.
        List<Entry> list = listeners.get(entry.event);
        if (list != null && list.contains(entry)) {
            entry.listener.onEvent(payload);
        }
    }
}
