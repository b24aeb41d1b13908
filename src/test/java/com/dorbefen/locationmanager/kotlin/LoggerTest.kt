/*
 * Tests the SDK logger taken from BGGeo.instance.logger after a fresh reset and init. Each test
 * writes entries at some level and reads them back through getLog inside call. The tests cover
 * filtering by level, queries by time range, order and limit, and destroyLog. They also check
 * uploading to a local HTTP server, sending the log in an email intent, and that entries written
 * right after init are kept before the rest of the SDK is built.
 */
package com.dorbefen.locationmanager.kotlin

import android.app.Activity
import android.content.Intent
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.call
import com.dorbefen.locationmanager.kotlin.config.LogLevel
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private lateinit var logger: Logger

    @Before
    fun setUp() {
        // Reset comes first so no entries or settings carry over from an earlier test. The SDK is
        // then initialised, and config and adapter are built before the logger is read.
        TestSupport.reset()
        BGGeo.init(TestSupport.app())
        TestSupport.config()
        TestSupport.adapter()
        logger = BGGeo.instance.logger
    }

    /** The kept lines carrying [marker], in the order getLog gave them. */
    private fun lines(log: String, marker: String) = log.lines().filter { marker in it }.map { it.substringAfterLast(' ') }

    @Test
    fun levelDecidesWhatIsKeptAndDestroyLogEmptiesTheStore() {
        // At WARNING the info entry is dropped, while the warn entry and the entry logged with the
        // level name "error" are kept.
        logger.setLogLevel(LogLevel.WARNING)
        assertEquals(LogLevel.WARNING, logger.logLevel)
        logger.info("x-info")
        logger.warn("x-warn")
        logger.log("error", "x-error")
        val log = call { logger.getLog() }
        // The lines helper keeps only lines that contain the marker and takes their last word, so
        // this compares message texts in stored order.
        assertEquals(listOf("x-warn", "x-error"), lines(log, "x-"))
        // Each kept line carries its level name in upper case, followed by a space and the
        // message.
        assertTrue(log.contains(" WARN x-warn") && log.contains(" ERROR x-error"))
        call { logger.destroyLog() }
        // Once destroyLog has run, getLog returns an empty string rather than a header.
        assertEquals("", call { logger.getLog() })
    }

    @Test
    fun getLogHonoursStartEndOrderAndLimit() {
        // Sleeping 5 ms on both sides of the clock read puts the mark strictly between the entries
        // written before and after it, even with millisecond timestamps.
        fun mark(): Long { Thread.sleep(5); return System.currentTimeMillis().also { Thread.sleep(5) } }
        logger.info("q-a")
        val t1 = mark()
        logger.info("q-b")
        logger.info("q-c")
        val t2 = mark()
        logger.info("q-d")
        // The range from t1 to t2 holds only q-b and q-c, and ORDER_DESC lists the newest first.
        assertEquals(listOf("q-c", "q-b"), lines(call { logger.getLog(t1, t2, Logger.ORDER_DESC) }, "q-"))
        // With only a start, the range stays open at the end and so includes q-d.
        assertEquals(listOf("q-b", "q-c", "q-d"), lines(call { logger.getLog(start = t1) }, "q-"))
        assertEquals(listOf("q-a"), lines(call { logger.getLog(end = t1) }, "q-"))
        // The limit applies after ordering: newest first with a limit of 1 leaves only q-d.
        assertEquals(listOf("q-d"), lines(call { logger.getLog(order = Logger.ORDER_DESC, limit = 1) }, "q-"))
    }

    @Test
    fun uploadLogPostsTheLogAndFailsOnAnErrorStatus() {
        val bodies = mutableListOf<String>()
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            bodies += ex.requestBody.readBytes().decodeToString()
            // The path /bad answers 500 and any other path answers 200, and -1 means the response
            // has no body.
            ex.sendResponseHeaders(if (ex.requestURI.path == "/bad") 500 else 200, -1)
            ex.close()
        }
        server.start()
        try {
            logger.warn("u-entry")
            val base = "http://127.0.0.1:${server.address.port}"
            call { logger.uploadLog("$base/log") }
            // Because of single(), the test also fails unless exactly one POST reached the server.
            assertTrue(bodies.single().contains("WARN u-entry"))
            try {
                call { logger.uploadLog("$base/bad") }
                fail("a 500 must fail")
            } catch (e: RuntimeException) {
                // A failed upload raises a RuntimeException whose message is the status code as
                // text.
                assertEquals("500", e.message)
            }
        } finally {
            // The server stops in finally, so a failed assertion does not leave it listening.
            server.stop(0)
        }
    }

    @Test
    fun emailLogSendsTheLogToTheAddress() {
        // emailLog needs a real started activity, and Robolectric records the intents it starts.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        logger.warn("e-entry")
        call { logger.emailLog("ops@example.com", activity) }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals(listOf("ops@example.com"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("WARN e-entry"))
    }

    @Test
    fun logsWrittenRightAfterInitAreKept() {
        TestSupport.reset()   // a fresh process: BGGeo.init only, the engine not built yet
        BGGeo.init(TestSupport.app())
        // The entry is written before any config or adapter exists in this test, yet it must still
        // appear in the log.
        BGGeo.instance.logger.info("app start")
        assertTrue(call { BGGeo.instance.logger.getLog() }.contains("INFO app start"))
    }
}
