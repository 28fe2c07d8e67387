/*
 * Records analytics events. Each save reads the session and cookie ids, merges the enricher's
 * output with the event's own params and a time-since-start value, may drop fields through a
 * payload filter, and serializes the rest to JSON. It then queues the insert on the injected
 * dispatcher. Reads, deletes and clears all use the same EventDatabase, and every write is
 * launched in a fresh coroutine scope, so callers return before the database work finishes. The
 * three record...Attempt methods share one AttemptCounters object from the storage layer: load it,
 * bump one counter, emit an event carrying the new count, then save it back.
 */
package io.tormera.sdk

import android.content.Context
import android.os.SystemClock
import com.google.gson.Gson
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Date
import java.util.UUID

class EventRepository(
    private val startTime: Long,
    private val context: Context,
    private val database: EventDatabase<StorableAnalyticEvent>,
    private val idProvider: IdProvider,
    private val payloadFieldFilterer: PayloadFilterer,
    private val payloadEnricher: PayloadEnricher,
    private val storage: StorageLayer,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : EventSink {

    override fun trackEvent(
        analyticEvent: AnalyticEvent,
        adType: AdType?,
        networkStatus: NetworkStatus?
    ) {
        // Non-ad events carry no ad unit, creative id or event context, so the enricher sees only
        // the ad type and network status.
        saveEvent(analyticEvent, adType, null, null, networkStatus, null)
    }

    override fun clearEvents() {
        logger.debug("Clearing all events")
        // The launched job is neither kept nor awaited, so how this delete is ordered against
        // pending inserts depends on the dispatcher.
        CoroutineScope(dispatcher).launch {
            logger.debug("Removing all events from database")
            database.deleteAll()
        }
    }

    override fun recordInitializeAttempt() {
        val attempts = storage.load() ?: AttemptCounters()

        // The event reports the incremented value, so a stored 4 becomes 5 and is sent as count
        // "5". The counter is persisted only after the event has been queued.
        attempts.initializeAttempts = attempts.initializeAttempts + 1
        trackEvent(
            AnalyticEvent(
                "initialize_attempt",
                hashMapOf("count" to attempts.initializeAttempts.toString())
            )
        )

        storage.save(attempts)
    }

    override fun trackAdEvent(
        analyticEvent: AnalyticEvent,
        ad: AdInstance,
        networkStatus: NetworkStatus?,
        adEventContext: AdEventContext?
    ) {
        saveEvent(
            analyticEvent,
            ad.adType,
            ad.adUnit,
            ad.creativeId,
            networkStatus,
            adEventContext
        )
    }

    override suspend fun loadEvents(): List<EventRecord> {
        logger.debug("Loading events from database")
        // The stored millisecond timestamp is turned back into a string with the same formatDate
        // that saveEvent uses for its payload timestamp.
        return database.getAll()
            .map {
                EventRecord(
                    it.id,
                    it.name,
                    formatDate(Date(it.timestamp)),
                    it.payload,
                    it.sessionId,
                    it.cookieId
                )
            }
    }

    override fun saveEvent(
        analyticEvent: AnalyticEvent,
        adType: AdType?,
        ad: AdUnit?,
        creativeId: String?,
        networkStatus: NetworkStatus?,
        adEventContext: AdEventContext?
    ) {
        val event = analyticEvent.name

        logger.debug("$event saved into database")
        logger.debug("Saving event $analyticEvent for ad type $adType")

        val date = Date()
        val timeStampStr = formatDate(date)

        // Ids are read at save time, so each event keeps the session and cookie current when it
        // was recorded, not when it is loaded.
        val sessionId = idProvider.session.id
        val cookieId = idProvider.cookie.id
        // Elapsed milliseconds since startTime: elapsedRealtime 15000 and startTime 12000 give
        // "3000". The difference only makes sense if startTime came from the same clock.
        val initParams = hashMapOf(
            "time_since_init" to "${SystemClock.elapsedRealtime() - startTime}"
        )

        // With map addition the right side wins when keys clash: event params override enriched
        // fields, and time_since_init overrides both.
        val params =
            payloadEnricher.enrich(
                context,
                adType,
                ad,
                creativeId,
                networkStatus,
                adEventContext,
                timeStampStr
            ) +
                    analyticEvent.params +
                    initParams

        val filters = mutableListOf<PayloadFilter>()

        // A missing config counts as the limit being disabled, so no filter is added. Only an
        // explicit false installs DefaultPayloadFilter.
        val disablePayloadLimit = payloadFieldFilterer.configProvider.getConfig()?.disablePayloadLimit ?: true
        if (!disablePayloadLimit) {
            filters.add(DefaultPayloadFilter())
        }

        // With an empty filter list, any() is false for every entry, so all params are kept.
        val filteredParams = params.filterNot { (k, v) ->
            filters.any { filter ->
                filter.matches(k, v)
            }
        }

        // The row gets a random UUID and the millisecond value of the same Date used for the
        // payload timestamp, so the two times agree.
        val uuid = UUID.randomUUID().toString()
        val jsonedParams = Gson().toJson(filteredParams)
        val storableEvent =
            StorableAnalyticEvent(
                uuid,
                event,
                date.time,
                sessionId,
                cookieId,
                jsonedParams
            )

        // The insert runs asynchronously, and saveEvent returns before the row exists, so a
        // loadEvents call right after may not see it yet.
        CoroutineScope(dispatcher).launch {
            logger.debug("Inserting $analyticEvent into database")
            database.insert(arrayOf(storableEvent))
        }
    }

    override fun deleteEvents(eventIds: List<String>) {
        logger.debug("Events with following ids have been removed: ${eventIds.joinToString()}")

        CoroutineScope(dispatcher).launch {
            logger.debug("Removing events from database")
            database.delete(eventIds)
        }
    }

    override fun recordShowAttempt(adType: AdType) {
        val attempts = storage.load() ?: AttemptCounters()

        // Because when is used as an expression, it must cover every AdType. Each type has its own
        // counter, and the event carries the post-increment value: a count of 2 becomes 3.
        val count = when (adType) {
            AdType.FULL_SCREEN -> {
                attempts.fullScreenShowAttempts = attempts.fullScreenShowAttempts + 1
                attempts.fullScreenShowAttempts
            }
            AdType.REWARDED_VIDEO -> {
                attempts.rewardedShowAttempts = attempts.rewardedShowAttempts + 1
                attempts.rewardedShowAttempts
            }
        }

        trackEvent(
            AnalyticEvent(
                "show_attempt",
                hashMapOf("count" to count.toString())
            ),
            adType
        )

        storage.save(attempts)
    }

    override fun recordCrAttempt() {
        val attempts = storage.load() ?: AttemptCounters()

        attempts.crAttempts = attempts.crAttempts + 1
        // Cr attempts are always tagged OFFLINE, whatever the actual connectivity.
        trackEvent(
            AnalyticEvent(
                "cr_attempt",
                hashMapOf("count" to attempts.crAttempts.toString())
            ),
            networkStatus = NetworkStatus.OFFLINE
        )

        storage.save(attempts)
    }

    override fun observeEvents(listener: () -> Unit): ClickAction {
        logger.debug("Observing events")
        // Both the listener and the returned ClickAction pass straight through the database's
        // observe call for the stored event class.
        return database.observe(StorableAnalyticEvent::class.java, listener)
    }
}
