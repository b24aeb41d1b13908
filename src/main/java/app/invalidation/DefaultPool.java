/*
 * Abstract Pooled base whose subclasses all share one static Pool, created when the class loads.
 */
package app.invalidation;

import contracts.Pooled;
import pools.Pool;

public abstract class DefaultPool implements Pooled {
    public static final Pool POOL = new Pool(13);
}
