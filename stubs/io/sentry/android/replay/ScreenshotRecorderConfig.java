// Stand-in for Sentry's replay ScreenshotRecorderConfig: the recording size.
package io.sentry.android.replay;

public final class ScreenshotRecorderConfig {
    public final int width;
    public final int height;

    public ScreenshotRecorderConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
