/*
 * Maps each flat parameter name to its field metadata and ConfigSpec, and turns incoming values
 * into values that fit those specs. build fills byFlat from a FieldIndex, and validate needs that
 * map: a name missing from it passes through unchecked. validate rejects deprecated names, coerces
 * the value, then runs checkValue, whose range, format and one-of checks swap a failing value for
 * the spec default, or return an error when there is none. The static coerce(Meta, Object) and
 * coerceBounded paths work without the map and clamp numbers into bounds instead of replacing
 * them. defaultFor, zeroFor and fallbackFor supply the replacement values used by every path.
 */
package com.dorbefen.locationmanager.config.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps flat param name -> field + spec.
 * Provides defaults, coercion, clamping, and range/format validation.
 */
public final class SpecIndex {
    /**
     * Pairs a field's metadata with its spec, so the check methods can read bounds from the spec
     * and defaults from the metadata through one object.
     */
    public static final class Spec {
        public final FieldIndex.Meta meta;
        public final ConfigSpec spec;
        public Spec(FieldIndex.Meta meta, ConfigSpec spec) { this.meta = meta; this.spec = spec; }
    }

    /**
     * Keyed by Meta.flat and filled by build; put replaces, so only one entry survives per flat
     * name.
     */
    public final Map<String, Spec> byFlat = new HashMap<>();

    /**
     * Walks every group's metadata and registers only fields that carry a spec; fields without one
     * stay out of byFlat and so pass validate unchanged. If two fields share a flat name, the one
     * visited last wins.
     */
    public static SpecIndex build(FieldIndex idx) {
        SpecIndex out = new SpecIndex();
        for (Map.Entry<String, java.util.List<FieldIndex.Meta>> e : idx.byGroup.entrySet()) {
            for (FieldIndex.Meta m : e.getValue()) {
                ConfigSpec s = m.spec;
                if (s != null) out.byFlat.put(m.flat, new Spec(m, s));
            }
        }
        return out;
    }

    /** Returns default for a given field/spec; null if none. */
    public static Object defaultFor(Spec spec) {
        return defaultFor(spec.meta);
    }

    /**
     * Tries the spec's typed defaults in a fixed order and returns the first that applies to the
     * field's type; with no spec at all it falls back to the zero value of the type. Returns null
     * when nothing applies, which callers read as "no default".
     */
    public static Object defaultFor(FieldIndex.Meta meta) {
        ConfigSpec s = meta.spec;
        Class<?> t = meta.javaType;

        if (s == null) {
            return zeroFor(t);
        }
        if ((t == boolean.class || t == Boolean.class) && s.hasDefaultBoolean()) return s.defaultBoolean();
        if ((t == int.class || t == Integer.class) && s.hasDefaultInt()) return s.defaultInt();
        if ((t == long.class || t == Long.class) && s.hasDefaultLong()) return s.defaultLong();
        // A float field with a double default of 0.5 gets 0.5f, so the boxed type matches the
        // field.
        if ((t == float.class || t == Float.class || t == double.class || t == Double.class) && s.hasDefaultDouble()) {
            double d = s.defaultDouble();
            return (t == float.class || t == Float.class) ? (float) d : d;
        }
        if (t == String.class && s.hasDefaultString()) return s.defaultString();
        // Only the presence of a map default is tested; the result is always an empty immutable
        // map, whatever the spec holds.
        if (Map.class.isAssignableFrom(meta.field.getType()) && s.hasDefaultMap()) return java.util.Collections.emptyMap();
        if (s.hasDefaultJson()) {
            // A JSON default that fails to parse returns null here at once, so defaultValue is
            // never tried for that field.
            try { return new org.json.JSONObject(s.defaultJson()); } catch (JSONException ignored) { return null; }
        }
        // Generic fallback to defaultValue() if set
        String raw = s.defaultValue();
        // Reached only when no typed default matched; for example an int field with defaultValue "
        // 42 " gives 42, because coerce trims before parsing, and a parse failure yields null.
        if (raw != null && !raw.isEmpty()) {
            try { return coerce(raw, t); } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Boxed zero values for the primitive and wrapper types, used when a field has no spec; every
     * other type gets null.
     */
    public static Object zeroFor(Class<?> t) {
        if (t == boolean.class || t == Boolean.class) return Boolean.FALSE;
        if (t == int.class || t == Integer.class) return 0;
        if (t == long.class || t == Long.class) return 0L;
        if (t == float.class || t == Float.class) return 0f;
        if (t == double.class || t == Double.class) return 0d;
        return null; // objects default null
    }

    /** Best-effort coercion from arbitrary incoming value to the Java type of the field. */
    public static Object coerce(Object in, Class<?> target) {
        // Returns null both for absent input (null or JSON null) and when no rule fits, so callers
        // cannot tell the two apart and treat both as a failure. For a primitive target,
        // isInstance is always false, so boxed inputs go on to the type branches below.
        if (in == null) return null;
        if (in == org.json.JSONObject.NULL) return null;

        // already correct?
        if (target.isInstance(in)) return in;

        // numbers
        if (target == int.class || target == Integer.class) {
            // intValue truncates and wraps: 3.9 becomes 3, and the long 4294967296 becomes 0.
            if (in instanceof Number) return ((Number) in).intValue();
            if (in instanceof String) {
                // A string that fails to parse falls through; no later branch matches an int
                // target, so the result is null.
                try { return Integer.parseInt(((String) in).trim()); } catch (Exception ignore) {}
            }
        }
        if (target == long.class || target == Long.class) {
            if (in instanceof Number) return ((Number) in).longValue();
            if (in instanceof String) {
                try { return Long.parseLong(((String) in).trim()); } catch (Exception ignore) {}
            }
        }
        if (target == float.class || target == Float.class) {
            if (in instanceof Number) return ((Number) in).floatValue();
            if (in instanceof String) {
                try { return Float.parseFloat(((String) in).trim()); } catch (Exception ignore) {}
            }
        }
        if (target == double.class || target == Double.class) {
            if (in instanceof Number) return ((Number) in).doubleValue();
            if (in instanceof String) {
                try { return Double.parseDouble(((String) in).trim()); } catch (Exception ignore) {}
            }
        }
        // Accepts true/1/yes and false/0/no in any case; other strings give null. A number is true
        // when its intValue is non-zero, so 0.5 truncates to 0 and gives false.
        if (target == boolean.class || target == Boolean.class) {
            if (in instanceof Boolean) return in;
            if (in instanceof String) {
                String s = ((String) in).trim().toLowerCase();
                if (s.equals("true") || s.equals("1") || s.equals("yes")) return true;
                if (s.equals("false") || s.equals("0") || s.equals("no")) return false;
            }
            if (in instanceof Number) return ((Number) in).intValue() != 0;
        }

        // strings
        if (target == String.class) return String.valueOf(in).trim();

        // Map/JSON -> Map<String,Object>
        if (java.util.Map.class.isAssignableFrom(target)) {
            // Shallow copy: nested JSONObjects and JSONArrays stay as JSON types in the new
            // HashMap.
            if (in instanceof JSONObject) {
                JSONObject jo = (JSONObject) in;
                Map<String,Object> m = new HashMap<>();
                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    m.put(k, jo.opt(k)); // keep as-is
                }
                return m;
            }
            // Reached only when the input is a Map but not an instance of the target type; keys
            // are turned into strings.
            if (in instanceof Map) {
                @SuppressWarnings("unchecked") Map<Object,Object> m = (Map<Object,Object>) in;
                return coerceToStringyMap(m);
            }
        }

        // arrays/lists -> List<Object> (a Set target gets a Set)
        if (java.util.List.class.isAssignableFrom(target) || java.util.Collection.class.isAssignableFrom(target)) {
            // JSON nulls are dropped and scalars are stringified and trimmed, so [1, " a ", null]
            // becomes ["1", "a"]. A Set target gets a LinkedHashSet, which keeps first-seen order
            // and drops duplicates.
            if (in instanceof org.json.JSONArray) {
                org.json.JSONArray ja = (org.json.JSONArray) in;
                List<Object> out = new ArrayList<>(ja.length());
                for (int i = 0; i < ja.length(); i++) {
                    Object v = ja.opt(i);
                    if (v == null || v == org.json.JSONObject.NULL) continue;
                    // keep nested JSON as-is, stringify everything else
                    if (v instanceof org.json.JSONObject || v instanceof org.json.JSONArray) {
                        out.add(v);
                    } else {
                        out.add(String.valueOf(v).trim());
                    }
                }
                return Set.class.isAssignableFrom(target) ? new LinkedHashSet<>(out) : out;
            }
            // Reached only when the collection is not already an instance of the target, for
            // example a List input for a Set target.
            if (in instanceof Collection) {
                Collection<?> src = (Collection<?>) in;
                List<Object> out = new ArrayList<>(src.size());
                for (Object v : src) {
                    if (v == null || v == org.json.JSONObject.NULL) continue;
                    if (v instanceof org.json.JSONObject || v instanceof org.json.JSONArray) {
                        out.add(v);
                    } else {
                        out.add(String.valueOf(v).trim());
                    }
                }
                return Set.class.isAssignableFrom(target) ? new LinkedHashSet<>(out) : out;
            }
            // Reflection reads primitive arrays too: int[]{1, 2} becomes ["1", "2"].
            if (in.getClass().isArray()) {
                int n = java.lang.reflect.Array.getLength(in);
                List<Object> out = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    Object v = java.lang.reflect.Array.get(in, i);
                    if (v == null || v == org.json.JSONObject.NULL) continue;
                    if (v instanceof org.json.JSONObject || v instanceof org.json.JSONArray) out.add(v);
                    else out.add(String.valueOf(v).trim());
                }
                return Set.class.isAssignableFrom(target) ? new LinkedHashSet<>(out) : out;
            }
        }

        // Fallback: cannot coerce
        return null;
    }

    /** Copies a map with String keys; values other than strings, numbers and booleans are stringified. */
    public static Map<String,Object> coerceToStringyMap(Object in) {
        // Null or non-map input gives an empty immutable map. Keys go through String.valueOf, so a
        // null key becomes "null", and keys with the same text collapse into one entry, the later
        // one in iteration order winning.
        if (in == null) return Collections.emptyMap();
        if (in instanceof Map) {
            Map<?,?> src = (Map<?,?>) in;
            Map<String,Object> out = new HashMap<>();
            for (Map.Entry<?,?> e : src.entrySet()) {
                String k = String.valueOf(e.getKey());
                Object v = e.getValue();
                // preserve primitives/strings as-is; stringify others
                if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
                    out.put(k, v);
                } else {
                    out.put(k, String.valueOf(v));
                }
            }
            return out;
        }
        return Collections.emptyMap();
    }


    /** Validate (and coerce) against ConfigSpec. On failure: clamp to default or fallback. */
    public ValidationResult validate(String flat, Object value) {
        // The lookup needs build to have filled byFlat first.
        Spec s = byFlat.get(flat);
        if (s == null) return ValidationResult.ok(value); // unregistered -> allow

        ConfigSpec cs = s.spec;
        // A deprecated name is an error whatever its value; no coercion is attempted.
        if (!cs.deprecatedFor().isEmpty()) {
            // Deprecated: produce error message.
            return ValidationResult.error("Property '" + flat + "' is deprecated. Use '" + cs.deprecatedFor() + "'.");
        }

        // A comma list is stored in the form loading gives it.
        if (cs.commaList()) value = coerce(s.meta, value);
        // Type coercion
        Object coerced = coerce(value, s.meta.javaType);
        // For a comma-list field the value has already been through coerce(Meta, Object), which
        // may itself have substituted a default. Null here means coercion to the field type
        // failed.
        if (coerced == null) {
            // mismatch -> clamp to default or error
            Object dv = defaultFor(s);
            return dv != null
                    ? ValidationResult.ok(dv)
                    : ValidationResult.error("Type mismatch for '" + flat + "'");
        }

        // Range / format
        // A failed check returns the spec's default (or an error) in place of the coerced value.
        return checkValue(flat, coerced, s);
    }

    /**
     * Numbers go through the range check, then the numeric one-of check; strings go through regex
     * and then exact one-of; other objects reach checkOneOf, which only acts on numbers, so they
     * pass unchanged. The first check that substitutes a value ends the run, and the substituted
     * default is not checked again.
     */
    public final ValidationResult checkValue(String flat, Object coerced, Spec s) {
        // Range
        if (coerced instanceof Number) {
            ValidationResult r = checkRange(flat, (Number) coerced, s);
            // The checks return the same object when nothing changed, so comparing references
            // detects a substituted default.
            if (!r.ok || r.value != coerced) return r;
        }
        // Format / enum
        if (coerced instanceof String) {
            ValidationResult r = checkFormat(flat, (String) coerced, s);
            if (!r.ok || r.value != coerced) return r;
        } else {
            // Numeric enum check
            ValidationResult r = checkOneOf(flat, coerced, s);
            if (!r.ok || r.value != coerced) return r;
        }
        return ValidationResult.ok(coerced);
    }

    /**
     * Both the double bounds and the long bounds must hold, and a violation is replaced by the
     * default rather than clamped. The long check truncates first, so 2.9 against a maxLong of 2
     * becomes 2 and passes.
     */
    public final ValidationResult checkRange(String flat, Number n, Spec s) {
        ConfigSpec cs = s.spec;
        // use double for float/int/long comparisons safely
        double d = n.doubleValue();
        if (d < cs.minDouble() || d > cs.maxDouble()) {
            // clamp to default or error
            Object dv = defaultFor(s);
            return dv != null ? ValidationResult.ok(dv) : ValidationResult.error("Out of range for '" + flat + "': " + d);
        }
        // Then check the long bounds
        long lo = cs.minLong();
        long hi = cs.maxLong();
        long v = n.longValue();
        if (v < lo || v > hi) {
            Object dv = defaultFor(s);
            return dv != null ? ValidationResult.ok(dv) : ValidationResult.error("Out of range for '" + flat + "': " + v);
        }
        return ValidationResult.ok(n);
    }

    /**
     * The regex must match the whole string (String.matches), and the one-of comparison is exact
     * and case-sensitive: "Fast" against {"fast", "slow"} fails, unlike the case-insensitive match
     * in coerce(Meta, Object).
     */
    public final ValidationResult checkFormat(String flat, String value, Spec s) {
        ConfigSpec cs = s.spec;
        String rx = cs.regex();
        if (!rx.isEmpty() && !value.matches(rx)) {
            Object dv = defaultFor(s);
            return dv != null ? ValidationResult.ok(dv) : ValidationResult.error("Invalid format for '" + flat + "'");
        }
        String[] oneOf = cs.oneOf();
        if (oneOf.length > 0) {
            boolean found = false;
            for (String o : oneOf) {
                if (o.equals(value)) { found = true; break; }
            }
            if (!found) {
                Object dv = defaultFor(s);
                return dv != null ? ValidationResult.ok(dv) : ValidationResult.error("Invalid value for '" + flat + "'");
            }
        }
        return ValidationResult.ok(value);
    }

    /**
     * One-of entries that do not parse as long are skipped. The value is compared through
     * longValue, so 2.7 matches "2"; non-numeric values pass unchanged.
     */
    public final ValidationResult checkOneOf(String flat, Object v, Spec s) {
        ConfigSpec cs = s.spec;
        String[] oneOf = cs.oneOf();
        if (oneOf.length > 0 && v instanceof Number) {
            // numeric enum support: compare as long
            long lv = ((Number) v).longValue();
            boolean found = false;
            for (String o : oneOf) {
                try { if (Long.parseLong(o) == lv) { found = true; break; } } catch (NumberFormatException ignored) {}
            }
            if (!found) {
                Object dv = defaultFor(s);
                return dv != null ? ValidationResult.ok(dv) : ValidationResult.error("Invalid value for '" + flat + "'");
            }
        }
        return ValidationResult.ok(v);
    }
    /** Coerce, clamp and enum-check a value against the spec. */
    public static Object coerceBounded(Object value, Class<?> targetType, ConfigSpec spec) {
        // ---- boolean
        if (targetType == boolean.class || targetType == Boolean.class) {
            // Any value other than a Boolean or the strings true/1/yes becomes false, including
            // null, which becomes the string "null"; this branch cannot fail.
            boolean b;
            if (value instanceof Boolean) {
                b = (Boolean) value;
            } else {
                String s = String.valueOf(value).trim().toLowerCase();
                b = "true".equals(s) || "1".equals(s) || "yes".equals(s);
            }
            return b;
        }

        // ---- int
        if (targetType == int.class || targetType == Integer.class) {
            // A string that is not an integer, or a null value, makes parseInt throw, and the
            // exception reaches the caller. Out-of-range values are clamped to the long bounds
            // (min 0, max 10: 15 becomes 10), and the one-of check runs on the clamped value.
            int v = (value instanceof Number)
                    ? ((Number) value).intValue()
                    : Integer.parseInt(String.valueOf(value).trim());
            final long min = spec.minLong();
            final long max = spec.maxLong();
            if (v < min) v = (int) min; // clamp
            if (v > max) v = (int) max;

            // Optional numeric enum guard
            String[] e = spec.oneOf();
            if (e != null && e.length > 0) {
                boolean ok = false;
                for (String s : e) {
                    try { if (v == Integer.parseInt(s)) { ok = true; break; } } catch (NumberFormatException ignored) {}
                }
                if (!ok) {
                    return fallbackFor(spec, targetType);
                }
            }
            return v;
        }

        // ---- long
        if (targetType == long.class || targetType == Long.class) {
            // Same flow as the int branch, without narrowing.
            long v = (value instanceof Number)
                    ? ((Number) value).longValue()
                    : Long.parseLong(String.valueOf(value).trim());
            final long min = spec.minLong();
            final long max = spec.maxLong();
            if (v < min) v = min; // clamp
            if (v > max) v = max;

            // Optional numeric enum guard
            String[] e = spec.oneOf();
            if (e != null && e.length > 0) {
                boolean ok = false;
                for (String s : e) {
                    try { if (v == Long.parseLong(s)) { ok = true; break; } } catch (NumberFormatException ignored) {}
                }
                if (!ok) {
                    return fallbackFor(spec, targetType);
                }
            }
            return v;
        }

        // ---- floating point (float/double)
        if (targetType == double.class || targetType == Double.class
                || targetType == float.class  || targetType == Float.class) {
            // Clamped only against the double bounds, with no one-of check; a float target is
            // narrowed after clamping.
            double v = (value instanceof Number)
                    ? ((Number) value).doubleValue()
                    : Double.parseDouble(String.valueOf(value).trim());
            final double dmin = spec.minDouble();
            final double dmax = spec.maxDouble();
            if (v < dmin) v = dmin; // clamp
            if (v > dmax) v = dmax;
            if (targetType == float.class || targetType == Float.class) return (float) v;
            return v;
        }

        // ---- string
        if (targetType == String.class) {
            // The string is not trimmed. The exact one-of check runs before the regex, and a
            // failure in either gives fallbackFor's value.
            String s = String.valueOf(value);
            // optional enum
            String[] e = spec.oneOf();
            if (e != null && e.length > 0) {
                boolean ok = false;
                for (String v : e) {
                    if (v.equals(s)) { ok = true; break; }
                }
                if (!ok) return fallbackFor(spec, targetType);
            }
            // optional regex
            String rx = spec.regex();
            if (!rx.isEmpty()) {
                if (!s.matches(rx)) return fallbackFor(spec, targetType);
            }
            return s;
        }

        // ---- JSONObject (use default if missing)
        if (targetType == JSONObject.class) {
            // Any value that is not already a JSONObject is discarded in favour of the spec's JSON
            // default, or an empty object when that default is missing or does not parse.
            if (value instanceof JSONObject) return value;
            if (spec.hasDefaultJson()) {
                try { return new JSONObject(spec.defaultJson()); } catch (JSONException ignored) {}
            }
            // last resort empty object (safe)
            return new JSONObject();
        }

        // ---- other object types: pass-through
        return value;
    }

    /** Fallback value when bounds/enums are violated; null for unsupported types. */
    public static Object fallbackFor(ConfigSpec spec, Class<?> targetType) {
        // Prefer spec defaults
        if (targetType == boolean.class || targetType == Boolean.class) {
            // For each type: the typed spec default if set, else defaultValue parsed without
            // trimming (so " 5" fails and gives 0), else zero. Unlike defaultFor, this never
            // returns null for the primitive, wrapper or String types.
            return spec.hasDefaultBoolean() ? spec.defaultBoolean() : Boolean.FALSE;
        }
        if (targetType == int.class || targetType == Integer.class) {
            if (spec.hasDefaultInt()) return spec.defaultInt();
            if (!spec.defaultValue().isEmpty()) {
                try { return Integer.parseInt(spec.defaultValue()); } catch (Exception ignored) {}
            }
            return 0;
        }
        if (targetType == long.class || targetType == Long.class) {
            if (spec.hasDefaultLong()) return spec.defaultLong();
            if (!spec.defaultValue().isEmpty()) {
                try { return Long.parseLong(spec.defaultValue()); } catch (Exception ignored) {}
            }
            return 0L;
        }
        if (targetType == double.class || targetType == Double.class) {
            if (spec.hasDefaultDouble()) return spec.defaultDouble();
            if (!spec.defaultValue().isEmpty()) {
                try { return Double.parseDouble(spec.defaultValue()); } catch (Exception ignored) {}
            }
            return 0d;
        }
        if (targetType == float.class || targetType == Float.class) {
            if (spec.hasDefaultDouble()) return (float) spec.defaultDouble();
            if (!spec.defaultValue().isEmpty()) {
                try { return Float.parseFloat(spec.defaultValue()); } catch (Exception ignored) {}
            }
            return 0f;
        }
        if (targetType == String.class) {
            if (spec.hasDefaultString()) return spec.defaultString();
            // defaultValue is returned as it is, so this can be an empty string.
            return spec.defaultValue();
        }
        if (targetType == JSONObject.class) {
            if (spec.hasDefaultJson()) {
                try { return new JSONObject(spec.defaultJson()); } catch (JSONException ignored) {}
            }
            return new JSONObject();
        }
        // A Map target without a map default, and any other type, gets null.
        if (Map.class.isAssignableFrom(targetType) && spec.hasDefaultMap()) {
            return Collections.emptyMap();
        }
        return null;
    }

    /**
     * Spec-aware coercion + validation.
     * - Joins comma lists (ConfigSpec.commaList; JSON array string or collection) into a whitespace-free CSV string
     * - Coerces to field type (String/numeric/boolean/Map/List)
     * - Clamps to @ConfigSpec range (and optional enum guard)
     * - Returns defaults from @ConfigSpec on failure
     */
    public static Object coerce(FieldIndex.Meta meta, Object value) {
        // Absent input returns null rather than the field's default.
        if (value == null || value == JSONObject.NULL) return null;

        // --- Normalize comma lists (CSV or JSONArray) to a String CSV ---
        if (meta.spec != null && meta.spec.commaList()) {
            // A string starting with "[" is tried as a JSON array; if it does not parse, it stays
            // a plain string.
            Object maybeArr = value;
            if (value instanceof String && ((String) value).trim().startsWith("[")) {
                try { maybeArr = new JSONArray(((String) value).trim()); } catch (JSONException ignored) {}
            }
            List<Object> items = null;
            if (maybeArr instanceof JSONArray) {
                JSONArray array = (JSONArray) maybeArr;
                items = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) items.add(array.opt(i));
            } else if (maybeArr instanceof Collection) {
                items = new ArrayList<>((Collection<?>) maybeArr);
            }
            // Only String elements are kept, so ["a", 2, "b"] joins to "a,b". All whitespace is
            // then removed, inside items too: "x , y z" becomes "x,yz".
            if (items != null) {
                StringBuilder sb = new StringBuilder();
                boolean first = true;
                for (Object o : items) {
                    if (o instanceof String) {
                        if (!first) sb.append(',');
                        sb.append((String) o);
                        first = false;
                    }
                }
                value = sb.toString();
            }
            // normalize whitespace
            if (value instanceof String) value = ((String) value).replaceAll("\\s+", "");
        }

        // --- Determine target Java type & build coerced value ---
        final Class<?> target = (meta.javaType != null) ? meta.javaType : meta.field.getType();
        // javaType wins over the declared field type when it is set; a null result here means
        // coercion failed and the field default is used.
        Object coerced = coerce(value, target);

        if (coerced == null) {
            // hard fail -> return default
            return defaultFor(meta);
        }

        // Clamp/validate if spec present
        ConfigSpec cs = meta.spec != null ? meta.spec : meta.field.getAnnotation(ConfigSpec.class);
        // When the metadata carries no spec, the field's own ConfigSpec annotation is used; with
        // neither, the coerced value is returned unchecked.
        if (cs != null) {
            // Any exception inside, such as PatternSyntaxException from an invalid regex, makes
            // the field default the result.
            try {
                if (coerced instanceof Number) {
                    // numeric bounds
                    double vd = ((Number) coerced).doubleValue();
                    // Both clamps are computed; int and long fields take the long bounds and float
                    // and double fields take the double bounds. For an int field with min 1 and
                    // max 10, 42 becomes 10.
                    vd = Math.min(Math.max(vd, cs.minDouble()), cs.maxDouble());

                    long vl = ((Number) coerced).longValue();
                    vl = Math.min(Math.max(vl, cs.minLong()), cs.maxLong());

                    // choose target numeric type
                    if (target == int.class || target == Integer.class)       coerced = (int) vl;
                    else if (target == long.class || target == Long.class)    coerced = vl;
                    else if (target == float.class || target == Float.class)  coerced = (float) vd;
                    else if (target == double.class || target == Double.class)coerced = vd;

                    // optional numeric enum guard
                    String[] e = cs.oneOf();
                    if (e != null && e.length > 0) {
                        // The one-of check runs on the clamped value: with one-of {"1", "5"} and
                        // max 5, an input of 7 is clamped to 5 and passes.
                        long lv = ((Number) coerced).longValue();
                        boolean ok = false;
                        for (String s : e) {
                            try { if (Long.parseLong(s) == lv) { ok = true; break; } } catch (NumberFormatException ignored) {}
                        }
                        if (!ok) return defaultFor(meta);
                    }

                } else if (coerced instanceof String) {
                    // The trimmed string is what the regex and one-of see and what is returned.
                    // For a comma list the whole joined string is checked as one value.
                    String s = ((String) coerced).trim();
                    // regex
                    String rx = cs.regex();
                    if (rx != null && !rx.isEmpty() && !s.matches(rx)) {
                        return defaultFor(meta);
                    }
                    // enum (case-insensitive) -> canonicalize
                    String[] e = cs.oneOf();
                    // The match ignores case but returns the spec's own spelling: "FAST" against
                    // {"fast"} gives "fast".
                    if (e != null && e.length > 0) {
                        boolean ok = false;
                        String canon = null;
                        for (String v : e) {
                            String vt = v == null ? null : v.trim();
                            if (vt != null && vt.equalsIgnoreCase(s)) { ok = true; canon = vt; break; }
                        }
                        if (!ok) return defaultFor(meta);
                        s = canon;
                    }
                    coerced = s;
                }
            } catch (Throwable ignored) {
                // on any parsing error -> default
                return defaultFor(meta);
            }
        }

        // Numbers of types other than int, long, float and double pass through the clamp
        // unchanged.
        return coerced;
    }
}
