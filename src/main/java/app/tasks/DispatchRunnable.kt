/*
 * Runs one of many deferred operations on whichever thread executes this Runnable. The integer
 * kind chooses the branch, and that branch casts the three stored values to the types it expects.
 * Some branches hold their own logic: completing a completer from a function, reporting finished
 * work to listeners, cancelling work by name, starting emoji font metadata loading, ending a view
 * transition, and scheduling a transport event. Most others pass the three values straight to one
 * call. The casts are not checked against kind, so a kind paired with values of other types throws
 * ClassCastException only when run() is called.
 */
package app.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.fragment.app.AnimationEffect
import androidx.fragment.app.FragmentTransition
import androidx.fragment.app.FragmentTransitionImpl
import androidx.fragment.app.Operation
import androidx.fragment.app.TransitionEffect
import androidx.work.impl.WorkDatabase

import cancellation.WorkCanceller
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.FirebaseApp
import com.dorbefen.locationmanager.BootReceiver
import com.dorbefen.locationmanager.common.IntentTarget
import com.dorbefen.locationmanager.activity.TSLocationManagerActivity
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback
import com.dorbefen.locationmanager.event.EventManager
import com.dorbefen.locationmanager.geofence.PolygonGeofencingProcessor
import com.dorbefen.locationmanager.geofence.TSGeofence
import com.dorbefen.locationmanager.http.TransistorAuthorizationToken
import com.dorbefen.locationmanager.lifecycle.LifecycleManager
import com.dorbefen.locationmanager.location.TSLocationManager
import com.dorbefen.locationmanager.logger.TSSQLiteAppender
import com.dorbefen.locationmanager.scheduler.ScheduleAlarmReceiver
import com.dorbefen.locationmanager.service.FgsLaunchGate
import dispatch.ScheduledTask
import emoji.FontLoaderTask
import emoji.FontMetadataLoader
import emoji.ForwardingLoadCallback
import execution.Processor
import execution.StartToken
import execution.WorkController
import execution.WorkerWrapper
import extras.StartExtras
import ids.WorkIds

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.sentry.IScope
import io.sentry.ReplayRecording
import io.sentry.SpanContext
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.ScreenshotRecorder
import io.sentry.android.replay.ScreenshotRecorderConfig
import io.sentry.android.replay.util.PersistableLinkedList
import io.sentry.cache.PersistingScopeObserver
import io.sentry.flutter.SentryFlutterReplayRecorder
import model.LoaderCallback
import model.StartLauncher
import scheduling.EventScheduler
import sql.SqlQuery
import transport.TransportContext
import transport.TransportEvent
import transport.TransportRequest

import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runnable that holds up to three captured values and runs one of several tasks,
 * selected by [kind].
 */
class DispatchRunnable(
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Builds a kind 1 task that, when run with the flag still false, completes the completer with
     * the function's result or with whatever it throws.
     */
    constructor(cancelled: AtomicBoolean, completer: Completer<Any?>, function: () -> Any?) :
            this(cancelled, completer, function, 1)

    /**
     * Builds a kind 21 task that holds the scheduler, the transport context and the event in that
     * order.
     */
    constructor(scheduler: EventScheduler, context: TransportContext, request: TransportRequest, event: TransportEvent) :
            this(scheduler, context, event, 21)

    /**
     * Exactly one branch runs per call, and any kind not listed from 0 to 24 falls to the else
     * branch and is treated as the launch-gate case rather than ignored.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val ref = firstArg as AtomicBoolean
                val callback = secondArg as Completer<Any?>
                val fn = thirdArg as Function0<*>
                // A true flag skips the call entirely, and the completer is then not completed by
                // this task.
                if (!ref.get()) {
                    // A result goes to set(). Any throwable from the producer, errors included, goes
                    // to setException() instead of escaping run().
                    try {
                        callback.set(fn.invoke())
                    } catch (th: Throwable) {
                        callback.setException(th)
                    }
                }
            }
            // This is the same behaviour as kind 0 and is the kind the secondary constructor
            // selects.
            1 -> {
                val ref = firstArg as AtomicBoolean
                val callback = secondArg as Completer<Any?>
                val fn = thirdArg as Function0<*>
                if (!ref.get()) {
                    try {
                        callback.set(fn.invoke())
                    } catch (th: Throwable) {
                        callback.setException(th)
                    }
                }
            }
            2 -> {
                val registry = firstArg as Processor
                val future = secondArg as ListenableFuture<*>
                val work = thirdArg as WorkerWrapper
                // The default is true, so if the future is interrupted or fails, listeners are
                // still told true.
                var isRunning = true
                try {
                    // get() blocks this thread until the future finishes, and the cast throws if
                    // it yields something other than a Boolean.
                    isRunning = future.get() as Boolean
                } catch (e: InterruptedException) {
                    // keep the default when the result is unavailable
                } catch (e: ExecutionException) {
                    // keep the default when the result is unavailable
                }
                // Lookup, removal and listener calls all run under the processor's lock, so other
                // threads see the worker map change and the callbacks in one step.
                synchronized(registry.lock) {
                    val workKey = WorkIds.idOf(work.workSpec)
                    val workSpecId = workKey.workSpecId
                    val worker = registry.findWorker(workSpecId)
                    // Identity comparison removes the entry only if it is still this wrapper, so a
                    // different wrapper registered under the same id stays in place.
                    if (worker === work) {
                        registry.removeWorker(workSpecId)
                    }
                    WorkLogger.get()
                    // Every listener gets the same key and flag, even when no entry was removed.
                    for (listener in registry.listeners) {
                        listener.onExecuted(workKey, isRunning)
                    }
                }
            }
            3 -> {
                val launcher = firstArg as StartLauncher
                val extras = thirdArg as StartExtras
                val token = secondArg as StartToken
                launcher.processor.startWork(token, extras)
            }
            4 -> {
                // Cancel each unfinished work spec enqueued under the given name
                val name = secondArg as String
                val controller = thirdArg as WorkController
                val workDatabase = firstArg as WorkDatabase
                val workSpecDao = workDatabase.workSpecDao()
                // The query has one bind argument, and its state filter leaves out specs whose
                // state is one of the listed codes.
                val query = SqlQuery.acquire(
                    1,
                    "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)"
                )
                query.bindString(1, name)
                val database = workSpecDao.database
                database.assertNotSuspendingTransaction()
                val cursor: Cursor = database.query(query)
                // Ids are copied into a list so the cursor can be closed and the query released in
                // finally, even if reading throws, before any cancellation begins.
                val workSpecIds: List<String> = try {
                    val ids = ArrayList<String>(cursor.count)
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getString(0))
                    }
                    ids
                } finally {
                    cursor.close()
                    query.release()
                }

                // Each id is cancelled on its own, and a name that matches nothing gives an empty
                // list, so nothing is cancelled.
                for (workSpecId in workSpecIds) {
                    WorkCanceller.cancelById(controller, workSpecId)
                }
            }
            5 -> {
                val loaderTask = firstArg as FontLoaderTask
                val loadCallback = secondArg as LoaderCallback
                val executor = thirdArg as ThreadPoolExecutor
                // Any throwable here, including the missing-provider exception below, reaches
                // onFailed, and the executor is then shut down.
                try {
                    val config = EmojiConfigs.create(loaderTask.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    // The cast is unchecked, so a config whose loader has another type throws here
                    // and also lands in the catch.
                    val metadataLoader = config.loader as FontMetadataLoader
                    // The executor is stored under the loader's lock before load() is called.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }

                    // Load results go to a callback that wraps the original callback together with
                    // the executor.
                    config.loader.load(ForwardingLoadCallback(loadCallback, executor))
                } catch (th: Throwable) {
                    loadCallback.onFailed(th)
                    executor.shutdown()
                }
            }
            6 -> {
            val viewGroup = firstArg as ViewGroup
            val view = secondArg as View
            val effect = thirdArg as AnimationEffect
            // The view is released from the group's pending transition before the operation is
            // told the effect is complete.
            viewGroup.endViewTransition(view)
            effect.animationInfo.operation.completeEffect(effect) }
            7 -> {
            val inFragment = (firstArg as Operation).fragment
            val outFragment = (secondArg as Operation).fragment
            val isPop = (thirdArg as TransitionEffect).isPop
            val transitionImpl: FragmentTransitionImpl? = FragmentTransition.PLATFORM_IMPL
            if (isPop) {
                outFragment.getEnterTransitionCallback()
            } else {
                inFragment.getEnterTransitionCallback()
            }
            }
            8 -> {
            (firstArg as BootReceiver).handleBoot(secondArg as Context, thirdArg as Intent) }
            9 -> {
                IntentTarget.handle(firstArg as IntentTarget, secondArg as Context, thirdArg as Intent)
            }
            10 -> {
                // The intent is passed first, then the context, then the string.
                TSLocationManagerActivity.openScreen(firstArg as Intent, secondArg as Context, thirdArg as String)
            }
            11 -> {
                // The Double is passed before the location callback.
                BackgroundGeolocation.setOdometerThenLocate(firstArg as TSLocationManager, secondArg as Double, thirdArg as TSLocationCallback)
            }
            12 -> {
                FlutterFirebaseCorePlugin.describeApp(firstArg as FlutterFirebaseCorePlugin, secondArg as FirebaseApp,
                    thirdArg as TaskCompletionSource<Map<String, Any?>>)
            }
            13 -> {
                FlutterFirebaseMessagingPlugin.updateSettings(firstArg as FlutterFirebaseMessagingPlugin,
                    secondArg as Map<String, Any>, thirdArg as TaskCompletionSource<Map<String, Any?>>)
            }
            14 -> {
                ScreenshotRecorder.capture(firstArg as ScreenshotRecorder, secondArg as Window, thirdArg as View) }
            15 -> {
            PersistableLinkedList.persist(firstArg as PersistableLinkedList, secondArg as ReplayRecording, thirdArg as ReplayCache)
            }
            16 -> {
            PersistingScopeObserver.writeTrace(firstArg as PersistingScopeObserver, secondArg as SpanContext, thirdArg as IScope)
            }
            17 -> {
            SentryFlutterReplayRecorder.start(firstArg as SentryFlutterReplayRecorder, secondArg as String, thirdArg as ScreenshotRecorderConfig) }
            18 -> {
                (firstArg as EventManager).deliver(secondArg as EventManager.Entry, thirdArg)
            }
            19 -> {
            PolygonGeofencingProcessor.evaluate(firstArg as Context, secondArg as TSGeofence, thirdArg as Location) }
            20 -> {
            TransistorAuthorizationToken.refresh(firstArg as String, secondArg as TSCallback, thirdArg as Context) }
            21 -> {
                val scheduler = firstArg as EventScheduler
                val context = secondArg as TransportContext
                val backendName = context.backendName
                val event = thirdArg as TransportEvent
                // Any Exception from lookup, decoration or scheduling is only logged, so it does
                // not escape run(), though Errors are not caught here.
                try {
                    // The backend is looked up by the backend name carried in the transport
                    // context.
                    val backend = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        EventScheduler.LOGGER.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val decoratedEvent = backend.decorate(event)
                        // The decorated event, not the original one, is wrapped in a kind 6
                        // ScheduledTask that the guard runs as a critical section.
                        scheduler.guard.runCriticalSection(ScheduledTask(scheduler, context, decoratedEvent, 6))
                    }
                } catch (e: Exception) {
                    EventScheduler.LOGGER.warning("Error scheduling event " + e.message)
                }
            }
            22 -> {
                LifecycleManager.removeWindowFocusListener(firstArg as View, secondArg as ViewTreeObserver, thirdArg as ViewTreeObserver.OnWindowFocusChangeListener)
            }
            23 -> {
                (firstArg as TSSQLiteAppender).runStep(secondArg as Runnable, thirdArg as Runnable)
            }
            24 -> {
                // The Runnable is passed last, after the context and the action string.
                ScheduleAlarmReceiver.handleAction(firstArg as Context, secondArg as String, thirdArg as Runnable)
            }
            else -> {
            (firstArg as FgsLaunchGate).launchAfterDelay(secondArg as Context, thirdArg as BroadcastReceiver.PendingResult) }
        }
    }

}
