package app.tasks

import androidx.concurrent.futures.k_2
import coroutines.Scope

import java.util.concurrent.CancellationException

/**
 * Suspend block that runs [block] in the given scope and completes [schedule] with its
 * result, with its failure, or as cancelled.
 */
class ResumingCoroutine(
    val block: suspend (scope: Scope) -> Any?,
    val schedule: k_2<Any?>
) : suspend (Scope) -> Unit {

    override suspend fun invoke(coroutineScope: Scope) {
        // CancellationException is caught before Throwable because it is a subclass. Without that
        // order, a cancellation would be reported to c() as a failure.
        try {
            val result = block(coroutineScope)
            schedule.a(result)
        } catch (e: CancellationException) {
            schedule.b()
        } catch (th: Throwable) {
            schedule.c(th)
        }
    }

}
