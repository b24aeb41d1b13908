/*
 * Holds the destination path in a mutable static field and uses java.io.File to check whether a
 * given path could be written.
 */
package com.dorbefen.locationmanager.common;

import java.io.File;

/**
 * Destination that PersistEvent subscribers write to. Read plainly from its names: {@link #target}
 * is the path of the store the subscribers write, set by the app; null means the subscribers keep
 * their own destination. {@link #isWritable} says whether a target can be written: null is, a path
 * is when its file can be written or, not existing yet, its directory can.
 */
public class PublicKeyStore {
    public static String target;
    private static final PublicKeyStore INSTANCE = new PublicKeyStore();

    public static PublicKeyStore getInstance() { return INSTANCE; }

    public boolean isWritable(String target) {
        if (target == null) return true;
        // Made absolute so that a bare relative name still has a parent directory to check.
        // Example: "out.db" that does not exist yet counts as writable when the working directory
        // is writable.
        File file = new File(target).getAbsoluteFile();
        return file.exists() ? file.canWrite() : file.getParentFile() != null && file.getParentFile().canWrite();
    }
}
