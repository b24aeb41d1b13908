/*
 * Process-wide entry point for saving locations, which always hands the work to the shared
 * BackgroundGeolocation thread pool. Each call wraps one location or a list in a PersistTask. When
 * the task runs it either posts one PersistEvent per location, if EventBus has a subscriber for
 * that event and the key store target is writable, or writes the locations to LocationStore. After
 * writing it may trigger an HttpService flush, based on the HTTP settings in TSConfig.
 */
package com.dorbefen.locationmanager.data;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;

import com.dorbefen.locationmanager.common.LocationStore;
import com.dorbefen.locationmanager.common.PublicKeyStore;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.HttpState;
import com.dorbefen.locationmanager.event.PersistEvent;
import com.dorbefen.locationmanager.http.HttpService;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public final class DataStore {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    public static volatile DataStore instance;
    public final Context context;
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public DataStore(Context context) {
        // Keeps the application context. Because getInstance creates the instance only once, the
        // context passed by the first caller is the one used for good.
        this.context = context.getApplicationContext();
    }

    public static DataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DataStore.class) {
                if (instance == null) {
                    instance = new DataStore(context);
                }
            }
        }
        return instance;
    }

    public final void persistLocation(TSLocation location) {
        BackgroundGeolocation.getThreadPool().execute(new PersistTask(context, location));
    }

    /**
     * Only locations that pass config.shouldPersist are kept, and they are submitted as one task.
     * If none pass, nothing is scheduled. A list task never forces a sync.
     */
    public void persistFiltered(List<TSLocation> locations) {
        TSConfig config = TSConfig.getInstance(context);

        ArrayList<TSLocation> list = new ArrayList<>();
        for (TSLocation location : locations) {
            if (config.shouldPersist(location)) {
                list.add(location);
            }
        }
        if (!list.isEmpty()) {
            persistList(list);
        }
    }

    /**
     * onDemand skips the shouldPersist filter entirely.
     */
    public void tryPersist(TSLocation location, boolean onDemand) {
        TSConfig config = TSConfig.getInstance(context);

        if (onDemand || config.shouldPersist(location)) {
            persistLocation(location);
        }
    }

    public final void persistList(List<TSLocation> locations) {
        BackgroundGeolocation.getThreadPool().execute(new PersistTask(context, locations));
    }

    public static class PersistTask implements Runnable {
        /**
         * Weak so a queued task does not keep the context alive; run aborts with an error log if
         * it has been cleared.
         */
        public final WeakReference<Context> contextRef;
        public TSLocation location;
        public List<TSLocation> locations;
        public boolean forceSync = false;

        public PersistTask(Context context, TSLocation location) {
            contextRef = new WeakReference<>(context);
            // A motionchange location forces an immediate sync
            forceSync = (location.getLocationType() == TSLocation.TYPE_MOTIONCHANGE);
            this.location = location;
        }

        /**
         * forceSync stays false here, even if the list contains motionchange locations.
         */
        public PersistTask(Context context, List<TSLocation> locations) {
            contextRef = new WeakReference<>(context);
            this.locations = locations;
        }

        @Override public void run() {
            if (contextRef.get() == null) {
                TSLog.logger.error(TSLog.warn("Null Context in PersistTask"));
                return;
            }

            // A subscriber takes over persistence completely: this branch neither stores locally
            // nor syncs.
            if (EventBus.getDefault().hasSubscriberForEvent(PersistEvent.class)) {
                PublicKeyStore keyStore = PublicKeyStore.getInstance();
                final String url = PublicKeyStore.target;
                // When the target is not writable the whole task, single location or list, is
                // dropped with only a warning.
                if (!keyStore.isWritable(url)) {
                    TSLog.logger.warn(TSLog.warn(
                        "Failed to persist location to " + url
                    ));
                    return;
                }
                publishEvents();
            } else {
                storeAndSync();
            }
        }

        /**
         * Every event shares the same params object taken from the HTTP config.
         */
        public final void publishEvents() {
            TSConfig config = TSConfig.getInstance(contextRef.get());
            JSONObject params = config.http().params;
            if (location != null) {
                EventBus.getDefault().post(new PersistEvent(contextRef.get(), location, params));
            } else if (locations != null) {
                for (TSLocation location : locations) {
                    EventBus.getDefault().post(new PersistEvent(contextRef.get(), location, params));
                }
            }
        }

        public final void storeAndSync() {
            TSConfig config = TSConfig.getInstance(contextRef.get());
            HttpState httpState = config.http();
            LocationStore store = LocationStore.getInstance(contextRef.get());
            if (location != null) {
                store.persist(location);
            } else if (locations != null){
                for (TSLocation location : locations) {
                    store.persist(location);
                }
            }

            // Syncing needs autoSync on and a non-empty url. A threshold of 0 or less flushes
            // after every persist. With a threshold of 5, a store count of 4 waits and a count of
            // 5 flushes. A forced task flushes regardless and passes forceSync on to flush.
            if (httpState.autoSync && !httpState.url.isEmpty()) {
                int autoSyncThreshold = httpState.autoSyncThreshold;
                if (autoSyncThreshold <= 0 || forceSync || (store.count() >= autoSyncThreshold)) {
                    HttpService.getInstance(contextRef.get()).flush(forceSync);
                }
            }
        }
    }
}
