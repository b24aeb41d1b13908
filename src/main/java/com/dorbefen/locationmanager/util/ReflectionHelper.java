package com.dorbefen.locationmanager.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lightweight reflection wrapper. Caches Field and Constructor lookups
 * after the first use — subsequent calls return the cached handle instead
 * of doing the class-hierarchy scan again.
 */
public class ReflectionHelper {

    /** Returns null (stub). */
    public static Object unwrapObject(Object value) { return null; }

    /** Reads, and optionally writes, one field of an instance. */
    @FunctionalInterface
    public interface FieldAccessor {
        Object get(Object instance);
        default void set(Object instance, Object value) {
            throw new UnsupportedOperationException("set not supported");
        }
    }
    @FunctionalInterface
    public interface ConstructorInvoker {
        Object invoke(Object... args);
    }

    /** Reads a value from an instance, possibly across several field hops. */
    @FunctionalInterface
    public interface ChainedAccessor {
        Object invoke(Object instance);
    }
    /** Returns a fixed value whatever the arguments. */
    @FunctionalInterface
    public interface ConstantProvider {
        Object invoke(Object... args);
    }

    public static class Replacements {
    }

    // ── Lock object cache ─────────────────────────────────────────────────────
    public static final ConcurrentHashMap<String, Object> lockMap = new ConcurrentHashMap<>();

    /**
     * One lock per class name. Concurrent callers with the same name receive the same instance.
     * The name itself does not shape the lock.
     */
    public static Object getOrCreateLock(String className) {
        return lockMap.computeIfAbsent(className, ReflectionHelper::newLockObject);
    }

    // ── Lookup caches ─────────────────────────────────────────────────────────
    public static final ConcurrentHashMap<String, Field> fieldCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Constructor<?>> constructorCache = new ConcurrentHashMap<>();
    /**
     * Shared by both createFieldAccessor overloads under "className.fieldName" keys.
     */
    public static final ConcurrentHashMap<String, FieldAccessor> accessorCache = new ConcurrentHashMap<>();

    public static Object newLockObject(String className) {
        return new Object();
    }

    /** Typed field read. Throws ClassCastException if the value is not of the expected type. */
    public static <T> T getFieldValue(Object instance, String fieldName, Class<T> type) {
        // A null field value returns null without any type check. A non-null value of the wrong
        // type throws before the cast.
        Object value = getFieldValue(instance, fieldName);
        if (value == null) return null;
        if (!type.isInstance(value)) {
            throw new ClassCastException("Field " + fieldName + " value is not of type " + type.getName());
        }
        return type.cast(value);
    }

    // ── Cached reflector creation ────────────────────────────────────────────────

    /** Field accessor that makes the field accessible once and wraps access errors. */
    public static class FieldAccessorImpl implements FieldAccessor {
        public final Field field;
        /**
         * setAccessible runs once per accessor, and because accessors are cached, once per cache
         * key.
         */
        public FieldAccessorImpl(Field f) { this.field = f; f.setAccessible(true); }
        @Override public Object get(Object instance) {
            try { return field.get(instance); }
            catch (IllegalAccessException e) { throw new RuntimeException("Field get failed: " + field.getName(), e); }
        }
        @Override public void set(Object instance, Object value) {
            try { field.set(instance, value); }
            catch (IllegalAccessException e) { throw new RuntimeException("Field set failed: " + field.getName(), e); }
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Two-hop accessor; a null first hop yields null. */
    public static class ChainedAccessorImpl implements ChainedAccessor {
        public final FieldAccessor outer, inner;
        public ChainedAccessorImpl(FieldAccessor outer, FieldAccessor inner) {
            this.outer = outer;
            this.inner = inner;
        }
        @Override public Object invoke(Object target) {
            // A null first hop short-circuits. The target itself goes to outer.get unchecked.
            Object first = outer.get(target);
            return first == null ? null : inner.get(first);
        }
    }

    /** Provider that always returns the value it was built with. */
    public static class ConstantProviderImpl implements ConstantProvider {
        public final Object value;
        public ConstantProviderImpl(Object value) { this.value = value; }
        @Override public Object invoke(Object... args) { return value; }
    }

    /**
     * The cache key is the runtime class name, even when the field is declared in a superclass. A
     * subclass and its parent therefore get separate entries. A missing field throws and leaves
     * nothing cached, so a later call tries again.
     */
    public static FieldAccessor createFieldAccessor(Class<?> clazz, String fieldName) {
        String key = clazz.getName() + "." + fieldName;
        return accessorCache.computeIfAbsent(key, k ->
                createFieldAccessorOrThrow(clazz, fieldName, k));
    }

    /**
     * The key uses the declaring class. If that class/name pair was already cached by the other
     * overload, the existing accessor is returned and the given Field is ignored.
     */
    public static FieldAccessor createFieldAccessor(Field field) {
        String key = field.getDeclaringClass().getName() + "." + field.getName();
        return getOrComputeCached(accessorCache, key, k -> createUncachedFieldAccessor(field, k));
    }

    public static FieldAccessor createUncachedFieldAccessor(Field field, String unused) {
        return new FieldAccessorImpl(field);
    }

    public static ConstructorInvoker createConstructorInvoker(Class<?> clazz, Class<?>... paramTypes) {
        // Key is the class name plus Arrays.toString of the parameter types. For example, a class
        // Foo taking (int, String) gives "Foo.[int, class java.lang.String]", and a no-arg
        // constructor gives "Foo.[]".
        String key = clazz.getName() + "." + Arrays.toString(paramTypes);
        // Only the Constructor lookup is cached. Each call wraps it in a new
        // ConstructorInvokerImpl, so setAccessible runs on every call.
        return createConstructorInvoker(getOrComputeCached(constructorCache, key, k -> {
            try { return clazz.getDeclaredConstructor(paramTypes); }
            catch (NoSuchMethodException e) { throw new RuntimeException("Constructor not found in " + clazz.getName(), e); }
        }));
    }

    public static ConstructorInvoker createConstructorInvoker(Constructor<?> constructor) {
        return new ConstructorInvokerImpl(constructor);
    }

    /** Constructor invoker that makes the constructor accessible once and wraps invocation errors. */
    public static class ConstructorInvokerImpl implements ConstructorInvoker {
        public final Constructor<?> ctor;
        public ConstructorInvokerImpl(Constructor<?> c) { this.ctor = c; c.setAccessible(true); }
        @Override public Object invoke(Object... args) {
            // Any failure, including one thrown by the constructor body, is rethrown as
            // RuntimeException. A null args array is reported as 0 args.
            try { return ctor.newInstance(args); }
            catch (Exception e) { throw new RuntimeException("Constructor invocation failed: " + ctor + " with " + (args == null ? 0 : args.length) + " args", e); }
        }
    }

    public static ConstantProvider createConstantProvider(Class<?> clazz, Object value) {
        return new ConstantProviderImpl(value);
    }

    public static Object getFieldAccessorValue(FieldAccessor accessor, Object instance) {
        return accessor.get(instance);
    }

    /** Reads obj.fieldName. Accessors are cached per (class, field). */
    public static Object getFieldValue(Object instance, String fieldName) {
        // The lookup uses the runtime class, so inherited fields are found. A null instance fails
        // on getClass().
        return createFieldAccessor(instance.getClass(), fieldName).get(instance);
    }

    /** Writes obj.fieldName. Accessors are cached per (class, field). */
    public static void setFieldValue(Object instance, String fieldName, Object value) {
        createFieldAccessor(instance.getClass(), fieldName).set(instance, value);
    }

    // ── Read obj.parentField.childField (two hops) ────────────────────────────

    /** Read obj.parentField.childField (two field hops). Returns null if parent is null. */
    public static Object getChainedFieldValue(ChainedAccessor parentGetter, FieldAccessor childAccessor, Object instance) {
        Object intermediate = parentGetter.invoke(instance);
        return (intermediate == null) ? null : childAccessor.get(intermediate);
    }

    /** Lifts a FieldAccessor into a single-hop ChainedAccessor. */
    public static ChainedAccessor lift(FieldAccessor accessor) {
        return (Object target) -> accessor.get(target);
    }

    /** Returns a ChainedAccessor that always yields null — no-op reader. */
    public static ChainedAccessor nullChainedAccessor() {
        return (Object target) -> null;
    }

    /**
     * Combine two accessors into a two-hop ChainedAccessor.
     */
    public static ChainedAccessor createChainedAccessor(FieldAccessor outer, FieldAccessor inner) {
        return new ChainedAccessorImpl(outer, inner);
    }

    /**
     * Extend a prior ChainedAccessor with one more hop. Null at any hop short-circuits.
     */
    public static ChainedAccessor createChainedAccessor(ChainedAccessor prior, FieldAccessor next) {
        // Null at any earlier hop returns null before next is read, so arbitrarily long chains
        // stay null-safe.
        return (Object instance) -> {
            Object intermediate = prior.invoke(instance);
            return (intermediate == null) ? null : next.get(intermediate);
        };
    }

    // ── Throwing variants ────────────────────────────────────────────────────
    // The last argument is the cache key; it is not used.

    public static FieldAccessor createFieldAccessorOrThrow(Class<?> clazz, String fieldName, String unusedKey) {
        try {
            return new FieldAccessorImpl(findFieldInHierarchy(clazz, fieldName));
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Field not found: " + fieldName + " in " + clazz.getName(), e);
        }
    }

    public static Constructor getDeclaredConstructorOrThrow(Class<?> clazz, Class<?>[] params, String unusedKey) {
        try {
            return clazz.getDeclaredConstructor(params);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Constructor not found in " + clazz.getName(), e);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Walks the class hierarchy to find a field (including inherited ones). */
    public static Field findFieldInHierarchy(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        // Searches from the given class up to Object, and the first match wins. A field declared
        // in a subclass hides a same-named field higher up. Interfaces are not searched.
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignore) {
                current = current.getSuperclass();
            }
        }
        // The message names the starting class, not the last one searched.
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + clazz.getName() + " hierarchy");
    }

    /** Cache lookup that computes and stores a missing value. */
    public static <K, V> V getOrComputeCached(ConcurrentHashMap<K, V> cache, K key, ValueFactory<K, V> factory) {
        // If the factory throws, nothing is stored. The factory must not modify this same map,
        // because ConcurrentHashMap forbids that inside computeIfAbsent.
        return cache.computeIfAbsent(key, factory::apply);
    }

    @FunctionalInterface
    public interface ValueFactory<T, R> {
        R apply(T key);
    }
}
