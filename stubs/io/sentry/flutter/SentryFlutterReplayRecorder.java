// Stand-in for Sentry's Flutter SentryFlutterReplayRecorder: the replay being recorded and its settings.
package io.sentry.flutter;

import io.sentry.android.replay.ScreenshotRecorderConfig;

public class SentryFlutterReplayRecorder {
    public volatile String replayId;
    public volatile ScreenshotRecorderConfig config;

    /** Starts recording the replay with the config. */
    public static void start(SentryFlutterReplayRecorder recorder, String replayId, ScreenshotRecorderConfig config) {
        recorder.replayId = replayId;
        recorder.config = config;
    }
}
