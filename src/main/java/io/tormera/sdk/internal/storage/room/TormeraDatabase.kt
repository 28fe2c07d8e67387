/*
 * Declares the SDK's Room database, whose implementation Room generates; each abstract accessor
 * returns a generated DAO for that interface.
 */
package io.tormera.sdk.internal.storage.room

import androidx.room.Database
import androidx.room.RoomDatabase
import io.tormera.sdk.AdDao
import io.tormera.sdk.CampaignDao
import io.tormera.sdk.ConfigDao
import io.tormera.sdk.EventDao
import io.tormera.sdk.StoredConfig
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent

/**
 * The schema is version 1. Changing either entity's columns means raising this version and
 * providing a migration for databases that already exist.
 */
@Database(entities = [StorableAnalyticEvent::class, StoredConfig::class], version = 1, exportSchema = false)
abstract class TormeraDatabase : RoomDatabase() {
    abstract fun adDao(): AdDao
    abstract fun eventDao(): EventDao
    abstract fun configDao(): ConfigDao
    abstract fun campaignDao(): CampaignDao
}
