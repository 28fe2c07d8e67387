/*
 * Holds the process-wide event sink. On the first call, or when a different application context
 * arrives, it builds a Room database under "tormera.db". It then wires an EventRepository with
 * that database, id and payload helpers, file storage under filesDir/tormera, a logger and the IO
 * dispatcher. Later calls with the same application get the cached repository.
 */
package io.tormera.sdk

import android.content.Context
import android.os.SystemClock
import androidx.room.Room
import io.tormera.sdk.internal.storage.room.TormeraDatabase
import kotlinx.coroutines.Dispatchers
import java.io.File

/**
 * The SDK's one event store, made on first use for the running application.
 */
internal object EventStore {
    private var application: Context? = null
    private lateinit var repository: EventRepository
    /**
     * Set only inside sink, so reading it before the first sink call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: TormeraDatabase
        private set

    /**
     * Synchronized, so concurrent first calls build the database and repository only once.
     */
    @Synchronized
    fun sink(context: Context): EventSink {
        val app = context.applicationContext
        // Compared by identity. Any context from the same application maps to the same
        // applicationContext and skips the rebuild.
        if (app !== application) {
            application = app
            // The config is read on the caller's thread when an event is saved.
            database = Room.databaseBuilder(app, TormeraDatabase::class.java, "tormera.db")
                .allowMainThreadQueries()
                .build()
            repository = EventRepository(
                SystemClock.elapsedRealtime(),
                app,
                RoomEventDatabase(database),
                IdProvider(app),
                PayloadFilterer(database.configDao()),
                PayloadEnricher(),
                StorageLayer(StoragePath(File(app.filesDir, "tormera").path)),
                TagLogger("Tormera"),
                Dispatchers.IO
            )
        }
        return repository
    }
}
