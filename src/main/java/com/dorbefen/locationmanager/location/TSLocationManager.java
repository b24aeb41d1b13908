/*
 * Serves last-known, one-off current and repeating watched position requests. getCurrentPosition
 * either reuses a recent last-known fix or registers a SingleLocationRequest, arms a UI-handler
 * timeout and enqueues LocationRequestJob. Fixes then reach the request through
 * LocationRequestProcessor.deliver or, from the event bus, through offer, until the request calls
 * finish. watchPosition instead loops on the UI handler, fetching one fresh fix per interval while
 * the request stays in watches. Every answer is built by record and handed to its callback on the
 * UI thread.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.work.WorkManager;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.data.DataStore;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.TSEventBus;
import com.dorbefen.locationmanager.workers.LocationRequestJob;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;


/** Position requests: last, current and watched positions. */
public class TSLocationManager {

    /** Receives a device fix or the reason there is none. */
    public interface LocationCallback {
        void onLocation(Location location);
        void onFailure(String error);
    }

    /** Error code of a position request that got no fix in time. */
    public static final int LOCATION_ERROR_TIMEOUT = 408;
    /** Action of a current-position request. */
    public static final int ACTION_CURRENT_POSITION = 2;

    private static volatile TSLocationManager instance;
    public final Context context;
    /**
     * Ids start at 1 and are not reused within the process. They key both the requests map and the
     * collector's unique work name.
     */
    private final AtomicInteger nextRequestId = new AtomicInteger();
    /**
     * Holds only unfinished requests. finish removes an entry, after which deliver answers
     * NO_REQUEST for it.
     */
    private final Map<Integer, SingleLocationRequest> requests = new ConcurrentHashMap<>();
    private final Set<TSWatchPositionRequest> watches = ConcurrentHashMap.newKeySet();
    /**
     * stopWatchPosition replaces this source, so cancelling the old one stops only the fetches
     * issued before the stop.
     */
    private volatile CancellationTokenSource watchCancel = new CancellationTokenSource();

    public TSLocationManager(Context context) {
        this.context = context.getApplicationContext();
        // Tracking fixes and single-location results on the event bus are fed to every request in
        // progress as samples.
        TSEventBus.get().on("locationUpdate", new TSLocationManagerListener(this, 0));
        TSEventBus.get().on("singleLocation", new TSLocationManagerListener(this, 1));
    }

    public static TSLocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TSLocationManager.class) {
                if (instance == null) instance = new TSLocationManager(context);
            }
        }
        return instance;
    }

    /** Gives {@code location} an extras Bundle, so later steps can attach to it. Accepts null. */
    public static void materializeExtras(Location location) {
        if (location != null && location.getExtras() == null) {
            location.setExtras(new Bundle());
        }
    }

    public static Thread newPrimaryThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TSLocationManager");
        // Daemon threads do not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    }

    public static Thread newSecondaryThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TSLocationManager-2");
        thread.setDaemon(true);
        return thread;
    }

    /** The newest last-known device fix; null reaches {@code callback} as a failure. */
    public void getLastLocation(LocationCallback callback) {
        TSLocationManagerCallbackListener listener = new TSLocationManagerCallbackListener(this, callback);
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnSuccessListener(listener).addOnFailureListener(listener);
    }

    /** Answers with a last-known fix within maximumAge, else samples fresh fixes (see {@link SingleLocationRequest}). */
    public void getCurrentPosition(TSCurrentPositionRequest request) {
        // A maximumAge of 0 or less skips the last-known fix and always samples.
        if (request.maximumAge <= 0) {
            startSampling(request);
            return;
        }
        getLastLocation(new LocationCallback() {
            @Override public void onLocation(Location location) {
                // Age is wall-clock time against the fix's time. With maximumAge 60000, a fix 45 s
                // old is answered at once as a current location, while one 90 s old starts
                // sampling.
                if (System.currentTimeMillis() - location.getTime() <= request.maximumAge) {
                    respond(request.callback, TSLocation.TYPE_CURRENT, location, request.persist, request.extras);
                } else {
                    startSampling(request);
                }
            }

            // When there is no last-known fix, or the lookup fails, sampling starts as well.
            @Override public void onFailure(String error) { startSampling(request); }
        });
    }

    /** Registers the request, arms its timeout and starts the collector (LocationRequestJob). */
    private void startSampling(TSCurrentPositionRequest request) {
        SingleLocationRequest single = new SingleLocationRequest(this, nextRequestId.incrementAndGet(),
                ACTION_CURRENT_POSITION, request);
        // The request is registered before the job is enqueued, so the first fix the job delivers
        // finds it.
        requests.put(single.id, single);
        // The request object is the message token, which lets finish drop this timeout with
        // removeCallbacksAndMessages. A timeout of 30 fires 30000 ms of uptime later.
        BackgroundGeolocation.getUiHandler().postAtTime(() -> {
            // On timeout the collector job is cancelled before finishing, so it stops delivering
            // fixes.
            WorkManager.getInstance(context).cancelUniqueWork(LocationRequestJob.uniqueName(single.id));
            single.finishWithBestCollected();
        }, single, SystemClock.uptimeMillis() + request.timeout * 1000L);
        LocationRequestJob.enqueue(context, single.id);
    }

    /** Ends {@code request}: its best sample as the current position, or a timeout error when it has none. */
    void finish(SingleLocationRequest request, Location best) {
        // Removing first means fixes arriving after this point reach no request.
        requests.remove(request.id);
        Handler ui = BackgroundGeolocation.getUiHandler();
        ui.removeCallbacksAndMessages(request);
        TSCurrentPositionRequest r = request.request;
        if (best == null) {
            // A request that got no sample at all ends with error 408, posted to the UI thread
            // like a success.
            ui.post(() -> r.callback.onError(LOCATION_ERROR_TIMEOUT));
        } else {
            respond(r.callback, TSLocation.TYPE_CURRENT, best, r.persist, r.extras);
        }
    }

    /** Fires a sample that did not end its request as a "location" event of a sample location. */
    void fireSample(SingleLocationRequest request, Location location) {
        // Samples go out as events only and are not persisted, whatever the request's persist
        // setting.
        LocationEvent event = record(TSLocation.TYPE_SAMPLE, location, false, request.request.extras);
        if (event != null) EventManager.getInstance(context).emit(BackgroundGeolocation.EVENT_LOCATION, event);
    }

    /** Delivers a fix every {@code interval} ms (each waited for up to {@code timeout} s) until {@link #stopWatchPosition}. */
    public void watchPosition(TSWatchPositionRequest request) {
        watches.add(request);
        // The first fetch runs on the UI handler; each later fetch is posted from the previous
        // result.
        BackgroundGeolocation.getUiHandler().post(() -> watchNext(request));
    }

    private void watchNext(TSWatchPositionRequest request) {
        if (!watches.contains(request)) return;
        CurrentLocationRequest fetch = new CurrentLocationRequest.Builder()
                .setPriority(LocationRequestProcessor.resolvePriority(context))
                .setMaxUpdateAgeMillis(0L)
                .setDurationMillis(request.timeout * 1000L)
                .build();
        LocationServices.getFusedLocationProviderClient(context).getCurrentLocation(fetch, watchCancel.getToken())
                .addOnSuccessListener(location -> {
                    // Checked again on arrival, because stopWatchPosition may have run while the
                    // fetch was pending. In that case there is no callback and no next round.
                    if (!watches.contains(request)) return;
                    if (location == null) {
                        request.callback.onError(LOCATION_ERROR_TIMEOUT);
                    } else {
                        respond(request.callback, TSLocation.TYPE_WATCH, location, request.persist, request.extras);
                    }
                    // The interval counts from this result, so rounds are the interval plus the
                    // fetch time apart.
                    BackgroundGeolocation.getUiHandler().postDelayed(() -> watchNext(request), request.interval);
                });
    }

    /** Stops every watch. */
    public void stopWatchPosition() {
        // Clearing first makes every pending or scheduled round stop at its membership check.
        watches.clear();
        CancellationTokenSource cancel = watchCancel;
        // The new source is made before cancelling, so a round started after the stop gets a live
        // token.
        watchCancel = new CancellationTokenSource();
        cancel.cancel();
    }

    /** The current-position request {@code requestId} in progress, or null (finished requests are dropped). */
    public SingleLocationRequest getRequest(int requestId) {
        return requests.get(requestId);
    }

    public void onLocationSuccess(LocationCallback callback, Location location) {
        // Play services' last-location task can succeed with null when no fix is cached; that case
        // is turned into a failure.
        if (location == null) {
            callback.onFailure("no location");
        } else {
            callback.onLocation(location);
        }
    }

    public void onLocationFailure(LocationCallback callback, Exception e) {
        callback.onFailure(e.getMessage());
    }

    /** A tracking fix ("locationUpdate"): a sample for the requests in progress. */
    public void handleEvent(Object event) {
        offer(((LocationUpdate) event).location);
    }

    /** A single-location result ("singleLocation"): a sample for the requests in progress. */
    public void handleAlternateEvent(Object event) {
        offer(((SingleLocationResult) event).location);
    }

    private void offer(Location location) {
        // A null fix is ignored.
        if (location == null) return;
        // Iterating the concurrent map tolerates finish removing entries meanwhile. Every request
        // in progress gets the same fix, and the outcomes are not used.
        for (SingleLocationRequest request : requests.values()) {
            LocationRequestProcessor.deliver(context, request.action, request.id, location);
        }
    }

    /** Hands the recorded form of {@code location} to {@code callback} on the UI thread. */
    private void respond(TSLocationCallback callback, int type, Location location, boolean persist, JSONObject extras) {
        LocationEvent event = record(type, location, persist, extras);
        // When record returns null, the callback is not called.
        if (event != null) BackgroundGeolocation.getUiHandler().post(() -> callback.onLocation(event));
    }

    /** {@code location} recorded as a TSLocation of {@code type} with {@code extras}, persisted if asked; null if it can't be built. */
    private LocationEvent record(int type, Location location, boolean persist, JSONObject extras) {
        TSLocation tsLocation = new TSLocation(context, type, location);
        // Request extras, when given, replace any extras parsed from the fix's Bundle.
        if (extras != null) tsLocation.setExtras(extras);
        // tryPersist runs before the event is built, so it runs even when building the event fails
        // below.
        if (persist) DataStore.getInstance(context).tryPersist(tsLocation, true);
        try {
            return LocationEvent.buildWithTSLocation(tsLocation);
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error("Location event failed: " + e.getMessage()));
            return null;
        }
    }
}
