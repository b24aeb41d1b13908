// Stand-in for Play services' GeofencingClient (a device service): follows fixes through android.location.LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fences live in one process-wide registry keyed by request id (a new id replaces the old fence).
 * While any fence is registered, one LocationListener on the gps and network providers (main
 * looper) evaluates each fix. A transition the fence asks for sends its PendingIntent with the
 * extras {@link GeofencingEvent#fromIntent} reads; fences of one PendingIntent making the same
 * transition on one fix share an intent. DWELL fires once per entry after the loitering delay
 * (a main-looper timer). A new Application (a new process under Robolectric) starts an empty
 * registry.
 */
public class GeofencingClient {
    private static final Object LOCK = new Object();
    private static final Map<String, Fence> FENCES = new LinkedHashMap<>();
    private static final LocationListener LISTENER = GeofencingClient::onFix;
    private static Context app;
    private static LocationManager listeningOn;
    private static Location lastFix;

    private final Context context;

    public GeofencingClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            if (app != this.context) { clear(); app = this.context; }
        }
    }

    /**
     * Registers the request's fences for {@code pendingIntent} and evaluates them against the newest
     * fix: the initial trigger fires ENTER (inside) or EXIT (outside) when both the trigger and the
     * fence's transition types ask for it; otherwise the first evaluation only records the state.
     * Throws LocationManager's SecurityException without location permission.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<Fence> added = new ArrayList<>();
        Location fix;
        synchronized (LOCK) {
            listen(lm);
            // Any number of fences is accepted, unlike the library, which fails with
            // GEOFENCE_TOO_MANY_GEOFENCES beyond 100 geofences per app.
            for (Geofence g : request.getGeofences()) {
                Fence f = new Fence(g, pendingIntent, request.getInitialTrigger());
                Fence old = FENCES.put(g.getRequestId(), f);
                if (old != null) old.stopDwell();
                added.add(f);
            }
            fix = lastFix;
        }
        Location known = FusedLocationProviderClient.newestLastKnown(lm);
        if (known != null && (fix == null || known.getTime() > fix.getTime())) fix = known;
        if (fix != null) evaluate(added, fix);
        return done();
    }

    /** Removes every fence registered with {@code pendingIntent}. */
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (LOCK) {
            for (Iterator<Fence> it = FENCES.values().iterator(); it.hasNext(); ) {
                Fence f = it.next();
                if (f.pendingIntent.equals(pendingIntent)) { f.stopDwell(); it.remove(); }
            }
            if (FENCES.isEmpty()) unlisten();
        }
        return done();
    }

    /** Removes the fences with these request ids. */
    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (LOCK) {
            for (String id : requestIds) {
                Fence f = FENCES.remove(id);
                if (f != null) f.stopDwell();
            }
            if (FENCES.isEmpty()) unlisten();
        }
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    private static void clear() {
        for (Fence f : FENCES.values()) f.stopDwell();
        FENCES.clear();
        unlisten();
        lastFix = null;
    }

    private static void listen(LocationManager lm) {
        if (listeningOn == lm) return;
        for (String p : FusedLocationProviderClient.providers(lm, LocationRequest.PRIORITY_HIGH_ACCURACY)) {
            lm.requestLocationUpdates(p, 0L, 0f, LISTENER, Looper.getMainLooper());
        }
        if (listeningOn != null) listeningOn.removeUpdates(LISTENER);
        listeningOn = lm;
    }

    private static void unlisten() {
        if (listeningOn != null) listeningOn.removeUpdates(LISTENER);
        listeningOn = null;
    }

    private static void onFix(Location fix) {
        List<Fence> all;
        synchronized (LOCK) { all = new ArrayList<>(FENCES.values()); }
        evaluate(all, fix);
    }

    private static void evaluate(List<Fence> fences, Location fix) {
        Map<PendingIntent, Map<Integer, ArrayList<String>>> out = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        float[] distance = new float[1];
        synchronized (LOCK) {
            lastFix = fix;
            for (Fence f : fences) {
                String id = f.geofence.getRequestId();
                if (FENCES.get(id) != f) continue;
                // Expiry is checked only when a fix is evaluated, so an expired fence stays
                // registered, and keeps the listener on, until the next fix; the library drops it
                // once its duration runs out.
                if (f.expiresAt >= 0 && now >= f.expiresAt) { f.stopDwell(); FENCES.remove(id); continue; }
                Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                        f.geofence.getLatitude(), f.geofence.getLongitude(), distance);
                boolean in = distance[0] <= f.geofence.getRadius();
                if (f.inside == null) {
                    f.inside = in;
                    int trigger = f.initialTrigger;
                    if (in && f.wants(trigger, Geofence.GEOFENCE_TRANSITION_ENTER)) add(out, f, Geofence.GEOFENCE_TRANSITION_ENTER);
                    if (!in && f.wants(trigger, Geofence.GEOFENCE_TRANSITION_EXIT)) add(out, f, Geofence.GEOFENCE_TRANSITION_EXIT);
                    if (in && (trigger & (GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL)) != 0) f.startDwell();
                } else if (in && !f.inside) {
                    f.inside = true;
                    if (f.wants(-1, Geofence.GEOFENCE_TRANSITION_ENTER)) add(out, f, Geofence.GEOFENCE_TRANSITION_ENTER);
                    f.startDwell();
                } else if (!in && f.inside) {
                    f.inside = false;
                    f.stopDwell();
                    if (f.wants(-1, Geofence.GEOFENCE_TRANSITION_EXIT)) add(out, f, Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
            if (FENCES.isEmpty()) unlisten();
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> e : out.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> t : e.getValue().entrySet()) {
                send(e.getKey(), t.getKey(), t.getValue(), fix);
            }
        }
    }

    private static void add(Map<PendingIntent, Map<Integer, ArrayList<String>>> out, Fence f, int transition) {
        out.computeIfAbsent(f.pendingIntent, k -> new LinkedHashMap<>())
                .computeIfAbsent(transition, k -> new ArrayList<>()).add(f.geofence.getRequestId());
    }

    private static void send(PendingIntent pendingIntent, int transition, ArrayList<String> ids, Location fix) {
        Context context;
        synchronized (LOCK) { context = app; }
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids)
                .putExtra(GeofencingEvent.EXTRA_LOCATION, fix);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            synchronized (LOCK) { FENCES.values().removeIf(f -> f.pendingIntent.equals(pendingIntent)); }
        }
    }

    /** A registered fence and its state; guarded by LOCK. */
    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;
        Handler handler;
        Runnable dwell;

        Fence(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            long duration = geofence.getExpirationDuration();
            this.expiresAt = duration < 0 ? -1L : SystemClock.elapsedRealtime() + duration;
        }

        /** The fence asks for {@code transition} and {@code trigger} (an initial-trigger mask, or -1) allows it. */
        boolean wants(int trigger, int transition) {
            return (geofence.getTransitionTypes() & transition) != 0 && (trigger & transition) != 0;
        }

        void startDwell() {
            if ((geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_DWELL) == 0) return;
            stopDwell();
            Runnable run = new Runnable() {
                @Override public void run() {
                    Location fix;
                    synchronized (LOCK) {
                        if (dwell != this || FENCES.get(geofence.getRequestId()) != Fence.this) return;
                        dwell = null;
                        fix = lastFix;
                    }
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(geofence.getRequestId());
                    send(pendingIntent, Geofence.GEOFENCE_TRANSITION_DWELL, ids, fix);
                }
            };
            dwell = run;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(run, geofence.getLoiteringDelay());
        }

        void stopDwell() {
            if (dwell != null) handler.removeCallbacks(dwell);
            dwell = null;
        }
    }
}
