/*
 * Holds the SDK's settings and run state as one state object per group, loaded from a single JSON
 * string in SharedPreferences and read and written by reflection. The constructor builds defaults
 * for every group and then overlays the stored values field by field, so missing keys keep their
 * defaults and unknown keys are ignored. Reads go through the typed group accessors or get(flat).
 * Writes go through an Editor, whose commit calls commit here; that sets the fields, rewrites the
 * whole JSON synchronously and then notifies listeners outside the lock. Every meta lookup needs
 * FieldIndex filled first, which specIndex ensures.
 */
package com.dorbefen.locationmanager.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbefen.locationmanager.common.BootDetector;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.meta.FieldIndex;
import com.dorbefen.locationmanager.config.meta.SpecIndex;
import com.dorbefen.locationmanager.config.meta.StateFactory;
import com.dorbefen.locationmanager.config.state.AppState;
import com.dorbefen.locationmanager.config.state.AuthorizationState;
import com.dorbefen.locationmanager.config.state.GeoState;
import com.dorbefen.locationmanager.config.state.HttpState;
import com.dorbefen.locationmanager.config.state.LoggerState;
import com.dorbefen.locationmanager.config.state.RootState;
import com.dorbefen.locationmanager.location.Odometer;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's configuration and run state, one state object per group, persisted as JSON in
 * SharedPreferences. Values reach it only through an {@link Editor}, whose commit validates them
 * against each field's {@code @ConfigSpec}.
 */
public class TSConfig {

    public static final String PREFS_NAME = "TSLocationManagerConfig";
    public static final String KEY_CONFIG = "config";

    /** Group name -> state class; "" is the root group. */
    public static final Map<String, Class<?>> GROUPS = new LinkedHashMap<>();
    static {
        // LinkedHashMap keeps this order, so the root group is handled first and the groups appear
        // in a stable order in the JSON. Root fields sit at the top level of the stored JSON;
        // every other group is an object nested under its name.
        GROUPS.put("", RootState.class);
        GROUPS.put("geo", GeoState.class);
        GROUPS.put("http", HttpState.class);
        GROUPS.put("logger", LoggerState.class);
        GROUPS.put("app", AppState.class);
        GROUPS.put("authorization", AuthorizationState.class);
    }

    /** Told which flat names a commit changed. */
    public interface OnChangeListener {
        void onChange(Set<String> changed);
    }

    /**
     * Created lazily with double-checked locking; clearInstance resets it.
     */
    private static volatile TSConfig instance;
    /**
     * Built once, from the field metadata of every group.
     */
    private static volatile SpecIndex specIndex;

    public final Context context;
    private final SharedPreferences prefs;
    /**
     * Maps each group name to its state object. A fromDefaults commit replaces the objects of
     * non-root groups, so a group object held by a caller goes stale after such a reset.
     */
    private final Map<String, Object> states = new LinkedHashMap<>();
    /**
     * A copy-on-write list lets listeners be added or removed while commit iterates over it.
     */
    private final List<OnChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile so that isFirstBoot sees commit's write without taking the lock.
     */
    private volatile boolean isFirstBoot;

    public static TSConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (TSConfig.class) {
                // Uses the application context so the singleton never holds an Activity.
                if (instance == null) instance = new TSConfig(context.getApplicationContext());
            }
        }
        return instance;
    }

    /** Drops the singleton so the next getInstance reloads from storage (a restart). */
    public static synchronized void clearInstance() {
        // Callers that already hold the old instance keep it, listeners included; only later
        // getInstance calls reload from storage.
        instance = null;
    }

    /** Validation index over every group's fields. */
    public static SpecIndex specIndex() {
        if (specIndex == null) {
            synchronized (TSConfig.class) {
                if (specIndex == null) {
                    for (Map.Entry<String, Class<?>> g : GROUPS.entrySet()) {
                        // Every group is indexed before SpecIndex.build reads FieldIndex.get(), so
                        // the index covers all groups.
                        FieldIndex.ensureGroupIndexed(g.getKey(), g.getValue());
                    }
                    specIndex = SpecIndex.build(FieldIndex.get());
                }
            }
        }
        return specIndex;
    }

    protected TSConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Called first so FieldIndex is filled before defaults and load read it.
        specIndex();
        for (String group : GROUPS.keySet()) states.put(group, defaults(group));
        String stored = prefs.getString(KEY_CONFIG, null);
        // No stored string means no config has ever been committed.
        isFirstBoot = (stored == null);
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                for (String group : GROUPS.keySet()) {
                    // Root values come from the top level; each other group comes from its nested
                    // object and is skipped when that object is absent or not an object.
                    JSONObject values = group.isEmpty() ? json : json.optJSONObject(group);
                    if (values != null) load(group, states.get(group), values);
                }
            } catch (JSONException e) {
                // Unparsable stored JSON leaves every group at its defaults; isFirstBoot stays
                // false because a string was present.
                TSLog.logger.error(TSLog.error("TSConfig: stored config unreadable: " + e.getMessage()));
            }
        }
        // The log level follows the logger group as just loaded.
        TSLog.setLogLevel(logger().logLevel);
    }

    private static Object defaults(String group) {
        return StateFactory.defaultsOf(GROUPS.get(group), group);
    }

    private static void load(String group, Object state, JSONObject values) {
        // Walks only the indexed fields, so stored keys without a matching field are ignored.
        for (FieldIndex.Meta meta : FieldIndex.get().orderedByGroup.get(group)) {
            if (!values.has(meta.key)) continue;
            try {
                // A nested field recurses into the existing nested state object under its nested
                // group name and updates it in place.
                if (meta.isNested) {
                    JSONObject nested = values.optJSONObject(meta.key);
                    if (nested != null) load(meta.nestedGroup, meta.field.get(state), nested);
                } else {
                    // Coerces in two steps: SpecIndex.coerce with the field's metadata, then
                    // StateFactory.coerceOrDefault to the field's Java type.
                    Object value = SpecIndex.coerce(meta, values.opt(meta.key));
                    meta.field.set(state, StateFactory.coerceOrDefault(value, meta.javaType));
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be set is logged and skipped; the other fields still load.
                TSLog.logger.error(TSLog.error("TSConfig: cannot load " + meta.flat), e);
            }
        }
    }

    // ── Groups ──────────────────────────────────────────────────────────────

    public RootState root() { return (RootState) states.get(""); }
    /**
     * Each accessor casts the current object from states, so after a fromDefaults commit it
     * returns the new object.
     */
    public GeoState geo() { return (GeoState) states.get("geo"); }
    public HttpState http() { return (HttpState) states.get("http"); }
    public LoggerState logger() { return (LoggerState) states.get("logger"); }
    public AppState app() { return (AppState) states.get("app"); }
    public AuthorizationState authorization() { return (AuthorizationState) states.get("authorization"); }

    // ── Run state ───────────────────────────────────────────────────────────

    /** True until the first commit of an editor persists a config. */
    public boolean isFirstBoot() { return isFirstBoot; }
    /**
     * The run-state getters read root fields directly, without taking the lock.
     */
    public boolean getEnabled() { return root().enabled; }
    public boolean getIsMoving() { return root().isMoving; }
    public int getTrackingMode() { return root().trackingMode; }
    public boolean getSchedulerEnabled() { return root().schedulerEnabled; }
    /**
     * Only trackingMode 1 counts here; any other value returns false.
     */
    public boolean isLocationTrackingMode() { return root().trackingMode == 1; }
    public double getOdometerError() { return Odometer.getInstance(context).getOdometerError(); }
    public boolean didDeviceReboot() { return BootDetector.detectReboot(context); }

    public void setEnabled(boolean enabled) { setRoot("enabled", enabled); }
    /** Readable at once; persisted. */
    public void setIsMoving(boolean isMoving) { setRoot("isMoving", isMoving); }
    public void setTrackingMode(int mode) { setRoot("trackingMode", mode); }
    public void setSchedulerEnabled(boolean enabled) { setRoot("schedulerEnabled", enabled); }

    /**
     * Each setter builds a one-key editor and commits it, so the value is validated, the whole
     * config is persisted and listeners are notified.
     */
    private void setRoot(String key, Object value) {
        Editor editor = edit();
        editor.set(key, value);
        editor.commit();
    }

    /** Whether {@code location} is kept in the store under http.persistMode. */
    public boolean shouldPersist(TSLocation location) {
        // Mode 2 keeps every location, 1 keeps all but geofence locations, -1 keeps only geofence
        // locations, and any other value, 0 included, keeps none. Example: persistMode 1 with a
        // geofence location returns false.
        int mode = http().persistMode;
        boolean geofence = location.getLocationType() == TSLocation.TYPE_GEOFENCE;
        switch (mode) {
            case 2:  return true;
            case 1:  return !geofence;
            case -1: return geofence;
            default: return false;
        }
    }

    // ── Editing ─────────────────────────────────────────────────────────────

    public Editor edit() {
        // false means the commit applies changes on top of the current values.
        return new Editor(this, false);
    }

    /** An editor whose commit first returns every setting (not the run state) to its default. */
    public Editor editFromDefaults() {
        return new Editor(this, true);
    }

    /**
     * Listeners run on the committing thread, after the lock has been released.
     */
    public void addListener(OnChangeListener listener) { listeners.add(listener); }
    public void removeListener(OnChangeListener listener) { listeners.remove(listener); }

    /** The current value of a flat name, e.g. "geo.distanceFilter". */
    public synchronized Object get(String flat) {
        // Synchronized so the read cannot interleave with a commit's field writes.
        try {
            FieldIndex.Meta meta = meta(flat);
            return meta.field.get(owner(flat));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The default of a flat name. */
    public static Object defaultOf(String flat) {
        // Makes sure the spec index exists, since this static method may run before any instance
        // is built.
        specIndex();
        FieldIndex.Meta meta = meta(flat);
        SpecIndex.Spec spec = specIndex.byFlat.get(flat);
        // A flat name with no spec entry passes null, and coerceOrDefault then decides the value
        // from the Java type alone.
        Object value = StateFactory.coerceOrDefault(spec != null ? SpecIndex.defaultFor(spec) : null, meta.javaType);
        // A collection's default is the empty list (or set), as StateFactory builds it.
        if (value != null || meta.spec == null || !meta.spec.hasDefaultCollection()) return value;
        // A Set-typed field gets an immutable empty set; any other collection gets an immutable
        // empty list.
        return Set.class.isAssignableFrom(meta.javaType) ? Collections.emptySet() : Collections.emptyList();
    }

    /** Applies validated changes and persists them before returning. Used by {@link Editor#commit}. */
    public void commit(Map<String, Object> changes, boolean fromDefaults) {
        // The lock covers the field writes and the persist, so a get or toJson on another thread
        // sees either none of the changes or all of them.
        synchronized (this) {
            if (fromDefaults) {
                for (String group : GROUPS.keySet()) {
                    // The root group is not reset, so run state such as enabled and isMoving
                    // survives a fromDefaults commit.
                    if (!group.isEmpty()) states.put(group, defaults(group));
                }
            }
            // Changes are applied after the reset, so they override the defaults.
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                try {
                    FieldIndex.Meta meta = meta(change.getKey());
                    // owner resolves the state object at this point, after any reset, so writes
                    // land on the current objects.
                    meta.field.set(owner(change.getKey()), StateFactory.coerceOrDefault(change.getValue(), meta.javaType));
                } catch (IllegalAccessException e) {
                    // A field that fails is logged and skipped; the rest of the commit still
                    // persists.
                    TSLog.logger.error(TSLog.error("TSConfig: cannot set " + change.getKey()), e);
                }
            }
            // SharedPreferences.commit writes synchronously, so the config is on disk before this
            // method returns.
            prefs.edit().putString(KEY_CONFIG, toJson().toString()).commit();
            isFirstBoot = false;
            TSLog.setLogLevel(logger().logLevel);
        }
        // Runs outside the lock, so slow listeners do not block other threads' reads. Each
        // listener receives the keys of this commit's changes map.
        for (OnChangeListener listener : listeners) listener.onChange(changes.keySet());
    }

    /** The field of a flat name; IllegalArgumentException when there is none. */
    public static FieldIndex.Meta meta(String flat) {
        // The group is everything before the last dot. Example: "geo.distanceFilter" is looked up
        // in group "geo", and a bare name in the root group "".
        int dot = flat.lastIndexOf('.');
        String group = dot < 0 ? "" : flat.substring(0, dot);
        List<FieldIndex.Meta> metas = FieldIndex.get().byGroup.get(group);
        if (metas != null) {
            for (FieldIndex.Meta m : metas) {
                if (m.flat.equals(flat)) return m;
            }
        }
        throw new IllegalArgumentException("Unknown config property: " + flat);
    }

    /** The state object holding the field named by {@code flat}. */
    private Object owner(String flat) throws IllegalAccessException {
        // Walks nested groups. Example: for "a.b.c" it starts at state "a", reads the field "a.b"
        // from it and returns that object, which holds c.
        String[] parts = flat.split("\\.");
        if (parts.length == 1) return states.get("");
        Object target = states.get(parts[0]);
        String group = parts[0];
        for (int i = 1; i < parts.length - 1; i++) {
            group = group + "." + parts[i];
            target = meta(group).field.get(target);
        }
        return target;
    }

    // ── JSON ────────────────────────────────────────────────────────────────

    public synchronized JSONObject toJson() {
        // Root fields form the top level and each other group is added under its name, matching
        // how the constructor reads the JSON back.
        JSONObject json = toJson("", states.get(""));
        try {
            for (String group : GROUPS.keySet()) {
                if (!group.isEmpty()) json.put(group, toJson(group, states.get(group)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Collections become JSONArray, nested fields recurse into their own objects, and other values
     * are put as they are.
     */
    private static JSONObject toJson(String group, Object state) {
        JSONObject json = new JSONObject();
        try {
            for (FieldIndex.Meta meta : FieldIndex.get().orderedByGroup.get(group)) {
                Object value = meta.field.get(state);
                if (meta.isNested) {
                    json.put(meta.key, toJson(meta.nestedGroup, value));
                } else if (value instanceof Collection) {
                    json.put(meta.key, new JSONArray((Collection<?>) value));
                } else {
                    // JSONObject.NULL keeps the key present, whereas putting a plain null would
                    // remove it.
                    json.put(meta.key, value == null ? JSONObject.NULL : value);
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            // Reflection and JSON failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
