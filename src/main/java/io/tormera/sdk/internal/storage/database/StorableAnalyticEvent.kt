/*
 * Room table row for one analytics event, keyed by its string id and tagged with the session and
 * cookie ids it was recorded under.
 */
package io.tormera.sdk.internal.storage.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored analytics event; timestamp is in epoch milliseconds and payload is JSON.
 */
@Entity(tableName = StorableAnalyticEvent.TABLE)
data class StorableAnalyticEvent(
    @PrimaryKey val id: String,
    val name: String,
    val timestamp: Long,
    val sessionId: String,
    val cookieId: String,
    val payload: String,
) {
    companion object {
        const val TABLE = "analytic_events"
    }
}
