/*
 * Keeps geofences as JSON rows in a private SQLite table keyed by identifier, and drives the
 * platform's geofence monitoring from them. Public calls queue onto the single-thread executor, so
 * reads, writes and registrations run in the order they were submitted, and results are then
 * posted to the UI handler. register turns a batch into one GeofencingRequest and emits a
 * geofences-change event. remove and stop unregister fences and emit the opposite event. fire
 * applies a transition to the stored entry state and, when the fence asks for it, emits a geofence
 * event and persists the triggering location.
 */
package com.dorbefen.locationmanager.geofence;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofenceExistsCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofenceCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofencesCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.data.DataStore;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.GeofencesChangeEvent;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.location.LocationThreadFactory;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.FgsLaunchGate;
import com.dorbefen.locationmanager.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores geofences in SQLite (kept across restarts, with entry state and hits) and, while monitoring,
 * registers each circle (and each polygon's bounding circle) with the device's geofencing under one
 * PendingIntent to the FGS launch gate. Work runs on the geofence thread; callbacks on the UI thread.
 */
public class TSGeofenceManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built manager.
     */
    private static volatile TSGeofenceManager instance;
    /**
     * The application context, so the singleton never pins an Activity.
     */
    public final Context context;
    /** The geofence thread: storage work, transitions and polygon checks run here in order. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new LocationThreadFactory(2));
    /** Polygons whose bounding circle holds the device; their fixes are checked against the polygon. */
    public final Set<String> followedPolygons = ConcurrentHashMap.newKeySet();
    private final SQLiteDatabase db;

    public TSGeofenceManager(Context context) {
        this.context = context.getApplicationContext();
        // Creates the database file in the app's private database directory when it is missing,
        // and otherwise reopens it with its stored rows.
        db = this.context.openOrCreateDatabase("tsgeofences.db", Context.MODE_PRIVATE, null);
        // The identifier as primary key is what lets save's CONFLICT_REPLACE overwrite a fence by
        // identifier. The whole fence lives in one JSON text column and is read back through
        // TSGeofence.fromJson.
        db.execSQL("CREATE TABLE IF NOT EXISTS geofences (identifier TEXT PRIMARY KEY, json TEXT NOT NULL)");
    }

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static TSGeofenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TSGeofenceManager.class) {
                if (instance == null) instance = new TSGeofenceManager(context);
            }
        }
        return instance;
    }

    /**
     * A daemon thread does not keep the process alive at shutdown.
     */
    public static Thread newGeofenceThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TSGeofenceManager");
        thread.setDaemon(true);
        return thread;
    }

    /** Stores (replacing by identifier) and, while the SDK is enabled, monitors at once. */
    public void add(List<TSGeofence> geofences, TSCallback callback) {
        // All fences are saved before any registration, so a registration that throws still leaves
        // them stored. A RuntimeException, such as a SecurityException, reaches the callback as
        // onFailure.
        executor.execute(() -> {
            try {
                for (TSGeofence g : geofences) save(g);
                // While disabled, fences are only stored; start later registers everything in the
                // table.
                if (TSConfig.getInstance(context).getEnabled()) register(geofences);
                ui(callback::onSuccess);
            } catch (RuntimeException e) {
                ui(() -> callback.onFailure(e.getMessage()));
            }
        });
    }

    public void exists(String identifier, TSGeofenceExistsCallback callback) {
        executor.execute(() -> {
            // Runs on the executor, so it sees the result of any add or remove queued before it.
            boolean exists = find(identifier) != null;
            ui(() -> callback.onResult(exists));
        });
    }

    public void get(String identifier, TSGetGeofenceCallback callback) {
        executor.execute(() -> {
            TSGeofence g = find(identifier);
            ui(() -> {
                if (g != null) callback.onSuccess(g);
                else callback.onFailure("Geofence not found: " + identifier);
            });
        });
    }

    public void getAll(TSGetGeofencesCallback callback) {
        executor.execute(() -> {
            // Rows come back in rowid order. A replaced row is deleted and reinserted with a new
            // rowid, so adding A and B and then re-adding A yields B, A.
            List<TSGeofence> all = query(null);
            ui(() -> callback.onSuccess(all));
        });
    }

    /** Removes the named geofences, or all when {@code identifiers} is null. */
    public void remove(List<String> identifiers, TSCallback callback) {
        executor.execute(() -> {
            // Null takes a snapshot of every stored identifier before any row is deleted.
            List<String> ids = identifiers != null ? identifiers : identifiers(query(null));
            // An identifier with no row deletes nothing and is not an error.
            for (String id : ids) db.delete("geofences", "identifier = ?", new String[] {id});
            // The change event lists the requested identifiers whether or not a row existed for
            // them.
            if (TSConfig.getInstance(context).getEnabled() && !ids.isEmpty()) {
                LocationServices.getGeofencingClient(context).removeGeofences(ids);
                PolygonGeofencingProcessor.follow(context, ids, false);
                changed(Collections.emptyList(), ids);
            }
            // Succeeds even when no identifier matched.
            ui(callback::onSuccess);
        });
    }

    /** Starts monitoring every stored geofence. */
    public void start() {
        executor.execute(() -> {
            try {
                // Only a SecurityException is caught and logged here.
                register(query(null));
            } catch (SecurityException e) {
                TSLog.logger.error(TSLog.error("Geofence monitoring refused: " + e.getMessage()));
            }
        });
    }

    /** Stops monitoring every geofence. */
    public void stop() {
        executor.execute(() -> {
            // Removing by PendingIntent drops every fence registered with it. launchIntent
            // rebuilds an equal intent (same component, data and request code 0), so this matches
            // the one register used.
            LocationServices.getGeofencingClient(context).removeGeofences(launchIntent(context, "geofencing"));
            // A fixed snapshot of the followed polygons is handed over.
            PolygonGeofencingProcessor.follow(context, new ArrayList<>(followedPolygons), false);
            List<String> ids = identifiers(query(null));
            // Stored rows are kept; every stored identifier is reported as off.
            if (!ids.isEmpty()) changed(Collections.emptyList(), ids);
        });
    }

    /** The stored geofence {@code identifier}, or null. */
    public TSGeofence find(String identifier) {
        // The lookup is by primary key, so at most one row matches.
        List<TSGeofence> found = query(identifier);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Applies a transition (Geofence.GEOFENCE_TRANSITION_*) to stored fence {@code identifier}: ENTER
     * only from outside, EXIT and DWELL only from inside. Updates entry state and hits and, when the
     * fence asks for it, fires "geofence" and records the triggering location. Returns the updated
     * fence, or null when nothing applied.
     */
    public TSGeofence fire(String identifier, int transition, Location location) {
        TSGeofence fence = find(identifier);
        if (fence == null) return null;
        boolean inside = fence.getEntryState() == TSGeofence.EntryState.INSIDE.value();
        // Drops a repeated transition. For a fence stored OUTSIDE, ENTER proceeds and flips it to
        // INSIDE; a second ENTER then finds inside true and returns null, and so does an EXIT or
        // DWELL on an OUTSIDE fence.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER ? inside : !inside) return null;
        String action;
        boolean notify;
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            action = "ENTER";
            notify = fence.getNotifyOnEntry();
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            action = "EXIT";
            notify = fence.getNotifyOnExit();
        } else {
            action = "DWELL";
            notify = fence.getNotifyOnDwell();
        }
        // DWELL keeps the entry state. ENTER and EXIT flip it and stamp the time in seconds as a
        // double, for example 1500 ms gives 1.5.
        if (transition != Geofence.GEOFENCE_TRANSITION_DWELL) {
            fence.setEntryState((inside ? TSGeofence.EntryState.OUTSIDE : TSGeofence.EntryState.INSIDE).value(),
                    System.currentTimeMillis() / 1000.0);
        }
        // Hits count every applied transition, notified or not, and are saved before any event
        // fires.
        fence.incrementHits();
        save(fence);
        TSLog.logger.info(TSLog.info("Geofence " + action + ": " + identifier));
        if (!notify) return fence;
        try {
            // The location is read only on this notifying path.
            TSLocation tsLocation = new TSLocation(context, TSLocation.TYPE_GEOFENCE, location);
            tsLocation.setGeofence(new JSONObject().put("identifier", identifier).put("action", action)
                    .put("timestamp", TSLocation.iso8601(location.getTime())).putOpt("extras", fence.getExtras()));
            EventManager.getInstance(context).emit(BackgroundGeolocation.EVENT_GEOFENCE,
                    new GeofenceEvent(fence, action, LocationEvent.buildWithTSLocation(tsLocation)));
            DataStore.getInstance(context).tryPersist(tsLocation, false);
        } catch (JSONException e) {
            // Rethrown unchecked; the fence has already been saved by this point.
            throw new IllegalStateException(e);
        }
        return fence;
    }

    /** A broadcast to the FGS launch gate that starts the service named by {@code path}. */
    static PendingIntent launchIntent(Context context, String path) {
        Intent intent = new Intent(context, FgsLaunchGate.class)
                .setData(Uri.parse("tslocationmanager://service/" + path));
        // Every call carries the same data and request code, so FLAG_UPDATE_CURRENT yields the
        // same PendingIntent each time.
        return PendingIntent.getBroadcast(context, 0, intent,
                Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void register(List<TSGeofence> geofences) {
        // GeofencingRequest.Builder.build throws on an empty request, so an empty batch returns
        // early and emits no change event.
        if (geofences.isEmpty()) return;
        boolean anyInside = false;
        GeofencingRequest.Builder request = new GeofencingRequest.Builder();
        for (TSGeofence g : geofences) {
            // A single inside fence is enough to add the initial EXIT trigger for the whole
            // request.
            anyInside |= g.getEntryState() == TSGeofence.EntryState.INSIDE.value();
            // A polygon's dwell is judged against the polygon itself (PolygonGeofencingProcessor).
            int types = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
                    | (g.getNotifyOnDwell() && !g.isPolygon() ? Geofence.GEOFENCE_TRANSITION_DWELL : 0);
            request.addGeofence(new Geofence.Builder().setRequestId(g.getIdentifier())
                    .setCircularRegion(g.getLatitude(), g.getLongitude(), g.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(types)
                    .setLoiteringDelay(g.getLoiteringDelay()).build());
        }
        // A fence stored as inside hears an initial EXIT if the device left it meanwhile.
        request.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER
                | (anyInside ? GeofencingRequest.INITIAL_TRIGGER_EXIT : 0));
        // Every fence goes under the same PendingIntent, which is what lets stop remove them all
        // at once.
        LocationServices.getGeofencingClient(context).addGeofences(request.build(), launchIntent(context, "geofencing"));
        changed(geofences, Collections.emptyList());
    }

    /**
     * Fences switched on are passed whole; fences switched off are passed by identifier only.
     */
    private void changed(List<TSGeofence> on, List<String> off) {
        EventManager.getInstance(context).emit(BackgroundGeolocation.EVENT_GEOFENCESCHANGE, new GeofencesChangeEvent(on, off));
    }

    private void save(TSGeofence geofence) {
        ContentValues values = new ContentValues();
        values.put("identifier", geofence.getIdentifier());
        values.put("json", geofence.toJson().toString());
        // Replaces any row with the same identifier rather than failing.
        db.insertWithOnConflict("geofences", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored geofence {@code identifier}, or all of them when null. */
    private List<TSGeofence> query(String identifier) {
        List<TSGeofence> out = new ArrayList<>();
        // ORDER BY rowid gives insertion order, with replaced rows moved to the end.
        try (Cursor c = identifier == null
                ? db.rawQuery("SELECT json FROM geofences ORDER BY rowid", null)
                : db.rawQuery("SELECT json FROM geofences WHERE identifier = ?", new String[] {identifier})) {
            while (c.moveToNext()) out.add(TSGeofence.fromJson(new JSONObject(c.getString(0))));
        } catch (JSONException | TSGeofence.Exception e) {
            // One unreadable row fails the whole query with an unchecked exception. In add, that
            // exception reaches onFailure.
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static List<String> identifiers(List<TSGeofence> geofences) {
        List<String> ids = new ArrayList<>();
        // Keeps the input order.
        for (TSGeofence g : geofences) ids.add(g.getIdentifier());
        return ids;
    }

    private static void ui(Runnable runnable) {
        // Every callback is delivered through the UI handler, never on the geofence thread.
        BackgroundGeolocation.getUiHandler().post(runnable);
    }

    /**
     * Arms without an initial EXIT trigger.
     */
    public void reRegisterStationaryRegion() { reRegisterStationaryRegion(false); }
    /** Re-arms the stationary geofence at its anchor (the SLC provider's stationary monitor). */
    public void reRegisterStationaryRegion(boolean initialTriggerExit) {
        StationaryGeofenceMonitor monitor = SlcLocationProvider.getInstance(context).stationaryMonitor;
        Location anchor = monitor.getCenter();
        // With no anchor there is nothing to arm.
        if (anchor == null) return;
        int radius = TSConfig.getInstance(context).geo().stationaryRadius;
        // A stationaryRadius of 0 or less falls back to the default, while 150 arms at 150.
        monitor.arm(anchor, radius > 0 ? radius : StationaryGeofenceMonitor.DEFAULT_RADIUS_METERS, initialTriggerExit);
    }

    public boolean isMonitoringStationaryRegion() {
        // Monitoring is taken to mean that the stationary monitor has a center.
        return getStationaryLocation() != null;
    }

    public Location getStationaryLocation() {
        return SlcLocationProvider.getInstance(context).stationaryMonitor.getCenter();
    }
}
