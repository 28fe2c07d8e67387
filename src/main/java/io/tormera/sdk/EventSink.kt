/*
 * The contract for recording, loading, deleting and observing SDK analytics events, plus counters
 * for initialise, show and CR attempts.
 */
package io.tormera.sdk

/**
 * Where the SDK's analytics events go. adType and networkStatus of trackEvent default to null.
 */
interface EventSink {
    /**
     * Callers can pass only the event; adType and networkStatus are then null.
     */
    fun trackEvent(analyticEvent: AnalyticEvent, adType: AdType? = null, networkStatus: NetworkStatus? = null)

    fun trackAdEvent(
        analyticEvent: AnalyticEvent,
        ad: AdInstance,
        networkStatus: NetworkStatus?,
        adEventContext: AdEventContext?
    )

    /**
     * Every field apart from the event may be null.
     */
    fun saveEvent(
        analyticEvent: AnalyticEvent,
        adType: AdType?,
        ad: AdUnit?,
        creativeId: String?,
        networkStatus: NetworkStatus?,
        adEventContext: AdEventContext?
    )

    suspend fun loadEvents(): List<EventRecord>

    fun deleteEvents(eventIds: List<String>)

    fun clearEvents()

    fun recordInitializeAttempt()

    fun recordShowAttempt(adType: AdType)

    fun recordCrAttempt()

    /**
     * Returns an action that, when run, stops further calls to listener.
     */
    fun observeEvents(listener: () -> Unit): ClickAction
}
