// Stand-in for Play services' FusedLocationProviderClient (a device service): hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fixes come from LocationManager's gps provider and, when enabled, its network provider (passive
 * for PRIORITY_NO_POWER).
 * LocationManager's SecurityException is thrown from the call itself.
 */
public class FusedLocationProviderClient {
    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix across LocationManager's providers, or null. */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(newestLastKnown(locationManager()));
        return source.getTask();
    }

    /**
     * A last-known fix no older than the request's max update age (when above 0), else the next
     * fix within the request's duration, else null. Cancelling the token stops the request; its
     * task then never completes.
     */
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        LocationManager lm = locationManager();
        if (request.getMaxUpdateAgeMillis() > 0) {
            Location last = newestLastKnown(lm);
            if (last != null && System.currentTimeMillis() - last.getTime() <= request.getMaxUpdateAgeMillis()) {
                source.setResult(last);
                return source.getTask();
            }
        }
        if (token != null && token.isCancellationRequested()) return source.getTask();

        Handler main = new Handler(Looper.getMainLooper());
        AtomicBoolean done = new AtomicBoolean();
        Runnable[] timeout = new Runnable[1];
        LocationListener listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                if (!done.compareAndSet(false, true)) return;
                lm.removeUpdates(this);
                main.removeCallbacks(timeout[0]);
                source.setResult(location);
            }
        };
        timeout[0] = () -> {
            if (!done.compareAndSet(false, true)) return;
            lm.removeUpdates(listener);
            source.setResult(null);
        };
        for (String provider : providers(lm, request.getPriority())) {
            lm.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        }
        if (request.getDurationMillis() < Long.MAX_VALUE) main.postDelayed(timeout[0], request.getDurationMillis());
        if (token != null) {
            token.onCanceledRequested(() -> {
                if (!done.compareAndSet(false, true)) return;
                lm.removeUpdates(listener);
                main.removeCallbacks(timeout[0]);
            });
        }
        return source.getTask();
    }

    /**
     * Registers {@code pendingIntent} for fixes (replacing an earlier registration of it), not
     * faster than the request's fastest interval nor closer than its smallest displacement. The
     * intent carries each fix under {@link LocationManager#KEY_LOCATION_CHANGED}. Batching
     * (max wait time) is not done.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        LocationManager lm = locationManager();
        lm.removeUpdates(pendingIntent);
        for (String provider : providers(lm, request.getPriority())) {
            // The fastest interval is used as LocationManager's minimum time, and the request's
            // own interval is not used. Each fix arrives under KEY_LOCATION_CHANGED rather than as
            // the LocationResult the library's intents carry.
            lm.requestLocationUpdates(provider, request.getFastestInterval(),
                    request.getSmallestDisplacement(), pendingIntent);
        }
        return done();
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        locationManager().removeUpdates(pendingIntent);
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** The newest (by time) of the providers' last-known fixes, or null. */
    static Location newestLastKnown(LocationManager lm) {
        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
        }
        return newest;
    }

    /**
     * The providers a request of {@code priority} listens to: passive for NO_POWER, else gps and,
     * when enabled, network.
     */
    static List<String> providers(LocationManager lm, int priority) {
        List<String> all = lm.getAllProviders();
        List<String> out = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            if (all.contains(LocationManager.PASSIVE_PROVIDER)) out.add(LocationManager.PASSIVE_PROVIDER);
            return out;
        }
        if (all.contains(LocationManager.GPS_PROVIDER)) out.add(LocationManager.GPS_PROVIDER);
        if (all.contains(LocationManager.NETWORK_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            out.add(LocationManager.NETWORK_PROVIDER);
        }
        return out;
    }
}
