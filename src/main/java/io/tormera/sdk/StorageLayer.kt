/*
 * Persists the four attempt counters as one JSON file, which is read whole on load and overwritten
 * whole on save.
 */
package io.tormera.sdk

import com.google.gson.Gson
import java.io.File

data class AttemptCounters(
    var initializeAttempts: Int = 0,
    var fullScreenShowAttempts: Int = 0,
    var rewardedShowAttempts: Int = 0,
    var crAttempts: Int = 0,
)

/**
 * Keeps the attempt counters as JSON in a file under the storage root.
 */
class StorageLayer(storagePath: StoragePath) {
    private val file = File(storagePath.rootPath, "attempt_counters.json")

    /**
     * Returns null when no file has been saved yet, so callers can tell a first run from counts
     * that are all zero.
     */
    fun load(): AttemptCounters? =
        if (file.exists()) Gson().fromJson(file.readText(), AttemptCounters::class.java) else null

    fun save(counters: AttemptCounters) {
        // Creates the storage root first, because writeText cannot create missing directories.
        file.parentFile?.mkdirs()
        file.writeText(Gson().toJson(counters))
    }
}
