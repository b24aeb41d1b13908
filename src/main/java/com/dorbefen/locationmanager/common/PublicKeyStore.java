package com.dorbefen.locationmanager.common;

/** Destination that PersistEvent subscribers write to. */
public class PublicKeyStore {
    public static String target;
    private static final PublicKeyStore INSTANCE = new PublicKeyStore();

    public static PublicKeyStore getInstance() { return INSTANCE; }

    public boolean isWritable(String target) { throw new UnsupportedOperationException("PENDING"); }
}
