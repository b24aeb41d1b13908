// Stand-in for ActivityCompat's rationale check: hands on to the platform activity.
package C;

import android.app.Activity;

public final class b_2 {
    /** Whether the activity should show a rationale before asking for {@code permission}. */
    public static boolean b(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
