/*
 * Plain value types shared by the SDK's analytics and ad code, plus a UTC timestamp formatter.
 */
package io.tormera.sdk

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * An event's name and its string parameters before storage.
 */
data class AnalyticEvent(val name: String, val params: Map<String, String>)

/**
 * A stored event as loaded back, with its payload and session and cookie ids as strings.
 */
data class EventRecord(
    val id: String,
    val name: String,
    val timestamp: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String,
)

enum class AdType { FULL_SCREEN, REWARDED_VIDEO }

enum class NetworkStatus { ONLINE, OFFLINE }

enum class AdEventContext { FULLSCREEN_CTA_ENDSCREEN, FULLSCREEN_CTA_VIDEO }

enum class EventType { IMPRESSION, CLICK }

data class AdUnit(val id: String)

open class AdBase(val adUnit: AdUnit)

data class AdInstance(val adType: AdType, val adUnit: AdUnit, val creativeId: String)

/**
 * ISO-8601 in UTC with milliseconds, e.g. 2026-01-31T12:00:00.000Z.
 */
fun formatDate(date: Date): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(date)
