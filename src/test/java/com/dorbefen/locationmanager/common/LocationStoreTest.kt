/*
 * Checks the location store reached through BGGeo.instance.store, running on Robolectric. It
 * covers inserting rows, reading them back with order, limit and offset, counting and deleting. It
 * also checks that a persist caught by an EventBus subscriber never lands in the store. Each test
 * begins with TestSupport.reset() and a new BGGeo.init, so no rows carry over from an earlier
 * test.
 */
package com.dorbefen.locationmanager.common

import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.call
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.DataStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationStoreTest {
    /**
     * A getter, so every use reads the store of whichever instance the latest init created.
     */
    private val store get() = BGGeo.instance.store

    @Before
    fun setUp() {
        TestSupport.reset()
        BGGeo.init(TestSupport.app())
    }

    /**
     * Reduces rows to their uuid column, so the order assertions compare identifiers only.
     */
    private fun uuids(rows: List<Map<String, Any?>>) = rows.map { it["uuid"] }

    /** An app's EventBus subscriber to PersistEvent. */
    class PersistSubscriber {
        /**
         * A thread-safe list, because the test thread polls it while the event may be delivered
         * elsewhere.
         */
        val received = java.util.concurrent.CopyOnWriteArrayList<String>()

        @org.greenrobot.eventbus.Subscribe
        fun onPersist(event: com.dorbefen.locationmanager.event.PersistEvent) {
            received.add(event.location.uuid)
        }
    }

    @Test
    fun persistGoesToAnEventBusSubscriberInsteadOfTheStore() {
        val subscriber = PersistSubscriber()
        // Registering a subscriber is what diverts the persist, so the test expects the store to
        // stay empty.
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber)
        try {
            val app = TestSupport.app()
            val location = com.dorbefen.locationmanager.location.TSLocation(app, 1, TestSupport.fix(45.0, -73.0, 5f))
            com.dorbefen.locationmanager.data.DataStore.getInstance(app).tryPersist(location, true)
            // Delivery is asynchronous, so the test waits for it before asserting.
            TestSupport.await { subscriber.received.isNotEmpty() }
            assertEquals(listOf(location.uuid), subscriber.received)
            assertEquals(0, store.getCount())
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber)
        }
    }

    @Test
    fun insertThenAllAndCount() {
        // A row without a uuid gets one generated and returned, while a row that has one keeps it
        // and returns it unchanged.
        val uuid = call { store.insert(mapOf("lat" to 10.5, "lng" to 20.5)) }
        assertEquals("given", call { store.insert(mapOf("uuid" to "given", "lat" to 1.0)) })
        val rows = call { store.all() }
        assertEquals(listOf(uuid, "given"), uuids(rows))
        assertEquals(10.5, rows[0]["lat"])
        assertEquals(2, store.getCount())
    }

    @Test
    fun queryFollowsTimestampOrderLimitAndOffset() {
        // The rows are inserted out of order (b, a, c), so only sorting by timestamp can put them
        // in a, b, c order.
        for ((uuid, day) in listOf("b" to 2, "a" to 1, "c" to 3)) {
            call { store.insert(mapOf("uuid" to uuid, "timestamp" to "2024-01-0${day}T00:00:00.000Z")) }
        }
        assertEquals(listOf("a", "b", "c"), uuids(call { store.all(order = DataStore.ORDER_ASC) }))
        // Descending with limit 2 takes the two latest, c and then b.
        assertEquals(listOf("c", "b"), uuids(call { store.all(limit = 2, order = DataStore.ORDER_DESC) }))
        // With the default order, offset 1 skips a and returns b. The default is therefore
        // ascending by timestamp, since insertion order would have given a.
        assertEquals(listOf("b"), uuids(call { store.all(limit = 1, offset = 1) }))
    }

    @Test
    fun destroyOneThenAll() {
        for (uuid in listOf("a", "b", "c")) call { store.insert(mapOf("uuid" to uuid)) }
        // destroy is not wrapped in call, so the test polls the count until the delete has landed.
        store.destroy("b")
        TestSupport.await { store.getCount() == 2 }
        assertEquals(listOf("a", "c"), uuids(call { store.all() }))
        // destroyAllAsync is awaited through call, so the count can be read straight after it.
        call { store.destroyAllAsync() }
        assertEquals(0, store.getCount())
    }
}
