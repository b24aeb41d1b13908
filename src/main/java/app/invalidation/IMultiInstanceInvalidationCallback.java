/*
 * Binder interface that receives the names of invalidated tables. DESCRIPTOR becomes a dotted name
 * once each '$' is replaced by '.'.
 */
package app.invalidation;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface {
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    public void onInvalidation(String[] tables) throws RemoteException;
}
