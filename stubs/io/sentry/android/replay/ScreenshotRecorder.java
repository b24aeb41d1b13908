// Stand-in for Sentry's replay ScreenshotRecorder: draws a view into a bitmap.
package io.sentry.android.replay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;

public class ScreenshotRecorder {
    public volatile Bitmap lastScreenshot;

    /** Captures the view (laid out, of non-zero size) as the latest screenshot. */
    public static void capture(ScreenshotRecorder recorder, Window window, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        recorder.lastScreenshot = bitmap;
    }
}
