/*
 * Holds the logger group's settings, which Editor.LoggerEditor edits. The constructor's (boolean,
 * int) matches the field order, as FieldIndex requires.
 */
package com.dorbefen.locationmanager.config.state;

import com.dorbefen.locationmanager.config.meta.ConfigSpec;

/** Logging settings. */
public class LoggerState {
    /** Plays debug sounds. */
    @ConfigSpec(hasDefaultBoolean = true)
    public boolean debug;
    /** 0 off, 1 error, 2 warning, 3 info, 4 debug, 5 verbose. */
    @ConfigSpec(hasDefaultInt = true, defaultInt = 3, oneOf = {"0", "1", "2", "3", "4", "5"})
    public int logLevel;

    public LoggerState(boolean debug, int logLevel) {
        this.debug = debug;
        this.logLevel = logLevel;
    }
}
