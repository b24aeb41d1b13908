package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.LocationFilterState;
import com.dorbefen.locationmanager.location.filter.LocationFilter;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetrics;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Locale;

/**
 * Tracks total distance using noise-filtered location updates.
 *
 * <p>Distance accumulation is delegated to {@link LocationFilter}. The odometer value,
 * its accumulated error and the last location are persisted in shared preferences.</p>
 */
public final class Odometer {

    /**
     * The odometer and its error are stored as float bits in int preferences. A float has a 24-bit
     * mantissa, so above 16,777,216 m whole metres no longer round-trip exactly.
     */
    public static final String PREFS_NAME   = "ts_odometer";
    public static final String ODOMETER_KEY = "odometer";
    public static final String ODOMETER_ERROR_KEY = "odometer_error";
    // Last location fields for persisted resume
    public static final String LAST_LAT_KEY     = "last_lat";
    public static final String LAST_LON_KEY     = "last_lon";
    public static final String LAST_ACC_KEY     = "last_acc";
    public static final String LAST_TIME_KEY    = "last_time";
    public static final String LAST_BEARING_KEY = "last_bearing";
    public static final String LAST_SPEED_KEY   = "last_speed";

    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed object.
     */
    public static volatile Odometer instance = null;

    public final Context context;
    public final SharedPreferences prefs;

    public volatile double odometer;
    public volatile double odometerError;
    public volatile boolean configured;
    public volatile Location lastLocation;

    public LocationMetricsEngine metricsEngine;
    public final LocationFilter filter;

    /**
     * The next getInstance builds a new object with configured false, so configure will load
     * persisted state again.
     */
    public static void clearInstance() {
        instance = null;
    }
    public static Odometer getInstance(Context context) {
        if (instance == null) {
            synchronized (Odometer.class) {
                if (instance == null) {
                    // The application context is kept so the singleton never holds an Activity.
                    instance = new Odometer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Odometer(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.filter = new LocationFilter(LocationFilter.Type.Odometer);
    }

    public synchronized void setMetricsEngine(LocationMetricsEngine engine) {
        this.metricsEngine = engine;
    }
    /** Persists the current state; does NOT reset the odometer. */
    public synchronized void applyConfig(LocationFilterState filterState) {
        saveState();
    }

    // ── Configure ────────────────────────────────────────────────────────────
    /** Loads the persisted state and configures the filter. Only the first call has an effect. */
    public void configure(TSConfig config) {
        // Later calls are ignored even when they pass a different config. Use applyConfig or the
        // filter directly for updates.
        if (configured) return;
        configured = true;
        loadState();
        filter.configure(config);
    }

    public final void loadState() {
        // A missing key falls back to the bits of 0f, so a fresh install starts at 0.0.
        odometer = Float.intBitsToFloat(prefs.getInt(ODOMETER_KEY, Float.floatToIntBits(0)));
        odometerError = Float.intBitsToFloat(prefs.getInt(ODOMETER_ERROR_KEY, Float.floatToIntBits(0)));
        if (prefs.contains(LAST_LAT_KEY) && prefs.contains(LAST_LON_KEY)) {
            Location loc = new Location("persisted");
            // Latitude and longitude are stored as raw double bits, so they round-trip exactly.
            loc.setLatitude(Double.longBitsToDouble(prefs.getLong(LAST_LAT_KEY, 0)));
            loc.setLongitude(Double.longBitsToDouble(prefs.getLong(LAST_LON_KEY, 0)));
            if (prefs.contains(LAST_ACC_KEY))     loc.setAccuracy(Float.intBitsToFloat(prefs.getInt(LAST_ACC_KEY, 0)));
            if (prefs.contains(LAST_SPEED_KEY))   loc.setSpeed(Float.intBitsToFloat(prefs.getInt(LAST_SPEED_KEY, 0)));
            if (prefs.contains(LAST_BEARING_KEY)) loc.setBearing(Float.intBitsToFloat(prefs.getInt(LAST_BEARING_KEY, 0)));
            if (prefs.contains(LAST_TIME_KEY)) {
                loc.setTime(prefs.getLong(LAST_TIME_KEY, 0));
                // The stored elapsed-realtime value would mean nothing after a reboot, so the
                // restored fix is stamped with the current clock.
                loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            this.lastLocation = loc;
        } else {
            this.lastLocation = null;
        }
        // Restore accumulated error from persisted σ_acc
        if (filter != null) {
            // A value of zero, a negative value or NaN seeds zero. A stored error of 3.5 seeds
            // 12.25, and evaluate's sqrt gives 3.5 back.
            double sigma = odometerError > 0 ? odometerError : 0.0;
            filter.seedAccumulatedAccuracySquared(sigma * sigma);
        }
    }
    public final void saveState() {
        SharedPreferences.Editor editor = prefs.edit();
        // The narrowing cast happens here, so the persisted value can differ slightly from the
        // in-memory double.
        editor.putInt(ODOMETER_KEY, Float.floatToIntBits((float) odometer));
        editor.putInt(ODOMETER_ERROR_KEY, Float.floatToIntBits((float) odometerError));
        // Locale.US keeps '.' as the decimal separator in the log line whatever the device locale
        // is.
        String odometerText = String.format(Locale.US, "Update odometer: %.2f (± %.2fm)", odometer, odometerError);
        TSLog.logger.info(TSLog.info(odometerText));

        if (lastLocation != null) {
            editor.putLong(LAST_LAT_KEY,  Double.doubleToRawLongBits(lastLocation.getLatitude()));
            editor.putLong(LAST_LON_KEY,  Double.doubleToRawLongBits(lastLocation.getLongitude()));
            // Accuracy, speed and bearing are written only when present on the location; an
            // absent one drops the key an earlier location left.
            if (lastLocation.hasAccuracy())     editor.putInt(LAST_ACC_KEY,     Float.floatToIntBits(lastLocation.getAccuracy()));
            else editor.remove(LAST_ACC_KEY);
            if (lastLocation.hasSpeed())        editor.putInt(LAST_SPEED_KEY,   Float.floatToIntBits(lastLocation.getSpeed()));
            else editor.remove(LAST_SPEED_KEY);
            if (lastLocation.hasBearing())      editor.putInt(LAST_BEARING_KEY, Float.floatToIntBits(lastLocation.getBearing()));
            else editor.remove(LAST_BEARING_KEY);
            editor.putLong(LAST_TIME_KEY, lastLocation.getTime());
        } else {
            editor.remove(LAST_LAT_KEY).remove(LAST_LON_KEY).remove(LAST_ACC_KEY)
                  .remove(LAST_SPEED_KEY).remove(LAST_BEARING_KEY).remove(LAST_TIME_KEY);
        }
        // apply() writes asynchronously, and this method returns before the write reaches disk.
        editor.apply();
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────
    /** Clears the last location in memory and in the persisted preferences. */
    public synchronized void clearLastLocation() {
        lastLocation = null;
        prefs.edit()
                .remove(LAST_LAT_KEY).remove(LAST_LON_KEY).remove(LAST_ACC_KEY)
                .remove(LAST_TIME_KEY).remove(LAST_BEARING_KEY).remove(LAST_SPEED_KEY)
                .apply();
    }

    /** Forwards a motion state change to the filter. */
    public synchronized void onMotionChange(boolean isMoving) {
        if (filter != null) filter.onMotionChange(isMoving);
    }
    /** Seeds the odometer with a value only if no value has been persisted yet. */
    public synchronized boolean seedIfAbsent(double initialValue) {
        // Any persisted value, including 0, blocks seeding, so a user-set or reset odometer is
        // never overwritten.
        if (prefs.contains(ODOMETER_KEY)) return false;
        setOdometer(initialValue);
        return true;
    }

    /** Forwards a resume-from-stationary event to the filter. */
    public synchronized void onResumeFromStationary(Location lastStationaryLocation, Location firstValidLocation, double accuracyThreshold) {
        if (filter != null) filter.onResumeFromStationary(lastStationaryLocation, firstValidLocation, accuracyThreshold);
    }
    /** Stores a copy of location as the last processed position. */
    public synchronized void setLastLocation(Location location) {
        lastLocation = copyLocation(location);
        saveState();
    }
    /** Sets the odometer to an absolute value, resetting the reference location and accumulated error. */
    public synchronized void setOdometer(double value) {
        // Negative input is clamped, so setOdometer(-5) stores 0.
        this.odometer = Math.max(0.0, value);
        this.lastLocation = null;
        this.odometerError = 0.0;
        if (filter != null) filter.reset();
        saveState();
    }

    /**
     * Unlike resetOdometerState, this keeps lastLocation, which saveState then persists.
     */
    public synchronized void reset() {
        odometer = 0.0;
        odometerError = 0.0;
        if (filter != null) filter.reset();
        saveState();
    }

    public synchronized void resetOdometerState() {
        odometer = 0.0;
        odometerError = 0.0;
        lastLocation = null;
        if (filter != null) filter.reset();
        saveState();
    }

    // ── Core location evaluation ──────────────────────────────────────────────

    /**
     * Evaluates a location's metrics with the filter; an accepted positive delta is
     * added to the odometer. Returns the filter result.
     */
    public synchronized LocationFilterResult evaluate(Location location, int activityConfidence, LocationMetrics m) {
        if (location == null || m == null) {
            // A null location or null metrics is rejected without touching odometer, error or
            // persisted state.
            return LocationFilterResult.reject("invalid", new LocationMetrics());
        }

        LocationFilterResult result = filter.evaluate(m);
        boolean accepted = result.decision != LocationFilterResult.Decision.REJECTED;
        // A rejected result, or one with a zero or negative delta, leaves every field unchanged
        // and saves nothing, except that an accepted fix with no reference location becomes the
        // reference (else the odometer could never advance after start or setOdometer).
        if (accepted && result.selectedDelta <= 0 && lastLocation == null) {
            lastLocation = copyLocation(location);
            saveState();
        }
        if (accepted && result.selectedDelta > 0) {
            odometer += result.selectedDelta;
            filter.accumulateAccuracy(m.accuracyCurrent);
            // The error is the square root of the filter's accumulated squared value, matching the
            // sigma² that loadState seeds.
            odometerError = Math.sqrt(filter.getAccumulatedAccuracySquared());
            // A copy is stored so later changes to the caller's Location do not alter the
            // persisted reference.
            lastLocation = copyLocation(location);
            saveState();
        }
        return result;
    }

    public synchronized String exportDiagnosticsCsvRow() {
        StringBuilder csv = new StringBuilder();
        csv.append("odometer,odometerError,lastLat,lastLon,lastAcc,lastSpeed,lastBearing,lastTime\n");
        // When a field is absent its CSV column is NaN. An absent time is written as 0.
        double lat = lastLocation != null ? lastLocation.getLatitude() : Double.NaN;
        double lon = lastLocation != null ? lastLocation.getLongitude() : Double.NaN;
        float acc = lastLocation != null && lastLocation.hasAccuracy() ? lastLocation.getAccuracy() : Float.NaN;
        float speed = lastLocation != null && lastLocation.hasSpeed() ? lastLocation.getSpeed() : Float.NaN;
        float bearing = lastLocation != null && lastLocation.hasBearing() ? lastLocation.getBearing() : Float.NaN;
        long time = lastLocation != null ? lastLocation.getTime() : 0L;
        csv.append(odometer).append(',')
                .append(odometerError).append(',')
                .append(lat).append(',')
                .append(lon).append(',')
                .append(acc).append(',')
                .append(speed).append(',')
                .append(bearing).append(',')
                .append(time)
                .append('\n');
        return csv.toString();
    }

    // ── Accumulate ────────────────────────────────────────────────────────────
    public final void accumulateDistance(double delta, float accuracy) {
        // Zero and negative deltas are ignored. This path does not call saveState, so the caller
        // persists when needed.
        if (delta <= 0) return;
        odometer += delta;
        filter.accumulateAccuracy(accuracy);
        odometerError = Math.sqrt(filter.getAccumulatedAccuracySquared());
    }

    // ── Public API ────────────────────────────────────────────────────────────
    public double getOdometer() {
        return odometer;
    }

    public double getOdometerError() {
        return odometerError;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Returns a defensive copy of the supplied location.
     */
    public static Location copyLocation(Location location) {
        return new Location(location);
    }
}
