/*
 * Immutable data holder for one advertising event, with an empty companion object that extension
 * functions can attach to.
 */
package io.tormera.sdk

internal data class AdvertisingEvent(
    val id: String,
    val adId: String,
    val timestamp: String,
    val eventType: EventType,
    val tracker: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String,
) {
    companion object
}
