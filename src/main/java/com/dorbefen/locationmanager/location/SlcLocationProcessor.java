package com.dorbefen.locationmanager.location;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.data.DataStore;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.event.MotionChangeEvent;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.util.TSEventBus;

import org.json.JSONException;

/**
 * Processes a single location through the full pipeline:
 *   - Emits on the global event bus
 *   - Fires the location event
 *   - Logs to the console and plays sound bites
 *   - Optionally persists to the local DB
 */
public final class SlcLocationProcessor {

    private SlcLocationProcessor() {}

    /**
     * Process a location with sampling mode 1 and persistence enabled.
     */
    public static void process(Context context, Location location) {
        // Sampling mode 1 means the location is not treated as a motionchange, so there is no
        // MotionChangeEvent post.
        process(context, location, 1, true);
    }

    /**
     * Process a location with persistence enabled.
     */
    public static void process(Context context, Location location, int samplingMode) {
        process(context, location, samplingMode, true);
    }

    /**
     * Process a location through the full pipeline.
     *
     * @param context   Android context
     * @param location  the received location (ignored if null)
     * @param samplingMode  0 for a motionchange location
     * @param shouldPersist whether to write the location to the local DB
     */
    public static void process(
            Context context,
            Location location,
            int samplingMode,
            boolean shouldPersist) {

        // A null location is dropped before anything is emitted or persisted.
        if (location == null) return;

        try {
            TSConfig config = TSConfig.getInstance(context);

            // Emit on the global in-process event bus
            TSEventBus.get().emit("locationUpdate", new LocationUpdate(location, config.getIsMoving()));

            // Build the TSLocation for the callback payload
            TSLocation tsLocation = new TSLocation(context, samplingMode, location);
            // If building the payload throws JSONException, the location event, the motionchange
            // post and persistence are skipped. The bus emit above has already run.
            LocationEvent event = LocationEvent.buildWithTSLocation(tsLocation);

            // Logging / sound-bite feedback
            if (samplingMode == 0) {
                // isMoving is read from config again at log time, and that value picks the chime.
                boolean isMoving = TSConfig.getInstance(context).getIsMoving();
                // The age is negative when the fix time is ahead of the device clock.
                long locationAge = System.currentTimeMillis() - location.getTime();
                TSLog.logger.info(TSLog.header("motionchange LocationResult (" + locationAge + "ms old)") +
                        TSLog.boxRow("📍 " + location + ", time: " + location.getTime()));
                TSLog.logger.info(TSLog.notice("Acquired motionchange position, isMoving: " + isMoving));
                TSMediaPlayer.getInstance().debug(context, isMoving ?
                        "tslocationmanager_chime_short_chord_up" :
                        "tslocationmanager_marimba_drop");
            } else {
                TSMediaPlayer.getInstance().debug(context, "tslocationmanager_ooooiii3_full_vol");
            }

            // Fire the location event
            EventManager.getInstance(context).emit("location", event);

            // EventBus for motionchange
            if (samplingMode == 0) {
                // This runs only for motionchange locations and always after the "location" event
                // has fired.
                EventBus.getDefault().post(new MotionChangeEvent(event));
            }

            // Optional persistence
            if (shouldPersist) {
                // The second argument is passed as true on every call from here.
                DataStore.getInstance(context).tryPersist(tsLocation, true);
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error("SlcLocationProcessor JSONException: " + e.getMessage()));
        }
    }
}
