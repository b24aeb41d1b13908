// Stand-in for Sentry's CollectionUtils: only its predicate interface.
package io.sentry.util;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public interface Predicate {
        boolean test(Object element);
    }
}
