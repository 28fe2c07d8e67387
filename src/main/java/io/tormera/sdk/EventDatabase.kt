/*
 * Abstracts the event table behind a generic interface. RoomEventDatabase forwards each call to
 * Room's event DAO and maps table change notifications to a listener. It returns a ClickAction
 * that unregisters that listener.
 */
package io.tormera.sdk

import androidx.room.InvalidationTracker
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import io.tormera.sdk.internal.storage.room.TormeraDatabase

interface EventDatabase<T> {
    fun insert(items: Array<T>)

    suspend fun getAll(): List<T>

    fun delete(ids: List<String>)

    fun deleteAll()

    /**
     * Calls listener whenever the table of type changes, until the returned action's block runs.
     */
    fun observe(type: Class<T>, listener: () -> Unit): ClickAction
}

/**
 * The event table of Room's TormeraDatabase.
 */
class RoomEventDatabase(private val database: TormeraDatabase) : EventDatabase<StorableAnalyticEvent> {
    /**
     * The DAO is fetched once when the object is built and reused for every call.
     */
    private val dao = database.eventDao()

    override fun insert(items: Array<StorableAnalyticEvent>) = dao.insert(items)

    override suspend fun getAll() = dao.getAll()

    override fun delete(ids: List<String>) = dao.delete(ids)

    override fun deleteAll() = dao.deleteAll()

    override fun observe(type: Class<StorableAnalyticEvent>, listener: () -> Unit): ClickAction {
        // The observer watches only the event table named by StorableAnalyticEvent.TABLE, so
        // changes to other tables do not reach listener.
        val observer = object : InvalidationTracker.Observer(StorableAnalyticEvent.TABLE) {
            override fun onInvalidated(tables: Set<String>) = listener()
        }
        database.invalidationTracker.addObserver(observer)
        // Running this action removes the observer. Until then every invalidation of the table
        // calls listener.
        return ClickAction { database.invalidationTracker.removeObserver(observer) }
    }
}
