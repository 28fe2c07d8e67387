/*
 * Builds the string map of common fields attached to ad events, and defines the rule that marks a
 * key and value pair for removal. The default rule rejects values that are too long.
 */
package io.tormera.sdk

import android.content.Context
import android.os.Build

/**
 * Holds the provider of the stored config, whose disablePayloadLimit decides whether payloads
 * are filtered.
 */
class PayloadFilterer(val configProvider: ConfigDao)

/**
 * Builds the fields every event payload carries: the non-null ad and context values, the
 * timestamp, the app's package and the OS version.
 */
class PayloadEnricher {
    /**
     * With every optional argument null, the map has just three keys: timestamp, package and
     * os_version. Each non-null argument adds one more key, up to eight.
     */
    fun enrich(
        context: Context,
        adType: AdType?,
        ad: AdUnit?,
        creativeId: String?,
        networkStatus: NetworkStatus?,
        adEventContext: AdEventContext?,
        timestamp: String
    ): Map<String, String> =
        listOfNotNull(
            adType?.let { "ad_type" to it.name },
            ad?.let { "ad_unit" to it.id },
            creativeId?.let { "creative_id" to it },
            networkStatus?.let { "network_status" to it.name },
            adEventContext?.let { "event_context" to it.name },
            "timestamp" to timestamp,
            "package" to context.packageName,
            "os_version" to Build.VERSION.RELEASE,
        ).toMap()
}

interface PayloadFilter {
    /** True when the pair must be left out of the payload. */
    fun matches(key: String, value: String): Boolean
}

/**
 * Drops values longer than MAX_VALUE_LENGTH characters.
 */
class DefaultPayloadFilter : PayloadFilter {
    /**
     * A value of 256 characters passes, while one of 257 characters matches and is left out.
     */
    override fun matches(key: String, value: String) = value.length > MAX_VALUE_LENGTH

    companion object {
        const val MAX_VALUE_LENGTH = 256
    }
}
