/*
 * Room access for stored analytics events and the single config row. The ad and campaign DAOs
 * declare no queries.
 */
package io.tormera.sdk

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent

@Dao
interface EventDao {
    @Insert
    fun insert(events: Array<StorableAnalyticEvent>)

    /**
     * Returns events ordered by their timestamp column, oldest value first.
     */
    @Query("SELECT * FROM analytic_events ORDER BY timestamp")
    suspend fun getAll(): List<StorableAnalyticEvent>

    /**
     * Removes only the listed ids; ids not in the table are ignored.
     */
    @Query("DELETE FROM analytic_events WHERE id IN (:ids)")
    fun delete(ids: List<String>)

    @Query("DELETE FROM analytic_events")
    fun deleteAll()
}

/**
 * The SDK's stored settings; with no row, the payload limit counts as disabled.
 */
@Entity(tableName = "config")
data class StoredConfig(@PrimaryKey val id: Int = 0, val disablePayloadLimit: Boolean)

@Dao
interface ConfigDao {
    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM config LIMIT 1")
    fun getConfig(): StoredConfig?
}

@Dao
interface AdDao

@Dao
interface CampaignDao
