package com.dorbefen.locationmanager.util;

import android.content.Context;

/** Which motion sensors the device has. */
public class Sensors {
    private static volatile Sensors instance;
    public final Context context;

    private Sensors(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Sensors getInstance(Context context) {
        if (instance == null) {
            synchronized (Sensors.class) {
                if (instance == null) instance = new Sensors(context);
            }
        }
        return instance;
    }

    public boolean hasAccelerometer() { throw new UnsupportedOperationException("PENDING"); }
    public boolean hasGyroscope() { throw new UnsupportedOperationException("PENDING"); }
    public boolean hasMagnetometer() { throw new UnsupportedOperationException("PENDING"); }
    public boolean hasSignificantMotion() { throw new UnsupportedOperationException("PENDING"); }
}
