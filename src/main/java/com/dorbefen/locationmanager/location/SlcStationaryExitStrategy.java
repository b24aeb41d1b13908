package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import androidx.work.Data;

import com.dorbefen.locationmanager.geofence.StationaryExitStrategy;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.workers.SingleLocationJob;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SLC-mode implementation of {@link StationaryExitStrategy}.
 *
 * <p>On stationary exit, enqueues a {@link SingleLocationJob} with
 * {@code isMoving=true} and {@code persist=true}.</p>
 */
public class SlcStationaryExitStrategy implements StationaryExitStrategy {

    /**
     * Optional job enqueuer; when {@code null}, {@link SingleLocationJob} is used directly.
     */
    public interface JobEnqueuer { void enqueue(Context ctx, int action, Data inputData); }
    /**
     * Static and shared by every instance. Setting it redirects all exits, and null restores
     * direct enqueueing.
     */
    public static JobEnqueuer jobEnqueuer = null;

    @Override
    public void onStationaryExit(Context context, Location location) {
        TSMediaPlayer.getInstance().debug(context, "tslocationmanager_zap_fast");

        String exitText = TSLog.boxRow("📍 " + location);
        TSLog.logger.info(TSLog.header("Stationary geofence EXIT") + exitText);

        // Job input: isMoving=true, persist=true
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(SlcLocationProvider.EXTRA_IS_MOVING, true);
        values.put(SlcLocationProvider.EXTRA_PERSIST,   true);
        Data inputData = new Data(values);
        Data.checkValueTypes(inputData);

        // Use the injected enqueuer if set, else enqueue directly via SingleLocationJob
        if (jobEnqueuer != null) {
            // Both paths use action 1 and the same input data.
            jobEnqueuer.enqueue(context, 1, inputData);
        } else {
            SingleLocationJob.enqueue(context, 1, inputData);
        }
    }
}
