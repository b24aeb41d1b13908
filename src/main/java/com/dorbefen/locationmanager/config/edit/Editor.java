/*
 * Stages config edits as flat "group.key" names in one ordered map and applies them together. set
 * checks each value against the spec index and stores what validation returns, and get reads
 * staged values before anything else. The group accessors only prefix keys and call back into this
 * same editor. commit hands the whole map to the config and then empties it, so the editor can be
 * reused for a further batch.
 */
package com.dorbefen.locationmanager.config.edit;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.meta.ValidationResult;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects changes to a {@link TSConfig}. Each value is validated as it is set (coerced, clamped
 * or defaulted as SpecIndex decides; an error keeps the old value and is logged); {@link #commit}
 * applies and persists them before it returns.
 */
public class Editor {

    public final TSConfig config;
    /**
     * When true, get falls back to spec defaults for grouped properties, and commit passes the
     * flag on to the config.
     */
    public final boolean fromDefaults;
    /**
     * Insertion-ordered: setting the same flat name twice keeps its first position but takes the
     * later value.
     */
    public final Map<String, Object> changes = new LinkedHashMap<>();

    public Editor(TSConfig config, boolean fromDefaults) {
        this.config = config;
        this.fromDefaults = fromDefaults;
    }

    /** Sets a flat property, e.g. "geo.distanceFilter". Returns false when the value is refused. */
    public boolean set(String flat, Object value) {
        ValidationResult result;
        // Any IllegalArgumentException from the meta lookup or from validation becomes an error
        // result, so callers get false instead of an exception.
        try {
            TSConfig.meta(flat);
            result = TSConfig.specIndex().validate(flat, value);
        } catch (IllegalArgumentException e) {
            result = ValidationResult.error(e.getMessage());
        }
        // A refused value leaves any earlier staged value for the same name in place.
        if (!result.ok) {
            TSLog.logger.error(TSLog.error("Config: " + result.message));
            return false;
        }
        // Stores result.value, not the argument, so what is staged is the value as validation
        // returned it.
        changes.put(flat, result.value);
        return true;
    }

    /** The value this editor would commit for a flat property. */
    public Object get(String flat) {
        if (changes.containsKey(flat)) return changes.get(flat);
        // Only names with a dot get defaults; root names such as "enabled" still read the live
        // config even when fromDefaults is set.
        if (fromDefaults && flat.contains(".")) return TSConfig.defaultOf(flat);
        return config.get(flat);
    }

    /**
     * Each call builds a new wrapper that holds no state of its own; every wrapper writes into
     * this editor's map.
     */
    public Group geo() { return new Group(this, "geo"); }
    public Group http() { return new Group(this, "http"); }
    public LoggerEditor logger() { return new LoggerEditor(this); }
    public Group app() { return new Group(this, "app"); }
    public Group authorization() { return new Group(this, "authorization"); }

    public void commit() {
        // If config.commit throws, the clear below is skipped and the staged changes remain.
        config.commit(changes, fromDefaults);
        changes.clear();
    }

    /** The sub-editor of one group: properties by key. */
    public static class Group {
        public final Editor editor;
        public final String name;

        public Group(Editor editor, String name) {
            this.editor = editor;
            this.name = name;
        }

        public Group set(String key, Object value) {
            // The boolean from Editor.set is dropped, so a refused value shows up only in the log
            // and chaining continues.
            editor.set(name + "." + key, value);
            return this;
        }

        public Object get(String key) {
            return editor.get(name + "." + key);
        }
    }

    /** The logger group's sub-editor. */
    public static class LoggerEditor extends Group {
        public LoggerEditor(Editor editor) {
            super(editor, "logger");
        }

        public LoggerEditor setLogLevel(int level) {
            set("logLevel", level);
            return this;
        }

        public LoggerEditor setDebug(boolean debug) {
            set("debug", debug);
            return this;
        }
    }
}
