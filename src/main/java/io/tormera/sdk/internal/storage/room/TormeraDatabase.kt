package io.tormera.sdk.internal.storage.room

import androidx.room.RoomDatabase
import io.tormera.sdk.AdDao
import io.tormera.sdk.CampaignDao
import io.tormera.sdk.ConfigDao
import io.tormera.sdk.EventDao

/**
 * Room generates the concrete subclass and the bodies of these DAO accessors.
 */
abstract class TormeraDatabase : RoomDatabase() {
    abstract fun adDao(): AdDao
    abstract fun eventDao(): EventDao
    abstract fun configDao(): ConfigDao
    abstract fun campaignDao(): CampaignDao
}
