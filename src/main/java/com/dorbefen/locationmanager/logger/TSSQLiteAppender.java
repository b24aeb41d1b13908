/*
 * Keeps log entries in one SQLite table and funnels every insert, query and delete through a
 * single-thread executor, each task wrapped in DispatchRunnable kind 23. The executor runs tasks
 * one at a time in submission order, so read and destroy see every earlier append. The completion
 * of read or destroy runs on the same thread right after its step. getInstance shares one instance
 * per process.
 */
package com.dorbefen.locationmanager.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbefen.locationmanager.data.SQLQuery;
import com.dorbefen.locationmanager.location.LocationThreadFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import app.tasks.DispatchRunnable;

/**
 * SQLite store of kept log entries (time, level, message). Writes, reads and clears run in order
 * on the log thread, so a read sees every entry appended before it.
 */
public class TSSQLiteAppender extends SQLiteOpenHelper {
    private static final String TABLE = "log";
    private static final String[] LEVELS = {"OFF", "ERROR", "WARN", "INFO", "DEBUG", "VERBOSE"};

    private static TSSQLiteAppender instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new LocationThreadFactory(3));

    public static synchronized TSSQLiteAppender getInstance(Context context) {
        if (instance == null) instance = new TSSQLiteAppender(context.getApplicationContext());
        return instance;
    }

    private TSSQLiteAppender(Context context) {
        super(context, "tslocationmanager_log.db", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, level INTEGER, message TEXT)");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void append(int level, String message) {
        // Taken on the caller's thread, so an entry's time is when it was logged, not when the
        // queued insert ran.
        long now = System.currentTimeMillis();
        post(() -> {
            ContentValues values = new ContentValues();
            values.put("timestamp", now);
            values.put("level", level);
            values.put("message", message);
            getWritableDatabase().insert(TABLE, null, values);
        }, () -> {});
    }

    /** Hands the entries matching {@code query}, one text line each, to {@code then} on the log thread. */
    public void read(SQLQuery query, Consumer<String> then) {
        // Filled by the step and read by the completion; both run on the same executor thread, one
        // after the other.
        StringBuilder log = new StringBuilder();
        post(() -> {
            List<String> args = new ArrayList<>();
            // An always-true base, so each optional bound can be appended with AND. start and end
            // are inclusive millisecond bounds, and 0 leaves that side open.
            String where = "1";
            if (query.start > 0) { where += " AND timestamp >= ?"; args.add(String.valueOf(query.start)); }
            if (query.end > 0) { where += " AND timestamp <= ?"; args.add(String.valueOf(query.end)); }
            // A negative order lists the newest entries first, and any other value the oldest
            // first; id breaks ties between entries logged in the same millisecond.
            String order = query.order < 0 ? "timestamp DESC, id DESC" : "timestamp ASC, id ASC";
            // Lines read "MM-dd HH:mm:ss.SSS LEVEL message", in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
            try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"timestamp", "level", "message"},
                    where, args.toArray(new String[0]), null, null, order,
                    query.limit > 0 ? String.valueOf(query.limit) : null)) {
                while (c.moveToNext()) {
                    // The level column indexes LEVELS directly, so level 2 prints "WARN".
                    log.append(format.format(new Date(c.getLong(0)))).append(' ')
                            .append(LEVELS[c.getInt(1)]).append(' ').append(c.getString(2)).append('\n');
                }
            }
        }, () -> then.accept(log.toString()));
    }

    /** Deletes every entry, then runs {@code then} on the log thread. */
    public void destroy(Runnable then) {
        post(() -> getWritableDatabase().delete(TABLE, null, null), then);
    }

    private void post(Runnable step, Runnable completion) {
        executor.execute(new DispatchRunnable(this, step, completion, 23));
    }

    /** Runs one step, then its completion (DispatchRunnable kind 23). */
    public void runStep(Runnable step, Runnable completion) {
        // If step throws, completion is skipped, so the read or destroy callback never arrives.
        step.run();
        completion.run();
    }
}
