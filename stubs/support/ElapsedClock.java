// Stand-in for a renamed library clock: elapsed realtime in milliseconds.
package support;

import android.os.SystemClock;

import com.dorbefen.locationmanager.geofence.StationaryExitVerifier;

public final class ElapsedClock implements StationaryExitVerifier.Clock {
    public final int kind;

    public ElapsedClock(int kind) {
        this.kind = kind;
    }

    @Override
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
