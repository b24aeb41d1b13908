/*
 * Sends every SDK message to logcat and, when its level is at or below logLevel, also to the
 * TSSQLiteAppender held in appender. Logger supplies the level-tagged entry points, while the
 * static formatter methods only build prefixed or boxed strings for those calls. The log-store
 * methods read, email, upload or clear stored entries through the appender's log thread. They
 * always deliver their callbacks on BackgroundGeolocation's UI handler, including the failure when
 * no store is open.
 */
package com.dorbefen.locationmanager.logger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSEmailLogCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetLogCallback;
import com.dorbefen.locationmanager.data.SQLQuery;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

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

    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final Logger logger = new Logger();

    private static final String NOT_OPEN = "The log store is not open";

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

    /**
     * A Throwable arrives only through Logger.error, and its stack trace is appended to the text.
     * DEBUG and VERBOSE both reach logcat at debug level.
     */
    static void log(int level, String message, Throwable t) {
        String text = (t != null) ? message + "\n" + Log.getStackTraceString(t) : message;
        switch (level) {
            case LOG_LEVEL_ERROR:   Log.e(TAG, text); break;
            case LOG_LEVEL_WARNING: Log.w(TAG, text); break;
            case LOG_LEVEL_INFO:    Log.i(TAG, text); break;
            default:                Log.d(TAG, text);
        }
        // Read once into a local so the null check and the append see the same store, even if
        // appender is replaced meanwhile.
        TSSQLiteAppender store = appender;
        // Lower numbers are more severe. Example: with logLevel INFO (3), a warning (2) is stored,
        // but a debug message (4) reaches logcat only; with OFF (0), no Logger call is stored.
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
        // Example: header("X") yields a blank line, a top rule, "║ X" and a divider rule, each on
        // its own line; rows from boxRow follow, then BOX_BOTTOM.
        return "\n╔" + "═".repeat(44) + "\n║ " + message + "\n╠" + "═".repeat(44) + "\n";
    }

    public static String boxRow(String message) {
        return "║ " + message + "\n";
    }

    /** The log writer's thread. */
    public static Thread newLogThread(Runnable runnable) {
        // A daemon thread does not keep the JVM alive at exit.
        Thread thread = new Thread(runnable, "TSLog");
        thread.setDaemon(true);
        return thread;
    }

    // ── Log store API ───────────────────────────────────────────────────────

    public static void getLog(SQLQuery query, TSGetLogCallback callback) {
        // The read finishes on the log thread, and the hop through ui puts onSuccess on the main
        // thread.
        readLog(query, log -> ui(() -> callback.onSuccess(log)), callback::onFailure);
    }

    /** Starts an ACTION_SEND addressed to {@code email} carrying the log as its text. */
    public static void emailLog(Activity activity, String email, SQLQuery query, TSEmailLogCallback callback) {
        readLog(query, log -> ui(() -> {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                    .putExtra(Intent.EXTRA_SUBJECT, "Background Geolocation log")
                    .putExtra(Intent.EXTRA_TEXT, log);
            try {
                // Runs on the UI thread through ui; an ActivityNotFoundException, thrown when no
                // app handles ACTION_SEND, is turned into onFailure with its message.
                activity.startActivity(intent);
                callback.onSuccess();
            } catch (ActivityNotFoundException e) {
                callback.onFailure(e.getMessage());
            }
        }), callback::onFailure);
    }

    /** POSTs the log as text/plain to {@code url}; a 2xx status succeeds, any other fails with it. */
    public static void uploadLog(Context context, String url, SQLQuery query, TSCallback callback) {
        // The HTTP request runs on the SDK thread pool, off both the log thread and the UI thread.
        readLog(query, log -> BackgroundGeolocation.getThreadPool().execute(() -> {
            String error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(log.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                connection.disconnect();
                // Integer division keeps the hundreds digit: 204 / 100 = 2 succeeds, while 404
                // fails with "404".
                if (status / 100 != 2) error = String.valueOf(status);
            } catch (IOException e) {
                error = e.toString();
            }
            // Copied into an effectively final local so the UI lambda can capture it.
            String failure = error;
            ui(() -> {
                if (failure == null) callback.onSuccess(); else callback.onFailure(failure);
            });
        }), callback::onFailure);
    }

    public static void destroyLog(TSCallback callback) {
        // A missing store fails at once on the UI thread; otherwise success is posted only after
        // the delete has run on the log thread.
        TSSQLiteAppender store = appender;
        if (store == null) ui(() -> callback.onFailure(NOT_OPEN));
        else store.destroy(() -> ui(callback::onSuccess));
    }

    private static void readLog(SQLQuery query, Consumer<String> onLog, Consumer<String> onFailure) {
        TSSQLiteAppender store = appender;
        // The failure is still posted through ui instead of being called inline, so callers always
        // receive it asynchronously on the main thread.
        if (store == null) ui(() -> onFailure.accept(NOT_OPEN));
        else store.read(query, onLog);
    }

    private static void ui(Runnable runnable) {
        BackgroundGeolocation.getUiHandler().post(runnable);
    }
}
