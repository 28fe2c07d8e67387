/*
 * Implementers supply only the tag, and debug sends each message to logcat at debug level.
 */
package io.tormera.sdk

import android.util.Log

/**
 * Writes debug messages to logcat under logTag.
 */
interface Logger {
    val logTag: String

    fun debug(message: String) {
        Log.d(logTag, message)
    }
}
