// Stand-in for the work runtime's ForegroundInfo: the notification an expedited worker would run under.
package O0;

import android.app.Notification;

public final class n_2 {
    public final int notificationId;
    public final Notification notification;
    public final int foregroundServiceType;

    public n_2(int notificationId, Notification notification, int foregroundServiceType) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }
}
