/*
 * Persists location JSON in a single SQLite table and reads it back as LocationModel records.
 * insert adds a row keyed by uuid, or replaces the row with that uuid, and assigns a uuid when the
 * JSON has none. query and batch read rows ordered by timestamp, with the row id as tiebreaker;
 * destroy and destroyAll delete rows. The process-wide instance from getInstance shares one
 * SQLiteOpenHelper, which opens the database on first use.
 */
package com.dorbefen.locationmanager.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.LocationQuery;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * SQLite store of recorded locations: one row per location (uuid, ISO-8601 timestamp, JSON),
 * read back in timestamp order (then insertion order).
 */
public class LocationStore {
    private static final String TABLE = "locations";
    private static volatile LocationStore instance;
    public final Context context;
    private final SQLiteOpenHelper helper;

    public LocationStore(Context context) {
        // Stores the application context so the long-lived store never holds an Activity.
        this.context = context.getApplicationContext();
        // Schema version 1; onUpgrade does nothing, so raising the version would leave the
        // existing table unchanged.
        helper = new SQLiteOpenHelper(this.context, "transistor_locations.db", null, 1) {
            @Override public void onCreate(SQLiteDatabase db) {
                // The UNIQUE uuid column lets insert's CONFLICT_REPLACE swap a row instead of
                // duplicating it. timestamp is TEXT, so ordering is by string, which is
                // chronological for ISO-8601 strings written in the same format.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "uuid TEXT UNIQUE, timestamp TEXT, json TEXT)");
            }

            @Override public void onUpgrade(SQLiteDatabase db, int from, int to) {}
        };
    }

    /**
     * The context matters only on the first call; later calls return the existing store.
     */
    public static LocationStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationStore.class) {
                if (instance == null) instance = new LocationStore(context);
            }
        }
        return instance;
    }

    /**
     * A JSON error is logged and the location is not stored; the caller sees no failure.
     */
    public void persist(TSLocation location) {
        try {
            insert(location.toJson());
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error("LocationStore: " + e.getMessage()));
        }
    }

    /**
     * Stores {@code json} (given a new uuid when it has none; a row with the same uuid is replaced)
     * and returns its uuid.
     */
    public String insert(JSONObject json) throws JSONException {
        // Writes the generated uuid into the caller's own JSON object, and that uuid is the one
        // returned.
        if (!json.has("uuid")) json.put("uuid", UUID.randomUUID().toString());
        ContentValues row = new ContentValues();
        row.put("uuid", json.getString("uuid"));
        // A record without a timestamp is stamped with the current time, so it sorts as if
        // inserted now.
        row.put("timestamp", json.optString("timestamp", TSLocation.iso8601(System.currentTimeMillis())));
        row.put("json", json.toString());
        // A REPLACE deletes the old row and inserts a new one. The replaced record therefore gets
        // a new id and moves after other rows with the same timestamp.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return json.getString("uuid");
    }

    public int count() {
        // Counts every row, with no filter applied.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    /** Rows in the query's order (ascending when it has none) and limit/offset. */
    public List<LocationModel> query(LocationQuery query) {
        String dir = query.getOrderDirection("ASC");
        List<LocationModel> list = new ArrayList<>();
        // The id sorts in the same direction as the timestamp, so rows with equal timestamps keep
        // their insertion order, or its reverse when descending.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[] {"uuid", "json"}, null, null,
                null, null, "timestamp " + dir + ", id " + dir, query.getLimitClause())) {
            while (c.moveToNext()) list.add(new LocationModel(c.getString(0), new JSONObject(c.getString(1))));
        } catch (JSONException e) {
            // An unparsable row ends the read; rows parsed before it are still returned.
            TSLog.logger.error(TSLog.error("LocationStore: " + e.getMessage()));
        }
        return list;
    }

    /** The batch a sync posts: every stored row. */
    public List<LocationModel> batch() {
        return query(LocationQuery.create());
    }

    public void destroy(String uuid) {
        helper.getWritableDatabase().delete(TABLE, "uuid = ?", new String[] {uuid});
    }

    /** Removes the given rows (a posted batch). */
    public void destroy(List<LocationModel> records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A single transaction commits all the deletes together, or none of them if one throws.
        // Each destroy(uuid) gets this same database from the helper, so its delete joins the
        // transaction.
        db.beginTransaction();
        try {
            for (LocationModel record : records) destroy(record.uuid);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void destroyAll() {
        // Deletes every row. With AUTOINCREMENT, SQLite does not reuse the old ids afterwards.
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
