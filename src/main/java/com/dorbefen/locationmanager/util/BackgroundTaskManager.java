package com.dorbefen.locationmanager.util;

/** Background tasks that keep the process alive while they run. */
public class BackgroundTaskManager {
    /** PENDING: one background task; its steps are run through app/background's BackgroundTaskRunnable. */
    public static class a_2 {
        public void f() { throw new UnsupportedOperationException("PENDING"); }
        public void g() { throw new UnsupportedOperationException("PENDING"); }
        public void h() { throw new UnsupportedOperationException("PENDING"); }
        public void i() { throw new UnsupportedOperationException("PENDING"); }
        public void j() { throw new UnsupportedOperationException("PENDING"); }
    }
}
