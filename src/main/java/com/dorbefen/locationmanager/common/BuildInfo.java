/*
 * Fixed build settings for the library: debug and snapshot switches, identifiers, version strings,
 * and a signing key identifier with its public key.
 */
package com.dorbefen.locationmanager.common;

/**
 * Shared build configuration constants.
 */
public final class BuildInfo {
    /**
     * Primitive and String constants are inlined into classes that read them at compile time, so
     * changing any value here needs those classes rebuilt.
     */
    public static final boolean IS_DEBUG = false;
    public static final String APPLICATION_ID = "com.dorbefen.tslocationmanager";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_FLAVOR = "v21";
    public static final String LIBRARY_NAME       = "tslocationmanager";
    public static final int BUILD_NUMBER = 20261009;
    public static final String SIGNING_KEY_ID = "ed25519-main-v1";
    public static final String SIGNING_PUBLIC_KEY = "MCowBQYDK2VwAyEAJVzgU8eYwlY1GQeVyeOroGQpFwzkAMS81jqvakA3GHc=";
    public static final String VENDOR_PACKAGE = "com.dorbefen";
    /**
     * Ends with the same version as VERSION_NAME; keep the two in step.
     */
    public static final String LIBRARY_COORDINATES = "com.dorbefen:tslocationmanager:4.6.4";
    public static final boolean IS_SNAPSHOT = false;

    public static final String BUILD_CODE = "4077";
    public static final String VERSION_NAME = "4.6.4";
}
