/*
 * Gives Robolectric tests a fresh SDK state and a way to drive the simulated device. reset clears
 * singleton instances by reflection, along with the event bus's subscriptions and a few other
 * static fields, so each test behaves like a new process. grantLocation adds the location and
 * activity permissions. idle, idleFor and await pump the paused main looper, which is how posted
 * callbacks, delayed retries and work handed back from background threads get to run. fix,
 * simulate and runStartedServices act as the device: they create a GPS fix, deliver it and perform
 * the service starts the host would.
 */
package com.dorbefen.locationmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.FgsLaunchGate;
import com.dorbefen.locationmanager.util.TSEventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Host-side helpers for tests: fresh singletons, looper pumping, device fixes, services. */
public final class TestSupport {
    private TestSupport() {}

    /** The SDK's singletons, dropped before each test so each test starts a fresh process. */
    private static final String[] SINGLETONS = {
            "adapter.BackgroundGeolocation", "config.TSConfig", "event.EventManager",
            "location.TSLocationManager", "location.Odometer", "location.SlcLocationProvider",
            "location.PassiveLocationProvider", "data.DataStore", "common.LocationStore",
            "common.LocationJournal", "common.PermissionManager", "geofence.TSGeofenceManager",
            "http.HttpService", "scheduler.TSScheduleManager", "lifecycle.LifecycleManager",
            "util.Sensors", "logger.TSSQLiteAppender",
    };

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the SDK's static singletons (fields typed as their own class). */
    public static void reset() {
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName("com.dorbefen.locationmanager." + name);
                for (Field f : cls.getDeclaredFields()) {
                    // Only static fields whose type is the declaring class are cleared; other
                    // static state in these classes is kept.
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ClassNotFoundException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Field topics = TSEventBus.class.getDeclaredField("topics");
            topics.setAccessible(true);
            ((Map<?, ?>) topics.get(TSEventBus.get())).clear();
            Field handler = BackgroundGeolocation.class.getDeclaredField("uiHandler");
            handler.setAccessible(true);
            handler.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FgsLaunchGate.resetForTests();
        TSLog.appender = null;
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
    }

    public static void idle() {
        // Runs every task that is due now on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        // Advances the looper's clock by ms and runs the tasks that come due, such as delayed
        // retries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until {@code condition} holds (work on the SDK's pool may take a moment). */
    public static void await(BooleanSupplier condition) {
        // The deadline uses the wall clock because background threads run in real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in time");
            idle();
            try {
                // Gives pool threads time to progress between looper passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more pass runs callbacks posted while the condition became true.
        idle();
    }

    public static Location fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // Wall-clock and elapsed-realtime timestamps are both set to now, so the fix is fresh when
        // created.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A device fix through the platform's simulated GPS. */
    public static void simulate(Location location) {
        LocationManager lm = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
        // The idle that follows runs anything the delivery posted to the main looper.
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /** Runs the services the SDK started, as the host would. */
    public static void runStartedServices() {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        // getNextStartedService consumes each intent, so the loop also picks up services started
        // by the ones it runs and ends when the queue is empty.
        while ((intent = shadow.getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
                // Calls create() and then startCommand with flags 0 and start id 1, as the host
                // does for a first start.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** The SDK's engine for the test application. */
    public static BackgroundGeolocation adapter() {
        return BackgroundGeolocation.getInstance(app());
    }

    public static TSConfig config() {
        return TSConfig.getInstance(app());
    }
}
