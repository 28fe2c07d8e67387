/*
 * Exercises the event sink from EventStore.sink: tracking with enrichment, payload size limits,
 * deletion and clearing, observation and persisted attempt counters. Each test writes through the
 * sink, waits with awaitEvents for the stored rows, and decodes each row's JSON payload into a
 * string map. Filtering by event name keeps the assertions on each test's own rows.
 */
package io.tormera.sdk

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private val sink = EventStore.sink(appContext)

    @Suppress("UNCHECKED_CAST")
    private fun EventRecord.fields() = Gson().fromJson(payload, Map::class.java) as Map<String, String>

    private fun stored(name: String) = awaitEvents(1).filter { it.name == name }.map { it.fields() }

    @Test
    fun eachTrackStoresOneRowWithEnrichedParamsAndTimeSinceInitWinning() {
        // The caller's ad_type "custom" must survive even though FULL_SCREEN is passed, while the
        // caller's time_since_init "never" must be replaced by a number, as the check on the
        // non-negative long shows.
        sink.trackEvent(AnalyticEvent("opened", mapOf("ad_type" to "custom", "time_since_init" to "never")), AdType.FULL_SCREEN)
        sink.trackAdEvent(AnalyticEvent("clicked", emptyMap()), AdInstance(AdType.REWARDED_VIDEO, AdUnit("unit"), "creative"),
            NetworkStatus.ONLINE, AdEventContext.FULLSCREEN_CTA_VIDEO)
        val events = awaitEvents(2)
        assertEquals(2, events.size)
        val opened = events.first { it.name == "opened" }.fields()
        assertEquals("custom", opened["ad_type"])
        assertTrue(opened["time_since_init"]!!.toLong() >= 0)
        assertEquals(appContext.packageName, opened["package"])
        assertTrue(opened.containsKey("os_version") && opened.containsKey("timestamp"))
        // The ad event's parameters come from AdInstance, NetworkStatus and AdEventContext as enum
        // names. The enrichment keys are removed before comparing because their values vary.
        assertEquals(
            mapOf("ad_type" to "REWARDED_VIDEO", "ad_unit" to "unit", "creative_id" to "creative",
                "network_status" to "ONLINE", "event_context" to "FULLSCREEN_CTA_VIDEO"),
            stored("clicked").single().filterKeys { it !in setOf("timestamp", "package", "os_version", "time_since_init") }
        )
    }

    @Test
    fun longValuesAreDroppedOnlyWhenStoredConfigKeepsTheLimit() {
        // The value is one character over the limit, the smallest length that counts as too long.
        val long = "x".repeat(DefaultPayloadFilter.MAX_VALUE_LENGTH + 1)
        sink.trackEvent(AnalyticEvent("unlimited", mapOf("long" to long)))
        // Raw SQL stores config row 0 with disablePayloadLimit set to 0, which turns the limit on.
        // The "unlimited" event is tracked before this row exists and keeps its long value.
        EventStore.database.openHelper.writableDatabase
            .execSQL("INSERT INTO config (id, disablePayloadLimit) VALUES (?, ?)", arrayOf<Any>(0, 0))
        sink.trackEvent(AnalyticEvent("limited", mapOf("long" to long, "short" to "y")))
        awaitEvents(2)
        assertEquals(long, stored("unlimited").single()["long"])
        // Only the oversized key is dropped; "short" in the same event survives.
        assertFalse(stored("limited").single().containsKey("long"))
        assertEquals("y", stored("limited").single()["short"])
    }

    @Test
    fun loadDeleteAndClearEvents() {
        listOf("a", "b", "c").forEach { sink.trackEvent(AnalyticEvent(it, emptyMap())) }
        val events = awaitEvents(3)
        // Timestamps are UTC ISO-8601 with exactly three millisecond digits and a trailing Z.
        assertTrue(events.all { it.timestamp.matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}Z""")) })
        sink.deleteEvents(listOf(events[0].id))
        // Deleting the first id leaves the other two rows unchanged and in their original order.
        assertEquals(events.drop(1), awaitEvents(2) { it.size == 2 })
        sink.clearEvents()
        awaitEvents(0) { it.isEmpty() }
    }

    @Test
    fun observerIsCalledUntilItsActionRuns() {
        val calls = AtomicInteger()
        // The returned handle's block() stops the callback, which the second half of the test
        // verifies.
        val action = sink.observeEvents { calls.incrementAndGet() }
        sink.trackEvent(AnalyticEvent("first", emptyMap()))
        awaitEvents(1) { calls.get() > 0 }
        action.block()
        val before = calls.get()
        sink.trackEvent(AnalyticEvent("second", emptyMap()))
        awaitEvents(2)
        // The pause gives any late callback time to fire before the count is compared.
        Thread.sleep(300)
        assertEquals(before, calls.get())
    }

    @Test
    fun attemptsCountUpPerKindAndAcrossRepositories() {
        sink.recordInitializeAttempt()
        sink.recordInitializeAttempt()
        sink.recordShowAttempt(AdType.FULL_SCREEN)
        sink.recordShowAttempt(AdType.REWARDED_VIDEO)
        sink.recordShowAttempt(AdType.REWARDED_VIDEO)
        sink.recordCrAttempt()
        val database = EventStore.database
        // This second repository shares the database, so its initialize_attempt continues the
        // count. Two sink calls plus this one give 1, 2 and 3, making 3 + 3 + 1 = 7 rows in all.
        EventRepository(0, appContext, RoomEventDatabase(database), IdProvider(appContext), PayloadFilterer(database.configDao()),
            PayloadEnricher(), StorageLayer(StoragePath(File(appContext.filesDir, "tormera").path)), TagLogger("test"), Dispatchers.IO)
            .recordInitializeAttempt()
        awaitEvents(7)
        assertEquals(listOf("1", "2", "3"), stored("initialize_attempt").map { it.getValue("count") }.sorted())
        assertEquals(
            listOf("FULL_SCREEN" to "1", "REWARDED_VIDEO" to "1", "REWARDED_VIDEO" to "2"),
            stored("show_attempt").map { it["ad_type"] to it["count"] }.sortedBy { it.toString() }
        )
        assertEquals(mapOf("count" to "1", "network_status" to "OFFLINE"), stored("cr_attempt").single().filterKeys { it in setOf("count", "network_status") })
    }

    @Test
    fun tagLoggerWritesUnderItsTag() {
        TagLogger("Tormera").debug("hello")
        assertEquals("hello", ShadowLog.getLogsForTag("Tormera").last().msg)
    }
}
