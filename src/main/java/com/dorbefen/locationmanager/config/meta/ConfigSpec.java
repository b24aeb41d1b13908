/*
 * Annotation members always have a value, because each has a fixed default. The hasDefault flags
 * are therefore the only way to tell "the default is 0, false or empty" apart from "no default",
 * and each typed value member is read together with its flag.
 */
package com.dorbefen.locationmanager.config.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a config field's default, range and format. Read by {@link SpecIndex} and
 * {@link StateFactory}; a typed default counts only when its {@code hasDefault...} flag is set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigSpec {
    boolean hasDefaultBoolean() default false;
    boolean defaultBoolean() default false;
    boolean hasDefaultInt() default false;
    int defaultInt() default 0;
    /**
     * For example, hasDefaultLong = true with no defaultLong gives a default of 0L.
     */
    boolean hasDefaultLong() default false;
    long defaultLong() default 0L;
    /** Also used for float fields. */
    boolean hasDefaultDouble() default false;
    double defaultDouble() default 0d;
    boolean hasDefaultString() default false;
    String defaultString() default "";
    /**
     * No value member pairs with the map and collection flags; only the presence of a default is
     * recorded here.
     */
    boolean hasDefaultMap() default false;
    boolean hasDefaultCollection() default false;
    boolean hasDefaultJson() default false;
    /** JSON text. */
    String defaultJson() default "";
    /** Untyped fallback, coerced to the field's type. */
    String defaultValue() default "";
    /** Non-empty: the property is deprecated in favour of the named one. */
    String deprecatedFor() default "";
    /**
     * Double.MIN_VALUE is the smallest positive double, so negative MAX_VALUE is used as the
     * lowest bound.
     */
    double minDouble() default -Double.MAX_VALUE;
    double maxDouble() default Double.MAX_VALUE;
    /**
     * Int fields in the state classes declare their bounds through these long members; for
     * example, GeoState.desiredAccuracy sets minLong = -1.
     */
    long minLong() default Long.MIN_VALUE;
    long maxLong() default Long.MAX_VALUE;
    /** Full-match pattern for strings. */
    String regex() default "";
    /** Allowed values (strings, or numbers as text). */
    String[] oneOf() default {};
    /** The value is a comma-separated list. */
    boolean commaList() default false;
}
