// Stand-in for ContextCompat's permission check: hands on to the platform context.
package D;

import android.content.Context;
import android.os.Process;

public final class d_2 {
    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
