// Stand-in for androidx ContextCompat's permission check: hands on to the platform context.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class ContextCompat {
    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
