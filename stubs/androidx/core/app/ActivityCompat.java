// Stand-in for androidx ActivityCompat's rationale check: hands on to the platform activity.
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat {
    /** Whether the activity should show a rationale before asking for {@code permission}. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Forwards on every API level, unlike androidx, which returns false below API 23.
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
