package com.dorbefen.locationmanager.kotlin

/**
 * A handle to an event subscription.
 *
 * Call [close] when you no longer need the listener; the cancel action runs
 * at most once.
 *
 * `EventSubscription` is [AutoCloseable], so it works naturally with
 * `use { }` and lets you collect subscriptions in your own scope/owner.
 *
 * ## Example
 *
 * ```kotlin
 * val disposables = mutableSetOf<EventSubscription>()
 * subscription.storeIn(disposables)
 *
 * // Later…
 * disposables.forEach { it.close() }
 * ```
 */
class EventSubscription(private val cancel: () -> Unit) : AutoCloseable {

    /**
     * Set atomically, so of closes racing on several threads only one runs cancel.
     */
    private val cancelled = java.util.concurrent.atomic.AtomicBoolean(false)

    override fun close() {
        // The flag is set before cancel runs, so a close made from inside cancel, or after
        // cancel throws, does not run it again.
        if (cancelled.compareAndSet(false, true)) {
            cancel()
        }
    }

    /**
     * Identity equality: two subscriptions with equal lambdas stay distinct entries in a set used
     * with storeIn.
     */
    override fun hashCode(): Int = System.identityHashCode(this)

    override fun equals(other: Any?): Boolean = this === other

    /**
     * Add this subscription to a set so its lifetime is tied to that collection.
     *
     * Returns `this` for chaining:
     * ```kotlin
     * subscription.storeIn(disposables)
     * ```
     */
    fun storeIn(set: MutableSet<EventSubscription>) = apply { set.add(this) }
}
