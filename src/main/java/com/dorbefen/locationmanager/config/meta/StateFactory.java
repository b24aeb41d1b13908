/*
 * Builds default instances of reflectively described state classes, one group at a time.
 * defaultsOf makes sure the group is indexed and then takes the group's ordered field metadata and
 * constructor invoker from FieldIndex. buildArgs turns each metadata entry into one positional
 * constructor argument. It starts from the spec default, coerces it to the field type, and falls
 * back to empty immutable containers, to recursively built nested defaults, and finally to
 * checkArg's zero for primitives. A missing group or a failed invocation is logged with dumpMetas
 * and rethrown, but a nested failure only leaves that field null.
 */
package com.dorbefen.locationmanager.config.meta;

import android.util.Log;

import com.dorbefen.locationmanager.util.ReflectionHelper;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StateFactory {
    public static final String TAG = "StateFactory";

    private StateFactory() {}

    /**
     * args[i] is built from metas.get(i) and passed straight to the invoker, so the metadata order
     * must match the constructor's parameter order.
     */
    public static Object[] buildArgs(String groupName, List<FieldIndex.Meta> metas) {
        Object[] args = new Object[metas.size()];
        for (int i = 0; i < metas.size(); i++) {
            FieldIndex.Meta meta = metas.get(i);
            Object def = SpecIndex.defaultFor(meta);
            // With no spec default, a primitive field gets its boxed zero here, for example an int
            // field gets Integer 0, while a reference field stays null and falls through to the
            // fallbacks below.
            Object value = coerceOrDefault(def, meta.javaType);

            // Empty immutable containers are used only when nothing else supplied a value and the
            // spec declares a collection or map default; a Set field gets an empty set.
            if (value == null && meta.spec != null) {
                if (meta.spec.hasDefaultCollection() &&
                    Collection.class.isAssignableFrom(meta.javaType)) {
                    value = Set.class.isAssignableFrom(meta.javaType) ? Collections.emptySet() : Collections.emptyList();
                } else if (meta.spec.hasDefaultMap() &&
                           Map.class.isAssignableFrom(meta.javaType)) {
                    value = Collections.emptyMap();
                }
            }

            // Runs only when both the default and the container fallback left nothing.
            // nestedDefaults returns null on failure, so a broken nested group leaves the field
            // null instead of failing this group.
            if (meta.isNested && value == null) {
                value = nestedDefaults(meta);
            }

            // This is the last guard before invocation. A primitive slot holding null or the wrong
            // box is replaced by its zero, so reflection does not see an argument it cannot unbox.
            value = checkArg(groupName, meta, def, value);

            args[i] = value;
        }
        return args;
    }

    public static void validateGroup(String groupName, List<FieldIndex.Meta> metas) {
        for (int i = 0; i < metas.size(); i++) {
            FieldIndex.Meta f = metas.get(i);
            final String key = f.key;
            f.javaType.getSimpleName();
        }
    }

    /**
     * Null maps to FALSE or a zero for boolean, int, long, float and double, and to null for every
     * other type. Maps and collections pass through when the field type accepts them. Otherwise
     * SpecIndex.coerce is tried first and its result is normalised to the exact box; if it gives
     * null, coerceTo works on the raw value, e.g. Integer 5 for a long field ends up as Long 5.
     */
    public static Object coerceOrDefault(Object val, Class<?> type) {
        if (val == null) {
            if (type == boolean.class) return Boolean.FALSE;
            if (type == int.class)     return Integer.valueOf(0);
            if (type == long.class)    return Long.valueOf(0L);
            if (type == float.class)   return Float.valueOf(0f);
            if (type == double.class)  return Double.valueOf(0d);
            return null;
        }

        // Pass-through for collections/maps
        if (Map.class.isAssignableFrom(type) && val instanceof Map) return val;
        if (Collection.class.isAssignableFrom(type) && val instanceof Collection) return val;

        Object u = SpecIndex.coerce(val, type);
        if (u != null) {
            return coerceToPrimitive(u, type);
        }
        return coerceTo(val, type);
    }

    /**
     * Only changes a value whose box differs from the target, using Number's conversion methods,
     * so Double 2.7 for an int field becomes 2. For booleans a nonzero number is true, and a
     * trimmed string is true only if it equals "true" ignoring case. Values it cannot convert,
     * such as a String for an int field, come back unchanged.
     */
    public static Object coerceToPrimitive(Object val, Class<?> type) {
        if ((type == float.class || type == Float.class)
            && val instanceof Number
            && !(val instanceof Float)) {
            val = ((Number)val).floatValue();
        } else if ((type == double.class || type == Double.class)
            && val instanceof Number
            && !(val instanceof Double)) {
            val = ((Number)val).doubleValue();
        } else if ((type == int.class || type == Integer.class)
            && val instanceof Number
            && !(val instanceof Integer)) {
            val = ((Number)val).intValue();
        } else if ((type == long.class || type == Long.class)
            && val instanceof Number
            && !(val instanceof Long)) {
            val = ((Number)val).longValue();
        } else if ((type == boolean.class || type == Boolean.class)
            && !(val instanceof Boolean)) {
            if (val instanceof Number) {
                val = ((Number)val).intValue() != 0;
            } else if (val instanceof String) {
                val = Boolean.parseBoolean(((String)val).trim());
            }
        }
        return val;
    }

    /**
     * Throws IllegalStateException when the group has no metadata or no constructor invoker. Any
     * failure inside the invoker is logged with the metadata dump and wrapped in a
     * RuntimeException that keeps the cause.
     */
    public static <S> S defaultsOf(Class<S> cls, String groupName) {
        FieldIndex.ensureGroupIndexed(groupName, cls);
        List<FieldIndex.Meta> metas = FieldIndex.get().orderedByGroup.get(groupName);
        if (metas == null || metas.isEmpty()) {
            throw new IllegalStateException("Missing metadata for group: " + groupName);
        }

        ReflectionHelper.ConstructorInvoker invoker = FieldIndex.get().ctorsByGroup.get(groupName);
        if (invoker == null) {
            Log.e(TAG, "No ctor for group: " + groupName);
            dumpMetas(cls, metas);
            throw new IllegalStateException("No ctor for group: " + groupName);
        }

        Object[] args = buildArgs(groupName, metas);

        try {
            // S is erased, so this cast checks nothing here; a mismatched type would surface only
            // at the caller's assignment.
            @SuppressWarnings("unchecked")
            S result = (S) invoker.invoke(args);
            return result;
        } catch (Throwable t) {
            Log.e(TAG, "Invoke failed for group '" + groupName + "'", t);
            dumpMetas(cls, metas);
            throw new RuntimeException("Failed to build defaults for group " + groupName + ": " + t.getMessage(), t);
        }
    }

    /**
     * Recursion point for nested fields: the nested group may itself hold nested fields. Every
     * Throwable, including defaultsOf's IllegalStateException, is caught and turned into a warning
     * and a null.
     */
    public static Object nestedDefaults(FieldIndex.Meta f) {
        try {
            return defaultsOf(f.javaType, f.nestedGroup);
        } catch (Throwable inner) {
            Log.w(TAG, "Failed to build nested defaults for group '" + f.nestedGroup + "'", inner);
            return null;
        }
    }

    /**
     * A primitive field accepts only the exactly matching box for long, int, float, double or
     * boolean. Anything else is logged with the expected type and the default and argument
     * classes, then replaced by coerceOrDefault's zero for that type. Reference fields return arg
     * as is, null included.
     */
    public static Object checkArg(String groupName, FieldIndex.Meta meta, Object def, Object arg) {
        if (meta.javaType.isPrimitive()) {
            // Primitive expectations (box via autoboxing when passed as Object)
            if ((meta.javaType == long.class && arg instanceof Long)
                || (meta.javaType == int.class && arg instanceof Integer)
                || (meta.javaType == float.class && arg instanceof Float)
                || (meta.javaType == double.class && arg instanceof Double)
                || (meta.javaType == boolean.class && arg instanceof Boolean)) {
                return arg;
            }
            Log.e(TAG, "[BAD ARG] group='" + groupName + "' key=" + meta.key +
                " expected=" + meta.javaType.getSimpleName() +
                " defClass=" + (def == null ? "<null>" : def.getClass().getName()) +
                " argClass=" + (arg == null ? "<null>" : arg.getClass().getName()));
            return coerceOrDefault(null, meta.javaType);
        }
        return arg;
    }

    public static void logField(int i, FieldIndex.Meta f, Object value) {
        String key = f.key;
        if (value != null) {
            value.toString();
        }
    }

    /**
     * Writes diagnostics at error level so metadata can be compared with the real constructors. It
     * logs the field count, the keys with nested ones marked, for example "keys=[a, b (nested)]",
     * the simple type names in the same order, and every declared constructor of cls.
     */
    public static void dumpMetas(Class<?> cls, List<FieldIndex.Meta> metas) {
        StringBuilder keys = new StringBuilder("[");
        StringBuilder types = new StringBuilder("[");
        for (int i = 0; i < metas.size(); i++) {
            if (i > 0) { keys.append(", "); types.append(", "); }
            keys.append(metas.get(i).key);
            keys.append(metas.get(i).isNested ? " (nested)" : "");
            types.append(metas.get(i).javaType.getSimpleName());
        }
        keys.append("]");
        types.append("]");

        Log.e(TAG, "metas.size=" + metas.size());
        Log.e(TAG, "keys=" + keys);
        Log.e(TAG, "types=" + types);

        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            Log.e(TAG, "ctor: " + c.toString());
        }
    }

    /**
     * Number targets take any Number through its conversion method, e.g. Long 3 for a float field
     * becomes 3.0f. Booleans follow coerceToPrimitive's rules, a String target takes
     * String.valueOf of any other value, and any pair not handled is returned unchanged.
     */
    public static Object coerceTo(Object value, Class<?> targetType) {
        // floats
        if (targetType == float.class || targetType == Float.class) {
            if (value instanceof Float) return value;
            if (value instanceof Number) return ((Number) value).floatValue();
        }
        // doubles
        if (targetType == double.class || targetType == Double.class) {
            if (value instanceof Double) return value;
            if (value instanceof Number) return ((Number) value).doubleValue();
        }
        // ints
        if (targetType == int.class || targetType == Integer.class) {
            if (value instanceof Integer) return value;
            if (value instanceof Number) return ((Number) value).intValue();
        }
        // longs
        if (targetType == long.class || targetType == Long.class) {
            if (value instanceof Long) return value;
            if (value instanceof Number) return ((Number) value).longValue();
        }
        // booleans
        if (targetType == boolean.class || targetType == Boolean.class) {
            if (value instanceof Boolean) return value;
            if (value instanceof Number) return ((Number) value).intValue() != 0;
            if (value instanceof String) return Boolean.parseBoolean(((String) value).trim());
        }
        // strings
        if (targetType == String.class && !(value instanceof String)) {
            return String.valueOf(value);
        }
        return value;
    }
}
