/*
 * Singleton logger for the work runtime; warning passes tag and message unchanged to Log.w.
 */
package app.tasks;

import android.util.Log;

/** The work runtime's logger; logs through android.util.Log. */
public final class WorkLogger {
    private static final WorkLogger INSTANCE = new WorkLogger();

    public static WorkLogger get() { return INSTANCE; }

    public void warning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
