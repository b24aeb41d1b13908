package com.dorbefen.locationmanager.logger;

/**
 * SQLite store of kept log entries (time, level, message), written on the log thread.
 */
public class TSSQLiteAppender {

    public void append(int level, String message) {
        throw new UnsupportedOperationException("PENDING");
    }

    /** Runs one write step, then its completion (DispatchRunnable kind 23). */
    public void a(Runnable step, Runnable completion) {
        throw new UnsupportedOperationException("PENDING");
    }
}
