/*
 * Shared test helpers: a complete AdActivity Intent, reading values out of a scenario on the main
 * thread, and finding the VideoView in the view tree with its Robolectric shadow. Others complete
 * the video through its listener and poll the event store until the stored events meet a
 * condition.
 */
package io.tormera.sdk

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.tormera.sdk.open.ads.AdActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import java.io.File

internal val appContext get() = ApplicationProvider.getApplicationContext<android.app.Application>()

/** The ad screen's Intent with every required extra and an icon file. */
internal fun adIntent(format: AdFormat, rewarded: Boolean = false, ctaHidden: Boolean = false): Intent {
    val icon = File(appContext.cacheDir, "icon.png")
    // Writes a real 8x8 PNG, so decoding the icon path yields a bitmap.
    icon.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Intent(appContext, AdActivity::class.java)
        .putExtra(AdIntentParser.AD_ACTIVITY_ID, "activity-1")
        .putExtra(AdIntentParser.AD_ID, "ad-1")
        .putExtra(AdIntentParser.CREATIVE_ID, "creative-1")
        .putExtra(AdIntentParser.AD_UNIT, "unit-1")
        .putExtra(AdIntentParser.TITLE, "Space Game")
        .putExtra(AdIntentParser.FORMAT, format.name)
        .putExtra(AdIntentParser.REWARDED, rewarded)
        .putExtra(AdIntentParser.AMOUNT, 50)
        .putExtra(AdIntentParser.CTA_HIDDEN, ctaHidden)
        .putExtra(AdIntentParser.VIDEO_URI, "file:///ad.mp4")
        .putExtra(AdIntentParser.CLICK_URL, "https://example.com/app")
        .putExtra(AdIntentParser.ICON_PATH, icon.path)
}

/**
 * onActivity runs block synchronously on the main thread, so result is set before the return. The
 * unchecked cast lets T itself be nullable.
 */
internal fun <T> ActivityScenario<AdActivity>.read(block: (AdActivity) -> T): T {
    var result: T? = null
    onActivity { result = block(it) }
    @Suppress("UNCHECKED_CAST")
    return result as T
}

internal fun <T : View> View.find(type: Class<T>): T? =
    if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

internal fun ActivityScenario<AdActivity>.video(): ShadowVideoView = read { shadowOf(it.window.decorView.find(VideoView::class.java)!!) }

/**
 * Fires the VideoView's completion listener directly instead of playing the file to its end.
 */
internal fun ActivityScenario<AdActivity>.completeVideo() = video().onCompletionListener.onCompletion(null)

/** The stored events, once they meet done (at least count of them by default). */
internal fun awaitEvents(count: Int, done: (List<EventRecord>) -> Boolean = { it.size >= count }): List<EventRecord> {
    // Polls up to 100 times with 50ms sleeps, about 5 seconds in all, then fails the test.
    repeat(100) {
        val events = runBlocking { EventStore.sink(appContext).loadEvents() }
        if (done(events)) return events
        Thread.sleep(50)
    }
    error("the stored events never met the condition")
}
