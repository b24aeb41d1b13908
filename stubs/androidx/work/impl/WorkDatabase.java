// Stand-in for the work runtime's Room database: the workspec and workname tables in a SQLiteDatabase.
package androidx.work.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sql.SqlQuery;

public final class WorkDatabase {
    public final SQLiteDatabase db;

    public WorkDatabase(SQLiteDatabase db) {
        this.db = db;
        // Only id and state columns, unlike the library's workspec table, which also stores the
        // worker class, input and scheduling fields.
        db.execSQL("CREATE TABLE IF NOT EXISTS workspec (id TEXT PRIMARY KEY, state INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS workname (name TEXT NOT NULL, work_spec_id TEXT NOT NULL,"
                + " PRIMARY KEY (name, work_spec_id))");
    }

    /** The work spec DAO. */
    public Dao workSpecDao() {
        return new Dao(this);
    }

    /** Room's check before a query; here it throws IllegalStateException once the database is closed. */
    public void assertNotSuspendingTransaction() {
        if (!db.isOpen()) {
            throw new IllegalStateException("Cannot access the database after it was closed.");
        }
    }

    public Cursor query(SqlQuery query) {
        return db.rawQuery(query.sql, query.args);
    }

    public static final class Dao {
        public final WorkDatabase database;

        Dao(WorkDatabase database) {
            this.database = database;
        }
    }
}
