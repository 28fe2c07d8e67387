/*
 * Restricts an Intent to the calling activity's package, so only that app's components can resolve
 * it.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Intent

/**
 * Prepares the in-app browser's Intent: it stays in the app's own package.
 */
internal object BrowserLauncher {
    fun prepareIntent(intent: Intent, activity: Activity) {
        intent.setPackage(activity.packageName)
    }
}
