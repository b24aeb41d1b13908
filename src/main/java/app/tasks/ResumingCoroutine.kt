package app.tasks

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import kotlinx.coroutines.CoroutineScope

import java.util.concurrent.CancellationException

/**
 * Suspend block that runs [block] in the given scope and completes [completer] with its
 * result, with its failure, or as cancelled.
 */
class ResumingCoroutine(
    val block: suspend (scope: CoroutineScope) -> Any?,
    val completer: Completer<Any?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // CancellationException is caught before Throwable because it is a subclass. Without that
        // order, a cancellation would be reported to setException() as a failure.
        try {
            val result = block(coroutineScope)
            completer.set(result)
        } catch (e: CancellationException) {
            completer.setCancelled()
        } catch (th: Throwable) {
            completer.setException(th)
        }
    }

}
