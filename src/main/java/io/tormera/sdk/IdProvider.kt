/*
 * Gives every IdProvider in a process the same random session id, and a cookie id read from
 * private preferences or, on first use, generated and saved there so later runs reuse it.
 */
package io.tormera.sdk

import android.content.Context
import java.util.UUID

/**
 * Initialized once per process, so every IdProvider instance returns this same session.
 */
private val processSession = IdProvider.Id(UUID.randomUUID().toString())

/**
 * The session id is new for each process; the cookie id is kept in SharedPreferences across runs.
 */
class IdProvider(context: Context) {
    class Id(val id: String)

    val session = processSession

    val cookie = context.getSharedPreferences("tormera_ids", Context.MODE_PRIVATE).let { preferences ->
        Id(preferences.getString(COOKIE_KEY, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(COOKIE_KEY, it).apply() })
    }

    private companion object {
        const val COOKIE_KEY = "cookie_id"
    }
}
