// Stand-in for EventBus's Android part (an AAR the build cannot use): logs to logcat and delivers MAIN-thread subscribers on the main looper.
package org.greenrobot.eventbus.android;

import android.os.Looper;
import android.util.Log;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainLooperPoster;
import org.greenrobot.eventbus.MainThreadSupport;

import java.util.logging.Level;

public class AndroidComponentsImpl extends AndroidComponents {
    public AndroidComponentsImpl() {
        super(new Logger() {
            @Override public void log(Level level, String msg) {
                // Maps only to WARN or DEBUG; EventBus's own Android logger also uses ERROR, INFO
                // and VERBOSE.
                Log.println(level.intValue() >= Level.WARNING.intValue() ? Log.WARN : Log.DEBUG, "EventBus", msg);
            }

            @Override public void log(Level level, String msg, Throwable th) {
                log(level, msg + "\n" + Log.getStackTraceString(th));
            }
        }, new MainThreadSupport() {
            @Override public boolean isMainThread() {
                return Looper.myLooper() == Looper.getMainLooper();
            }

            @Override public org.greenrobot.eventbus.Poster createPoster(org.greenrobot.eventbus.EventBus bus) {
                return new MainLooperPoster(bus);
            }
        });
    }
}
