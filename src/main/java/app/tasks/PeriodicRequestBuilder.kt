/*
 * Configures a work request for a worker class and builds from it either a one-time or a periodic
 * request, with kind recording which constructor ran. The class-taking constructor sets kind 0 for
 * a one-time request. The no-argument constructor targets the watchdog job, sets kind 1 and writes
 * the interval and flex into the inherited work spec for a periodic request.
 */
package app.tasks

import com.dorbefen.locationmanager.workers.StationaryWatchdogJob
import model.WorkSpec

import java.util.concurrent.TimeUnit

class PeriodicRequestBuilder: RequestBuilder {

    val kind: Int

    constructor(workerClass: Class<*>) :
            super(workerClass) {
        kind = 0
    }

    // Periodic watchdog request: 30 minute interval with a 10 minute flex window,
    // both clamped to the allowed minimums.
    constructor() : super(StationaryWatchdogJob::class.java) {
        kind = 1
        val unit = TimeUnit.MINUTES
        val spec = workSpec
        val intervalMillis = unit.toMillis(30L)
        var flexMillis = unit.toMillis(10L)
        val tag = WorkSpec.TAG
        if (intervalMillis < 900000L) {
            WorkLogger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000")
        }
        // Thirty minutes is 1,800,000 ms, which is above the 900,000 floor, so it is kept.
        spec.intervalDuration = if (intervalMillis >= 900000L) intervalMillis else 900000L
        if (flexMillis < 300000L) {
            WorkLogger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000")
        }
        if (flexMillis > spec.intervalDuration) {
            WorkLogger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis)
        }
        val interval = spec.intervalDuration
        // After the clamp above, the interval is at least 900,000, so this check cannot fire here.
        if (300000L > interval) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + interval
                    + " is less than minimum 300000.")
        }
        // Ten minutes is 600,000 ms, which lies between 300,000 and 1,800,000, so the flex stays
        // 600,000.
        if (flexMillis < 300000L) {
            flexMillis = 300000L
        } else if (flexMillis > interval) {
            flexMillis = interval
        }
        spec.flexDuration = flexMillis
    }

    override fun createRequest(): WorkRequest {
        // Any non-zero kind builds a periodic request, and only that path rejects expedited specs.
        when (kind) {
            0 -> return OneTimeRequest(id, workSpec, tags)
            else -> {
                val spec = workSpec
                if (spec.expedited) {
                    throw IllegalArgumentException("PeriodicWorkRequests cannot be expedited")
                }
                return PeriodicRequest(id, spec, tags)
            }
        }
    }

}
