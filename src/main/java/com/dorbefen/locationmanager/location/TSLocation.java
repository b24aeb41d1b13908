/*
 * Snapshots a device fix together with SDK state read at construction: the motion flag from
 * config, the odometer and its error, the last motion activity and the battery. The snapshot does
 * not follow later changes in that state. Only extras and geofence can still be set afterwards.
 * toJson renders the snapshot as JSON.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import com.dorbefen.locationmanager.common.MotionActivityDispatcher;
import com.dorbefen.locationmanager.config.TSConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A recorded location: the device fix plus what the SDK knows when it is recorded (motion state,
 * odometer, activity, battery, extras).
 */
public class TSLocation {

    /** Location types; 0 is a motionchange and forces a sync when persisted. */
    public static final int TYPE_MOTIONCHANGE = 0;
    public static final int TYPE_TRACKING     = 1;
    public static final int TYPE_CURRENT      = 2;
    public static final int TYPE_SAMPLE       = 3;
    public static final int TYPE_WATCH        = 4;
    public static final int TYPE_GEOFENCE     = 5;
    public static final int TYPE_HEARTBEAT    = 6;

    /** Key of the app's extras (JSON text) in a Location's extras Bundle. */
    public static final String EXTRA_EXTRAS = "extras";

    private final Location location;
    private final int type;
    /**
     * A fresh random id per instance, so the same fix recorded twice gives two distinct records.
     */
    private final String uuid = UUID.randomUUID().toString();
    /**
     * Wall-clock time of recording, separate from the fix's own time, which getTimestamp uses.
     */
    private final long recordedAt = System.currentTimeMillis();
    private final boolean isMoving;
    private final double odometer;
    private final double odometerError;
    private final JSONObject activity;
    private final JSONObject battery;
    private JSONObject extras;
    private JSONObject geofence;

    public TSLocation(Context context, int type, Location location) {
        this.location = location;
        this.type = type;
        this.isMoving = TSConfig.getInstance(context).getIsMoving();
        Odometer odometer = Odometer.getInstance(context);
        this.odometer = odometer.getOdometer();
        this.odometerError = odometer.getOdometerError();
        this.activity = MotionActivityDispatcher.getLastActivity();
        this.battery = battery(context);
        // App extras travel in the fix's Bundle as JSON text. Text that does not parse is dropped,
        // and extras stay null.
        Bundle bundle = location.getExtras();
        String text = (bundle != null) ? bundle.getString(EXTRA_EXTRAS) : null;
        if (text != null) {
            try { extras = new JSONObject(text); } catch (JSONException ignored) {}
        }
    }

    private static JSONObject battery(Context context) {
        // A null receiver only reads the sticky battery broadcast without registering anything. A
        // null result leaves level at -1 and charging false.
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        double level = -1;
        boolean charging = false;
        if (status != null) {
            int raw = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The level becomes a 0 to 1 fraction rounded to two places: raw 57 of scale 100 gives
            // 0.57, and raw 1 of scale 3 gives 0.33. A missing level or a scale of 0 or less
            // leaves -1.
            if (raw >= 0 && scale > 0) level = Math.round(100.0 * raw / scale) / 100.0;
            int plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Any power source (AC, USB or wireless) counts as charging.
            charging = plugged != 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("level", level);
            json.put("is_charging", charging);
        } catch (JSONException ignored) {}
        return json;
    }

    public static String iso8601(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // across threads. Output is UTC with milliseconds and a literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    public Location getLocation() { return location; }
    public int getLocationType() { return type; }
    public String getUUID() { return uuid; }
    public String getTimestamp() { return iso8601(location.getTime()); }
    public String getRecordedAt() { return iso8601(recordedAt); }
    public boolean isMoving() { return isMoving; }
    public double getOdometer() { return odometer; }
    public double getOdometerError() { return odometerError; }
    public JSONObject getExtras() { return extras; }
    public void setExtras(JSONObject extras) { this.extras = extras; }
    public JSONObject getGeofence() { return geofence; }
    /** Marks this as the triggering location of a geofence event. */
    public void setGeofence(JSONObject geofence) { this.geofence = geofence; }

    /** The event name of this location's type, or null for a plain tracking location. */
    public String getEvent() {
        // Only these three types carry an event name; tracking, current, sample and watch
        // locations return null.
        switch (type) {
            case TYPE_MOTIONCHANGE: return "motionchange";
            case TYPE_GEOFENCE:     return "geofence";
            case TYPE_HEARTBEAT:    return "heartbeat";
            default:                return null;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("timestamp", getTimestamp());
        json.put("recordedAt", getRecordedAt());
        // Age in milliseconds is taken at serialization time, so it grows each time toJson is
        // called.
        json.put("age", System.currentTimeMillis() - location.getTime());
        json.put("is_moving", isMoving);
        json.put("odometer", odometer);
        json.put("odometerError", odometerError);
        if (getEvent() != null) json.put("event", getEvent());
        // Samples are marked by a flag rather than by an event name.
        if (type == TYPE_SAMPLE) json.put("sample", true);
        // Location.isMock exists only from API 31, so older devices always report false.
        json.put("mock", Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && location.isMock());
        JSONObject coords = new JSONObject();
        coords.put("latitude", location.getLatitude());
        coords.put("longitude", location.getLongitude());
        // A missing accuracy, speed, heading or altitude is written as -1.
        coords.put("accuracy", location.hasAccuracy() ? location.getAccuracy() : -1);
        coords.put("speed", location.hasSpeed() ? location.getSpeed() : -1);
        coords.put("heading", location.hasBearing() ? location.getBearing() : -1);
        coords.put("altitude", location.hasAltitude() ? location.getAltitude() : -1);
        json.put("coords", coords);
        if (activity != null) json.put("activity", activity);
        json.put("battery", battery);
        if (extras != null) json.put("extras", extras);
        if (geofence != null) json.put("geofence", geofence);
        return json;
    }

    @Override
    public String toString() {
        return "[TSLocation " + uuid + " type=" + type + " " + location + "]";
    }
}
