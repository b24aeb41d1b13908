/*
 * A lazily created singleton that answers whether the device has a given motion sensor by asking
 * SensorManager for its default sensor of that type.
 */
package com.dorbefen.locationmanager.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/** Which motion sensors the device has. */
public class Sensors {
    /**
     * volatile so that double-checked locking publishes a fully built instance.
     */
    private static volatile Sensors instance;
    public final Context context;

    private Sensors(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Sensors getInstance(Context context) {
        if (instance == null) {
            synchronized (Sensors.class) {
                // The first caller's context wins; contexts passed by later callers are ignored.
                if (instance == null) instance = new Sensors(context);
            }
        }
        return instance;
    }

    public boolean hasAccelerometer() { return has(Sensor.TYPE_ACCELEROMETER); }
    public boolean hasGyroscope() { return has(Sensor.TYPE_GYROSCOPE); }
    public boolean hasMagnetometer() { return has(Sensor.TYPE_MAGNETIC_FIELD); }
    public boolean hasSignificantMotion() { return has(Sensor.TYPE_SIGNIFICANT_MOTION); }

    private boolean has(int type) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Nothing is cached, so each check is a fresh system lookup.
        return sm.getDefaultSensor(type) != null;
    }
}
