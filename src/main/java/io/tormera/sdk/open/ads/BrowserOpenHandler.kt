/*
 * Opens BrowserActivity on the given URL when called with it. It copies the ad activity's display
 * cutout mode, and the ad activity id when it can be read, into the launch intent. It then starts
 * the activity through the companion's null-tolerant extension. After that it tells the view model
 * on the main thread that the browser was opened. The extension logs a fixed debug line before
 * each start request.
 */
package io.tormera.sdk.open.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.view.Window
import androidx.activity.ComponentActivity
import com.safedk.android.utils.Logger
import io.tormera.sdk.AdIntentParser
import io.tormera.sdk.BrowserLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BrowserOpenHandler(
    private val activity: AdActivity,
) : (String) -> Unit {
    override fun invoke(url: String) {
        val browserIntent = Intent(activity, BrowserActivity::class.java).apply {
            BrowserLauncher.prepareIntent(this, activity)

            // From API 30 (R) on, the code walks the ContextWrapper base contexts until it reaches
            // an Activity and reads that window's cutout mode. Because activity is itself an
            // Activity, the walk stops on the first pass. Below R the value is null.
            val modeFromWindow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                var ctx: Context? = activity
                var window: Window? = null
                while (ctx is ContextWrapper) {
                    if (ctx is Activity) {
                        window = ctx.window
                        break
                    }
                    ctx = ctx.baseContext
                }
                window?.attributes?.layoutInDisplayCutoutMode
            } else {
                null
            }

            putExtra("pAOKCM", modeFromWindow)
            putExtra(BrowserActivity.BROWSER_URL_EXTRA, url)

            // Pass on the ad activity id from the launching intent when it can be read
            try {
                putExtra(AdIntentParser.AD_ACTIVITY_ID, AdIntentParser.fromIntent(activity.intent).adActivityId)
            } catch (e: IllegalStateException) {
                // Left out when the launching intent cannot be parsed
            }
        }
        activity.startActivitySafely(browserIntent)

        val adUiModel = activity.viewModel()
        // The launch is dispatched on Dispatchers.Main rather than run inline, so onBrowserOpened
        // runs after invoke has returned and the start request has been made.
        CoroutineScope(Dispatchers.Main).launch {
            adUiModel.onBrowserOpened()
        }
    }

    companion object {
        /**
         * Logs the call and starts the activity.
         *
         * Control flow:
         * - Exits early if the provided intent is `null`.
         * - Launches the activity otherwise.
         */
        fun ComponentActivity.startActivitySafely(intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            startActivity(intent)
        }
    }
}
