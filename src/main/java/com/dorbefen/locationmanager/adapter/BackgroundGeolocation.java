/*
 * Process-wide singleton that the public API calls into. Construction wires logging, lifecycle,
 * config and the odometer, and listens for config commits so setting changes reach the filters,
 * the SLC provider and the heartbeat. ready runs its start-up steps once and resumes tracking from
 * the stored enabled flag. start, startGeofences and stop flip that flag and start or stop the
 * providers, motion updates, geofences and foreground service. Events flow through EventManager by
 * name, and store work runs on the thread pool before results are posted to the UI handler.
 */
package com.dorbefen.locationmanager.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.tasks.DispatchRunnable;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofenceExistsCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofenceCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofencesCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetLocationsCallback;
import com.dorbefen.locationmanager.adapter.callback.TSInsertLocationCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.adapter.callback.TSNotificationActionCallback;
import com.dorbefen.locationmanager.adapter.callback.TSPowerSaveChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.common.ActivityRecognitionClients;
import com.dorbefen.locationmanager.common.BootDetector;
import com.dorbefen.locationmanager.common.ForegroundNotificationFactory;
import com.dorbefen.locationmanager.common.ItemSet;
import com.dorbefen.locationmanager.common.LocationStore;
import com.dorbefen.locationmanager.common.MotionActivityDispatcher;
import com.dorbefen.locationmanager.common.PermissionListener;
import com.dorbefen.locationmanager.common.PermissionManager;
import com.dorbefen.locationmanager.common.RegistrationMigration;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.data.LocationQuery;
import com.dorbefen.locationmanager.event.ActivityChangeEvent;
import com.dorbefen.locationmanager.event.ConnectivityChangeEvent;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.GeofencesChangeEvent;
import com.dorbefen.locationmanager.event.HeartbeatEvent;
import com.dorbefen.locationmanager.event.HttpEvent;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.LocationFilterEvent;
import com.dorbefen.locationmanager.event.LocationProviderChangeEvent;
import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent;
import com.dorbefen.locationmanager.event.ScheduleEvent;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.http.HttpService;
import com.dorbefen.locationmanager.kotlin.EventForwarder;
import com.dorbefen.locationmanager.lifecycle.LifecycleManager;
import com.dorbefen.locationmanager.location.LocationAuthorization;
import com.dorbefen.locationmanager.location.Odometer;
import com.dorbefen.locationmanager.location.PassiveLocationProvider;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.location.TSCurrentPositionRequest;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.location.TSWatchPositionRequest;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSSQLiteAppender;
import com.dorbefen.locationmanager.motion.MotionActivityReceiver;
import com.dorbefen.locationmanager.scheduler.TSScheduleManager;
import com.dorbefen.locationmanager.service.TrackingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's engine: the Kotlin API calls it. Results reach callbacks on the UI thread; work that
 * touches storage or the network runs on the shared thread pool.
 */
public class BackgroundGeolocation {

    /**
     * Channel names in EventManager; motionchange has no channel of its own and travels on
     * "location", where onMotionChange filters it out.
     */
    public static final String EVENT_LOCATION = "location";
    public static final String EVENT_MOTIONCHANGE = "motionchange";
    public static final String EVENT_ACTIVITYCHANGE = "activitychange";
    public static final String EVENT_PROVIDERCHANGE = "providerchange";
    public static final String EVENT_GEOFENCE = "geofence";
    public static final String EVENT_GEOFENCESCHANGE = "geofenceschange";
    public static final String EVENT_HEARTBEAT = "heartbeat";
    public static final String EVENT_HTTP = "http";
    public static final String EVENT_SCHEDULE = "schedule";
    public static final String EVENT_POWERSAVECHANGE = "powersavechange";
    public static final String EVENT_CONNECTIVITYCHANGE = "connectivitychange";
    public static final String EVENT_AUTHORIZATION = "authorization";
    public static final String EVENT_ENABLEDCHANGE = "enabledchange";
    public static final String EVENT_NOTIFICATIONACTION = "notificationaction";
    public static final String EVENT_LOCATIONFILTER = "locationfilter";

    /**
     * volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile BackgroundGeolocation instance;
    /**
     * A cached pool grows on demand, so store tasks can run at the same time and finish in any
     * order; destroyLocations followed by getLocations may still read records.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Created lazily in the synchronized getUiHandler and bound to the main looper.
     */
    private static Handler uiHandler;

    public final Context context;
    /**
     * Set once and never reset here; since the instance lives for the process, ready's start-up
     * steps run once per process.
     */
    private final AtomicBoolean readied = new AtomicBoolean(false);
    /**
     * Read and written only inside the synchronized registerSources.
     */
    private boolean sourcesRegistered;

    public static BackgroundGeolocation getInstance(Context context) {
        if (instance == null) {
            synchronized (BackgroundGeolocation.class) {
                // Keeps the application context, so the singleton holds no activity whichever
                // context the first caller passes.
                if (instance == null) instance = new BackgroundGeolocation(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static synchronized Handler getUiHandler() {
        if (uiHandler == null) uiHandler = new Handler(Looper.getMainLooper());
        return uiHandler;
    }

    private BackgroundGeolocation(Context context) {
        this.context = context;
        // Set first, so the logging done by the managers created below already reaches the SQLite
        // appender.
        TSLog.appender = TSSQLiteAppender.getInstance(context);
        LifecycleManager.getInstance(context);
        TSConfig config = TSConfig.getInstance(context);
        Odometer odometer = Odometer.getInstance(context);
        odometer.configure(config);
        odometer.setMetricsEngine(new LocationMetricsEngine(config.geo().filter));
        // changed holds the committed keys. {"enabled"} is skipped; {"geo.distanceFilter"}
        // applies, as does an empty set.
        config.addListener(changed -> {
            // Commits of the run state alone (enabled, isMoving, ...) change no setting.
            if (changed.isEmpty() || changed.stream().anyMatch(key -> key.contains("."))) applySettings(config);
        });
    }

    /**
     * Brings what runs up to the committed settings: the filters and metrics engines (a commit
     * from defaults replaces geo.filter's state object), the SLC provider's requests and the heartbeat.
     */
    private void applySettings(TSConfig config) {
        Odometer odometer = Odometer.getInstance(context);
        odometer.filter.configure(config);
        odometer.setMetricsEngine(new LocationMetricsEngine(config.geo().filter));
        SlcLocationProvider slc = SlcLocationProvider.getInstance(context);
        // A provider may not have built its filter yet; only existing filters are reconfigured,
        // and each gets its own fresh metrics engine.
        if (slc.locationFilter != null) {
            slc.locationFilter.configure(config);
            slc.metricsEngine = new LocationMetricsEngine(config.geo().filter);
        }
        PassiveLocationProvider passive = PassiveLocationProvider.getInstance(context);
        if (passive.filter != null) {
            passive.filter.configure(config);
            passive.metricsEngine = new LocationMetricsEngine(config.geo().filter);
        }
        slc.configureFromGeoState(config.geo());
        // scheduleHeartbeat rereads the interval, so a changed heartbeatInterval takes effect at
        // once, and 0 cancels the pending beat.
        scheduleHeartbeat();
    }

    private EventManager events() {
        return EventManager.getInstance(context);
    }

    // ── Lifecycle ───────────────────────────────────────────────────────────

    public void setActivity(Activity activity) {
        // Hands the activity to the permission manager for later permission requests.
        PermissionManager.getInstance(context).setActivity(activity);
    }

    /**
     * Runs the start-up steps once per process (registration sweep, reboot detection), registers
     * the system-event sources, and resumes tracking when the stored config says enabled.
     */
    public void ready(TSCallback callback) {
        // compareAndSet lets only the first caller, even among concurrent ones, run the start-up
        // steps; later calls skip to the callback.
        if (readied.compareAndSet(false, true)) {
            RegistrationMigration.runMigration(context);
            BootDetector.detectReboot(context);
            registerSources();
            if (TSConfig.getInstance(context).getEnabled()) resume();
        }
        // Posted rather than called, so onSuccess always runs on the UI thread after ready
        // returns, including on repeated calls.
        getUiHandler().post(callback::onSuccess);
    }

    /** Restarts what the stored config says is running. */
    private void resume() {
        TSLog.logger.info(TSLog.info("Resuming tracking (mode " + TSConfig.getInstance(context).getTrackingMode() + ")"));
        // startTracking reads the stored mode itself, so a process that had only geofences running
        // resumes geofences only.
        startTracking();
    }

    // ── System-event sources ────────────────────────────────────────────────

    /** Turns platform broadcasts into providerchange, powersavechange, connectivitychange and notificationaction events. */
    private final BroadcastReceiver sourceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Each action maps to one event; actions not listed are ignored.
            String action = intent.getAction();
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                events().emit(EVENT_PROVIDERCHANGE, getProviderState());
            } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                events().emit(EVENT_POWERSAVECHANGE, new PowerSaveModeChangeEvent(isPowerSaveMode()));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                // No active network counts as disconnected.
                NetworkInfo info = cm.getActiveNetworkInfo();
                events().emit(EVENT_CONNECTIVITYCHANGE, new ConnectivityChangeEvent(info != null && info.isConnected()));
            } else if (ForegroundNotificationFactory.ACTION_NOTIFICATION_ACTION.equals(action)) {
                // The extra is passed on as is, null included.
                events().emit(EVENT_NOTIFICATIONACTION, intent.getStringExtra(ForegroundNotificationFactory.EXTRA_ACTION));
            }
        }
    };

    private synchronized void registerSources() {
        // Both ready and startTracking call this; the flag keeps the receiver from being
        // registered twice.
        if (sourcesRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ForegroundNotificationFactory.ACTION_NOTIFICATION_ACTION);
        // The flag argument exists from Android 13; RECEIVER_EXPORTED lets broadcasts sent from
        // other processes, such as the system's, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(sourceReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(sourceReceiver, filter);
        }
        sourcesRegistered = true;
    }

    /** The location services' current state. */
    public LocationProviderChangeEvent getProviderState() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Before Android 10 there is no separate background permission, so any location grant
        // counts as always.
        boolean always = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Neither fine nor coarse gives 2; otherwise always gives 3, else 4. For example, fine
        // granted below Android 10 gives 3.
        int status = !(fine || coarse) ? 2 : (always ? 3 : 4);
        // The second argument is 0 when fine is granted, else 1.
        return new LocationProviderChangeEvent(status, fine ? 0 : 1, gps, network, lm.isLocationEnabled());
    }

    /** Enables location tracking once the permissions tracking needs are granted. */
    public void start(TSCallback callback) {
        // Nothing changes until permission is granted; on denial the mode and enabled flag stay as
        // they were.
        LocationAuthorization.withPermission(context, new PermissionListener() {
            @Override public void onGranted() {
                // Mode 1 is stored before startTracking, which reads it to choose what to start.
                TSConfig.getInstance(context).setTrackingMode(1);
                startTracking();
                getUiHandler().post(callback::onSuccess);
            }

            @Override public void onDenied(ItemSet states) {
                TSLog.logger.warn(TSLog.warn("start refused, permission denied: " + states.items));
                getUiHandler().post(() -> callback.onFailure("Permission denied: " + states.items));
            }
        });
    }

    /** Stops tracking, geofences and monitoring. */
    public void stop(TSCallback callback) {
        TSConfig config = TSConfig.getInstance(context);
        // Captured before clearing, so enabledchange false fires only on a real transition; a
        // second stop emits nothing.
        boolean wasEnabled = config.getEnabled();
        config.setEnabled(false);
        SlcLocationProvider.getInstance(context).stop();
        ActivityRecognitionClients.getClient(context).removeActivityUpdates(MotionActivityReceiver.createPendingIntent(context));
        TSGeofenceManager.getInstance(context).stop();
        TrackingService.stop(context);
        // Cancels the pending beat; scheduleHeartbeat also checks enabled, so no new chain starts
        // while disabled.
        getUiHandler().removeCallbacks(heartbeat);
        TSLog.logger.info(TSLog.off("Tracking stopped"));
        if (wasEnabled) events().emit(EVENT_ENABLEDCHANGE, Boolean.FALSE);
        // The callback is posted whether or not tracking was running.
        getUiHandler().post(callback::onSuccess);
    }

    /**
     * Starts what the config's tracking mode runs: the SLC provider (resuming the stored motion
     * state with a motionchange), motion-activity updates and the foreground service in location
     * mode, geofence monitoring in both modes, and the heartbeat.
     */
    private void startTracking() {
        TSConfig config = TSConfig.getInstance(context);
        // As in stop, enabledchange true fires only when the flag actually changes.
        boolean wasEnabled = config.getEnabled();
        config.setEnabled(true);
        // Covers start being called without ready, so broadcast events still arrive.
        registerSources();
        if (config.isLocationTrackingMode()) {
            SlcLocationProvider provider = SlcLocationProvider.getInstance(context);
            // Configured before start, so the first location requests use the current settings.
            provider.configureFromGeoState(config.geo());
            provider.start();
            // Runs after the provider has started, so the resumed motion state can request its
            // motionchange location.
            provider.resumeMotionState(true);
            if (!config.geo().disableMotionActivityUpdates) {
                ActivityRecognitionClients.getClient(context).requestActivityUpdates(
                        MotionActivityDispatcher.UPDATE_INTERVAL_MS, MotionActivityReceiver.createPendingIntent(context));
            }
            TrackingService.start(context);
        }
        TSGeofenceManager.getInstance(context).start();
        // Called after enabled is set, since scheduleHeartbeat posts nothing while disabled.
        scheduleHeartbeat();
        TSLog.logger.info(TSLog.on("Tracking started, mode " + config.getTrackingMode()));
        if (!wasEnabled) events().emit(EVENT_ENABLEDCHANGE, Boolean.TRUE);
    }

    /** Fires a heartbeat with the last known location every app.heartbeatInterval seconds while enabled. */
    private final Runnable heartbeat = new Runnable() {
        @Override public void run() {
            // The last known location is used rather than a new fix; a failure still yields a
            // heartbeat, with no location.
            TSLocationManager.getInstance(context).getLastLocation(new TSLocationManager.LocationCallback() {
                @Override public void onLocation(Location location) {
                    emitHeartbeat(location);
                }

                @Override public void onFailure(String error) {
                    emitHeartbeat(null);
                }
            });
            // Each run posts the next one, so the chain continues while tracking stays enabled and
            // the interval stays positive.
            scheduleHeartbeat();
        }
    };

    private void scheduleHeartbeat() {
        // Removing first keeps repeated calls from stacking two chains.
        getUiHandler().removeCallbacks(heartbeat);
        int interval = TSConfig.getInstance(context).app().heartbeatInterval;
        if (interval > 0 && TSConfig.getInstance(context).getEnabled()) {
            // 1000L widens before multiplying: an interval of 3,000,000 s gives 3,000,000,000 ms,
            // past the int maximum of about 2,147,000,000.
            getUiHandler().postDelayed(heartbeat, interval * 1000L);
        }
    }

    private void emitHeartbeat(Location location) {
        // With no location, or when the TSLocation cannot be built, the heartbeat is still emitted
        // with a null event.
        LocationEvent event = null;
        if (location != null) {
            try {
                event = LocationEvent.buildWithTSLocation(new TSLocation(context, TSLocation.TYPE_HEARTBEAT, location));
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error("heartbeat: " + e.getMessage()));
            }
        }
        events().emit(EVENT_HEARTBEAT, new HeartbeatEvent(event));
    }

    /** Geofences-only mode: monitors the geofences without tracking locations. */
    public void startGeofences(TSCallback callback) {
        // Location tracking is stopped before mode 0 is stored, and startTracking then starts only
        // geofences and the heartbeat.
        SlcLocationProvider.getInstance(context).stop();
        TrackingService.stop(context);
        TSConfig.getInstance(context).setTrackingMode(0);
        startTracking();
        // Queued behind the geofence manager's start: the callback follows the registration.
        TSGeofenceManager.getInstance(context).executor.execute(() -> getUiHandler().post(callback::onSuccess));
    }

    public boolean startSchedule() {
        return TSScheduleManager.getInstance(context).start();
    }

    public void stopSchedule() {
        TSScheduleManager.getInstance(context).stop();
    }

    /** Moves the motion state now, with a motionchange location; ignored while disabled. */
    public void changePace(boolean isMoving) {
        // Only enabled tracking has a provider to move; the call is logged and dropped otherwise.
        if (!TSConfig.getInstance(context).getEnabled()) {
            TSLog.logger.warn(TSLog.warn("changePace ignored while tracking is disabled"));
            return;
        }
        SlcLocationProvider.getInstance(context).requestMotionChange(isMoving, null);
    }

    // ── Positions and odometer ──────────────────────────────────────────────

    public void getCurrentPosition(TSCurrentPositionRequest request) {
        TSLocationManager.getInstance(context).getCurrentPosition(request);
    }

    public void watchPosition(TSWatchPositionRequest request) {
        TSLocationManager.getInstance(context).watchPosition(request);
    }

    public void stopWatchPosition(TSCallback callback) {
        TSLocationManager.getInstance(context).stopWatchPosition();
        getUiHandler().post(callback::onSuccess);
    }

    public void setOdometer(Double value, TSLocationCallback callback) {
        // The update runs on the thread pool, off the caller's thread.
        getThreadPool().execute(new DispatchRunnable(TSLocationManager.getInstance(context), value, callback, 11));
    }

    /** Sets the odometer, then answers with a current location carrying the new value. */
    public static void setOdometerThenLocate(TSLocationManager manager, Double value, TSLocationCallback callback) {
        // The odometer is set before the request, so the fix the callback receives already carries
        // the new value; one sample is taken and persisting is turned off.
        Odometer.getInstance(manager.context).setOdometer(value);
        manager.getCurrentPosition(new TSCurrentPositionRequest.Builder(manager.context)
                .setSamples(1)
                .setPersist(false)
                .setCallback(callback)
                .build());
    }

    public double getOdometer() {
        return Odometer.getInstance(context).getOdometer();
    }

    // ── Store and sync ──────────────────────────────────────────────────────

    public void getLocations(LocationQuery query, TSGetLocationsCallback callback) {
        // The query runs on the pool and the records are posted back to the UI thread.
        getThreadPool().execute(() -> {
            var records = LocationStore.getInstance(context).query(query);
            getUiHandler().post(() -> callback.onSuccess(records));
        });
    }

    public int getCount() {
        // Unlike the other store calls, this one reads the store synchronously on the caller's
        // thread.
        return LocationStore.getInstance(context).count();
    }

    public void insertLocation(JSONObject json, TSInsertLocationCallback callback) {
        getThreadPool().execute(() -> {
            try {
                String uuid = LocationStore.getInstance(context).insert(json);
                getUiHandler().post(() -> callback.onSuccess(uuid));
            } catch (JSONException e) {
                getUiHandler().post(() -> callback.onFailure(e.getMessage()));
            }
        });
    }

    public void destroyLocation(String uuid) {
        // Runs in the background with no completion signal; the callback overload of
        // destroyLocations reports when it is done.
        getThreadPool().execute(() -> LocationStore.getInstance(context).destroy(uuid));
    }

    public void destroyLocations() {
        getThreadPool().execute(() -> LocationStore.getInstance(context).destroyAll());
    }

    public void destroyLocations(TSCallback callback) {
        getThreadPool().execute(() -> {
            LocationStore.getInstance(context).destroyAll();
            getUiHandler().post(callback::onSuccess);
        });
    }

    public void sync(TSSyncCallback callback) {
        HttpService.getInstance(context).sync(callback);
    }

    // ── Geofences ───────────────────────────────────────────────────────────

    public void addGeofence(TSGeofence geofence, TSCallback callback) {
        // Wrapped in a one-item list so single and bulk adds share the manager's path.
        TSGeofenceManager.getInstance(context).add(Collections.singletonList(geofence), callback);
    }

    public void addGeofences(List<TSGeofence> geofences, TSCallback callback) {
        TSGeofenceManager.getInstance(context).add(geofences, callback);
    }

    public void geofenceExists(String identifier, TSGeofenceExistsCallback callback) {
        TSGeofenceManager.getInstance(context).exists(identifier, callback);
    }

    public void getGeofence(String identifier, TSGetGeofenceCallback callback) {
        TSGeofenceManager.getInstance(context).get(identifier, callback);
    }

    public void getGeofences(TSGetGeofencesCallback callback) {
        TSGeofenceManager.getInstance(context).getAll(callback);
    }

    public void removeGeofence(String identifier, TSCallback callback) {
        TSGeofenceManager.getInstance(context).remove(Collections.singletonList(identifier), callback);
    }

    public void removeGeofences(List<String> identifiers, TSCallback callback) {
        TSGeofenceManager.getInstance(context).remove(identifiers, callback);
    }

    public void removeGeofences(TSCallback callback) {
        TSGeofenceManager.getInstance(context).remove(null, callback);
    }

    // ── Device ──────────────────────────────────────────────────────────────

    public boolean isPowerSaveMode() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // No power service reads as not in power-save mode.
        return pm != null && pm.isPowerSaveMode();
    }

    /** Plays a {@link ToneGenerator} tone. */
    public void startTone(int tone) {
        // A new generator per call, at maximum volume on the notification stream, is released
        // after 1000 ms, the same length as the tone.
        ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        generator.startTone(tone, 1000);
        getUiHandler().postDelayed(generator::release, 1000);
    }

    // ── Events ──────────────────────────────────────────────────────────────

    public EventManager.Subscription onLocation(TSLocationCallback callback) {
        // Subscribers here also receive motionchange locations, since those travel on the same
        // channel with no filter.
        return events().subscribe(EVENT_LOCATION, (EventManager.EventListener<LocationEvent>) callback::onLocation);
    }

    /** Motionchange locations are location events whose event is "motionchange". */
    public EventManager.Subscription onMotionChange(TSLocationCallback callback) {
        // The filter keeps only location events whose event name is "motionchange".
        return events().subscribe(EVENT_LOCATION, (EventManager.EventListener<LocationEvent>) event -> {
            if (EVENT_MOTIONCHANGE.equals(event.getEvent())) callback.onLocation(event);
        });
    }

    public EventManager.Subscription onLocationFilter(EventManager.EventListener<LocationFilterEvent> callback) {
        return events().subscribe(EVENT_LOCATIONFILTER, callback);
    }

    public EventManager.Subscription onActivityChange(EventManager.EventListener<ActivityChangeEvent> callback) {
        return events().subscribe(EVENT_ACTIVITYCHANGE, callback);
    }

    public EventManager.Subscription onLocationProviderChange(EventManager.EventListener<LocationProviderChangeEvent> callback) {
        return events().subscribe(EVENT_PROVIDERCHANGE, callback);
    }

    public EventManager.Subscription onGeofence(EventManager.EventListener<GeofenceEvent> callback) {
        return events().subscribe(EVENT_GEOFENCE, callback);
    }

    public EventManager.Subscription onGeofencesChange(EventManager.EventListener<GeofencesChangeEvent> callback) {
        return events().subscribe(EVENT_GEOFENCESCHANGE, callback);
    }

    public EventManager.Subscription onHeartbeat(EventManager.EventListener<HeartbeatEvent> callback) {
        return events().subscribe(EVENT_HEARTBEAT, callback);
    }

    public EventManager.Subscription onHttp(EventManager.EventListener<HttpEvent> callback) {
        return events().subscribe(EVENT_HTTP, callback);
    }

    public EventManager.Subscription onSchedule(EventManager.EventListener<ScheduleEvent> callback) {
        return events().subscribe(EVENT_SCHEDULE, callback);
    }

    public EventManager.Subscription onPowerSaveChange(TSPowerSaveChangeCallback callback) {
        // EventForwarder wraps the callback so the event reaches dispatchPowerSaveChange.
        return events().subscribe(EVENT_POWERSAVECHANGE, new EventForwarder(1, callback));
    }

    /** Body of the power-save listener: hands the event's flag to the callback. */
    public static void dispatchPowerSaveChange(TSPowerSaveChangeCallback callback, PowerSaveModeChangeEvent event) {
        callback.onPowerSaveChange(event.isPowerSaveMode());
    }

    public EventManager.Subscription onConnectivityChange(EventManager.EventListener<ConnectivityChangeEvent> callback) {
        return events().subscribe(EVENT_CONNECTIVITYCHANGE, callback);
    }

    public EventManager.Subscription onEnabledChange(EventManager.EventListener<Boolean> callback) {
        return events().subscribe(EVENT_ENABLEDCHANGE, callback);
    }

    public EventManager.Subscription onNotificationAction(TSNotificationActionCallback callback) {
        // The action string carried by the broadcast reaches onClick.
        return events().subscribe(EVENT_NOTIFICATIONACTION, (EventManager.EventListener<String>) callback::onClick);
    }

    public void removeListeners() {
        // Removes every listener on every channel, including those subscribed by other callers.
        events().removeAllListeners();
    }
}
