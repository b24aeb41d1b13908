package com.dorbefen.locationmanager.logger;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSEmailLogCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetLogCallback;
import com.dorbefen.locationmanager.data.SQLQuery;

/**
 * The SDK's log: every message goes to logcat and, at or above the configured level, to the
 * SQLite log store that getLog / emailLog / uploadLog read.
 */
public final class TSLog {

    public static final String TAG = "TSLocationManager";

    public static final int LOG_LEVEL_OFF     = 0;
    public static final int LOG_LEVEL_ERROR   = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_INFO    = 3;
    public static final int LOG_LEVEL_DEBUG   = 4;
    public static final int LOG_LEVEL_VERBOSE = 5;

    /** Closes a box opened by {@link #header}. */
    public static final String BOX_BOTTOM = "╚" + "═".repeat(44);

    /** The configured level; messages above it (less severe) are not kept. */
    public static volatile int logLevel = LOG_LEVEL_INFO;

    /** Store the kept entries go to; null until the SDK opens it. */
    public static volatile TSSQLiteAppender appender;

    public static final Logger logger = new Logger();

    private TSLog() {}

    /** Level-tagged writer. */
    public static final class Logger {
        public void debug(String message) { log(LOG_LEVEL_DEBUG, message, null); }
        public void info(String message)  { log(LOG_LEVEL_INFO, message, null); }
        public void warn(String message)  { log(LOG_LEVEL_WARNING, message, null); }
        public void error(String message) { log(LOG_LEVEL_ERROR, message, null); }
        public void error(String message, Throwable t) { log(LOG_LEVEL_ERROR, message, t); }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void log(int level, String message, Throwable t) {
        String text = (t != null) ? message + "\n" + Log.getStackTraceString(t) : message;
        switch (level) {
            case LOG_LEVEL_ERROR:   Log.e(TAG, text); break;
            case LOG_LEVEL_WARNING: Log.w(TAG, text); break;
            case LOG_LEVEL_INFO:    Log.i(TAG, text); break;
            default:                Log.d(TAG, text);
        }
        TSSQLiteAppender store = appender;
        if (store != null && level <= logLevel) {
            store.append(level, text);
        }
    }

    // ── Formatters ──────────────────────────────────────────────────────────

    public static String warn(String message)   { return "⚠️  " + message; }
    public static String error(String message)  { return "‼️  " + message; }
    public static String info(String message)   { return "ℹ️  " + message; }
    public static String notice(String message) { return "🔵  " + message; }
    public static String on(String message)     { return "🎾  " + message; }
    public static String off(String message)    { return "🔴  " + message; }

    /** Opens a box; callers close it with {@link #BOX_BOTTOM}. */
    public static String header(String message) {
        return "\n╔" + "═".repeat(44) + "\n║ " + message + "\n╠" + "═".repeat(44) + "\n";
    }

    public static String boxRow(String message) {
        return "║ " + message + "\n";
    }

    /** The log writer's thread. */
    public static Thread newLogThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TSLog");
        thread.setDaemon(true);
        return thread;
    }

    // ── Log store API ───────────────────────────────────────────────────────

    public static void getLog(SQLQuery query, TSGetLogCallback callback) {
        throw new UnsupportedOperationException("PENDING");
    }

    public static void emailLog(Activity activity, String email, SQLQuery query, TSEmailLogCallback callback) {
        throw new UnsupportedOperationException("PENDING");
    }

    public static void uploadLog(Context context, String url, SQLQuery query, TSCallback callback) {
        throw new UnsupportedOperationException("PENDING");
    }

    public static void destroyLog(TSCallback callback) {
        throw new UnsupportedOperationException("PENDING");
    }
}
