/*
 * Exposes log retrieval, email, upload and deletion as suspend functions over TSLog, plus direct
 * write methods and log-level access through TSConfig. Construction points TSLog.appender at the
 * TSSQLiteAppender instance before any method runs. The suspend calls share buildQuery, which
 * turns start, end, order and limit into an SQLQuery, and each resumes with the callback result or
 * throws a RuntimeException with the error or a fallback message.
 */
package com.dorbefen.locationmanager.kotlin

import android.app.Activity
import android.content.Context
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.adapter.callback.TSEmailLogCallback
import com.dorbefen.locationmanager.adapter.callback.TSGetLogCallback
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.config.edit.Editor
import com.dorbefen.locationmanager.data.SQLQuery
import com.dorbefen.locationmanager.kotlin.config.LogLevel
import com.dorbefen.locationmanager.logger.TSLog
import com.dorbefen.locationmanager.logger.TSSQLiteAppender
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class Logger(private val context: Context) {
    private val adapter: BackgroundGeolocation
        get() = BackgroundGeolocation.getInstance(context)

    /**
     * Runs on every construction, so each new Logger sets the appender again; TSLog.appender is
     * accessed through the class and shared by all Logger instances.
     */
    init { TSLog.appender = TSSQLiteAppender.getInstance(context) }

    /**
     * A start, end or limit of zero or below leaves that bound unset, while order is always set.
     * Example: buildQuery(0, 5000, ORDER_DESC, 10) sets end 5000, order -1 and limit 10 but no
     * start.
     */
    private fun buildQuery(start: Long, end: Long, order: Int, limit: Int): SQLQuery {
        val query = SQLQuery.create()
        if (start > 0) query.setStart(start)
        if (end > 0) query.setEnd(end)
        query.order = order
        if (limit > 0) query.setLimit(limit)
        return query
    }

    /**
     * Needs an Activity, unlike uploadLog, which uses the stored context; the defaults select the
     * whole log in ascending order.
     */
    suspend fun emailLog(
        email: String,
        activity: Activity,
        start: Long = 0,
        end: Long = 0,
        order: Int = ORDER_ASC,
        limit: Int = 0
    ): Unit = suspendCancellableCoroutine { continuation ->
        TSLog.emailLog(activity, email, buildQuery(start, end, order, limit), object : TSEmailLogCallback {
            override fun onSuccess() {
                continuation.resume(Unit)
            }
            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "emailLog failed"))
            }
        })
    }

    suspend fun getLog(
        start: Long = 0,
        end: Long = 0,
        order: Int = ORDER_ASC,
        limit: Int = 0
    ): String = suspendCancellableCoroutine { continuation ->
        TSLog.getLog(buildQuery(start, end, order, limit), object : TSGetLogCallback {
            override fun onSuccess(log: String) {
                continuation.resume(log)
            }
            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "getLog failed"))
            }
        })
    }

    suspend fun uploadLog(
        url: String,
        start: Long = 0,
        end: Long = 0,
        order: Int = ORDER_ASC,
        limit: Int = 0
    ): Unit = suspendCancellableCoroutine { continuation ->
        TSLog.uploadLog(context, url, buildQuery(start, end, order, limit), object : TSCallback {
            override fun onSuccess() {
                continuation.resume(Unit)
            }
            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "uploadLog failed"))
            }
        })
    }

    suspend fun destroyLog(): Unit = suspendCancellableCoroutine { continuation ->
        TSLog.destroyLog(object : TSCallback {
            override fun onSuccess() {
                continuation.resume(Unit)
            }
            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "destroyLog failed"))
            }
        })
    }

    fun debug(message: String) = TSLog.logger.debug(message)
    fun error(message: String) = TSLog.logger.error(message)
    fun info(message: String) = TSLog.logger.info(message)
    /**
     * notice has no level of its own and writes at info level.
     */
    fun notice(message: String) = TSLog.logger.info(message)
    fun warn(message: String) = TSLog.logger.warn(message)

    /**
     * Not cached: each read queries TSConfig and converts the stored value with
     * LogLevel.fromValue.
     */
    val logLevel: LogLevel
        get() = LogLevel.fromValue(TSConfig.getInstance(context).logger().logLevel)

    /**
     * Matching ignores case, so "WARNING" and "warn" both log a warning; any other string,
     * including "notice", falls back to debug.
     */
    fun log(level: String, message: String) {
        when (level.lowercase()) {
            "debug" -> TSLog.logger.debug(message)
            "error" -> TSLog.logger.error(message)
            "info" -> TSLog.logger.info(message)
            "warn", "warning" -> TSLog.logger.warn(message)
            else -> TSLog.logger.debug(message)
        }
    }

    fun playSound(tone: Int) = adapter.startTone(tone)

    /**
     * Stages the change on an Editor, and commit applies it, so the two calls must stay in this
     * order.
     */
    fun setLogLevel(value: LogLevel) {
        val editor: Editor = TSConfig.getInstance(context).edit()
        editor.logger().setLogLevel(value.value)
        editor.commit()
    }

    companion object {
        /**
         * buildQuery passes these as SQLQuery.order; ascending is the default for every query
         * method.
         */
        const val ORDER_ASC = 1
        const val ORDER_DESC = -1
    }
}
