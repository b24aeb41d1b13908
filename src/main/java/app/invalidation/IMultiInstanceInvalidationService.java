/*
 * Binder interface that carries only its dotted DESCRIPTOR, built the same way as the callback's.
 */
package app.invalidation;

import android.os.IInterface;

public interface IMultiInstanceInvalidationService extends IInterface {
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}
