/*
 * Holds the two outcomes of validation: ok carries the value to store, which may differ from the
 * input, and error carries only a message, with value left null.
 */
package com.dorbefen.locationmanager.config.meta;

/** Outcome of {@link SpecIndex#validate}: the value to store, or an error message. */
public final class ValidationResult {
    public final boolean ok;
    public final Object value;
    public final String message;

    private ValidationResult(boolean ok, Object value, String message) {
        this.ok = ok;
        this.value = value;
        this.message = message;
    }

    public static ValidationResult ok(Object value) {
        return new ValidationResult(true, value, null);
    }

    public static ValidationResult error(String message) {
        return new ValidationResult(false, null, message);
    }
}
