/*
 * Uses reflection to build, at most once per group, a list of field metadata for each state class.
 * It also stores an invoker for the constructor whose parameter types equal the field types in the
 * order getDeclaredFields returns them. Indexing a class also indexes every nested state class
 * under its dotted flat name, recursively, so indexing geo also indexes geo.filter. Results live
 * in concurrent maps on one singleton, and they are written only inside the synchronized
 * ensureGroupIndexed.
 */
package com.dorbefen.locationmanager.config.meta;

import android.util.Log;

import app.reflect.MetaMapper;

import com.dorbefen.locationmanager.util.ReflectionHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Indexes the fields of each config state class ("group") and the constructor that takes them
 * all, in declaration order. A field whose type is itself a state class is a nested group named
 * {@code group.key}.
 */
public final class FieldIndex {

    public static final String TAG = "FieldIndex";
    public static final String STATE_PACKAGE = "com.dorbefen.locationmanager.config.state";

    /** One indexed field. */
    public static final class Meta {
        /** Flat name, e.g. "geo.distanceFilter" (root fields have no prefix). */
        public final String flat;
        public final ConfigSpec spec;
        public final Class<?> javaType;
        public final Field field;
        public final String key;
        public final boolean isNested;
        public final String nestedGroup;

        /**
         * For a root field the group is "", so flat is just the key, e.g. "enabled"; within geo,
         * the filter field becomes "geo.filter".
         */
        Meta(String group, Field field) {
            this.field = field;
            this.key = field.getName();
            this.flat = group.isEmpty() ? key : group + "." + key;
            // Null for fields without the annotation, such as GeoState.filter.
            this.spec = field.getAnnotation(ConfigSpec.class);
            this.javaType = field.getType();
            Package pkg = javaType.getPackage();
            // The null check covers types with no package, such as primitives; enums in the state
            // package count as plain values, not groups.
            this.isNested = pkg != null && STATE_PACKAGE.equals(pkg.getName()) && !javaType.isEnum();
            // A nested group is named by the field's own flat name.
            this.nestedGroup = isNested ? flat : null;
        }
    }

    private static final FieldIndex INSTANCE = new FieldIndex();

    public final Map<String, List<Meta>> byGroup = new ConcurrentHashMap<>();
    /**
     * Holds the same list instance as byGroup; its key also serves as the already-indexed marker.
     */
    public final Map<String, List<Meta>> orderedByGroup = new ConcurrentHashMap<>();
    /**
     * A group has no entry here when no constructor matched.
     */
    public final Map<String, ReflectionHelper.ConstructorInvoker> ctorsByGroup = new ConcurrentHashMap<>();

    public static FieldIndex get() {
        return INSTANCE;
    }

    /** The key of a meta. */
    public static Object keyOf(Meta meta) {
        return meta.key;
    }

    /** The simple type name of a meta. */
    public static Object typeNameOf(Meta meta) {
        return meta.javaType.getSimpleName();
    }

    /** Indexes {@code cls} under {@code group} (and its nested groups) once. */
    public static synchronized void ensureGroupIndexed(String group, Class<?> cls) {
        FieldIndex idx = INSTANCE;
        // Returns early for a group already indexed. The lock is reentrant, so a recursive call
        // for a nested group runs on the same thread without blocking.
        if (idx.orderedByGroup.containsKey(group)) return;
        List<Meta> metas = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            int mod = f.getModifiers();
            // Only non-synthetic instance fields count, since each must match one constructor
            // parameter.
            if (Modifier.isStatic(mod) || f.isSynthetic()) continue;
            Meta meta = new Meta(group, f);
            metas.add(meta);
            // Nested groups are indexed before the parent's own maps are written.
            if (meta.isNested) ensureGroupIndexed(meta.nestedGroup, meta.javaType);
        }
        Class<?>[] types = new Class<?>[metas.size()];
        for (int i = 0; i < types.length; i++) types[i] = metas.get(i).javaType;
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            // Java forbids two constructors with the same parameter list, so at most one matches;
            // e.g. LoggerState(boolean, int) matches the fields debug and logLevel.
            if (Arrays.equals(c.getParameterTypes(), types)) {
                idx.ctorsByGroup.put(group, ReflectionHelper.createConstructorInvoker(c));
            }
        }
        idx.byGroup.put(group, metas);
        idx.orderedByGroup.put(group, metas);
        // A missing constructor only logs a warning; the metas are still stored.
        if (!idx.ctorsByGroup.containsKey(group)) {
            Log.w(TAG, "No constructor for group '" + group + "' " + describe(metas) + " in "
                    + Arrays.stream(cls.getDeclaredConstructors()).map(new MetaMapper(2)).collect(Collectors.toList()));
        }
    }

    /** "[key:Type, ...]" for log lines. */
    public static String describe(List<Meta> metas) {
        List<?> keys = (List<?>) metas.stream().map(new MetaMapper(0)).collect(Collectors.toList());
        List<?> types = (List<?>) metas.stream().map(new MetaMapper(1)).collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("[");
        // Pairs the two lists by index; both come from the same metas in the same order, so their
        // sizes match.
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(keys.get(i)).append(':').append(types.get(i));
        }
        return sb.append(']').toString();
    }
}
