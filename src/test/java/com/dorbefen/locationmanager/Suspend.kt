/*
 * Lets blocking tests make suspend calls. launch starts the call on Dispatchers.Unconfined, so it
 * runs on the caller until its first suspension. result then pumps the main looper until the call
 * completes, because the answer may arrive through that looper.
 */
package com.dorbefen.locationmanager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async

/** Starts a suspend call of the Kotlin API without blocking the main looper that answers it. */
fun <T> launch(block: suspend () -> T): Deferred<T> = CoroutineScope(Dispatchers.Unconfined).async { block() }

/** Idles the host until [d] completes, then its result. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> result(d: Deferred<T>): T {
    TestSupport.await { d.isCompleted }
    // Rethrows the call's exception if it ended in failure.
    return d.getCompleted()
}

/** Runs a suspend call of the Kotlin API to its result. */
fun <T> call(block: suspend () -> T): T = result(launch(block))
