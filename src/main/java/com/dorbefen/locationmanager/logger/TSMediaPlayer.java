/*
 * Plays a named raw sound resource once, only while logger.debug is on; a missing resource or a
 * failed player creation is a silent no-op.
 */
package com.dorbefen.locationmanager.logger;

import android.content.Context;
import android.media.MediaPlayer;

import com.dorbefen.locationmanager.config.TSConfig;

/**
 * Plays the SDK's debug sounds (raw resources by name) while logger.debug is on.
 */
public class TSMediaPlayer {

    private static final TSMediaPlayer INSTANCE = new TSMediaPlayer();

    public static TSMediaPlayer getInstance() {
        return INSTANCE;
    }

    /** Plays {@code soundName} when logger.debug is on and the app ships that sound. */
    public void debug(Context context, String soundName) {
        if (!TSConfig.getInstance(context).logger().debug) return;
        int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
        // getIdentifier returns 0 when the app has no raw resource of that name.
        if (resId == 0) return;
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) return;
        // Releasing on completion frees the native player once the sound ends.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
