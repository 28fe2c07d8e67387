/*
 * Tests the path from an ad's CTA to BrowserActivity, and the browser itself: the extras of the
 * started Intent, the WebView's loaded url and progress bar, and the pause of the ad video when
 * the browser opens. Robolectric queues started activities for inspection rather than running
 * them.
 */
package io.tormera.sdk

import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.tormera.sdk.open.ads.AdActivity
import io.tormera.sdk.open.ads.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val url = "https://example.com/app"

    /** Taps the active CTA of a full-screen ad and gives the Intent that it started. */
    private fun ActivityScenario<AdActivity>.tapCta(): Intent {
        // Lets startup delays pass first. A FULLSCREEN ad's CTA is already active, so one tap
        // starts the browser.
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithTag("adFullscreenArea").performClick()
        return shadowOf(appContext).nextStartedActivity
    }

    @Test
    fun ctaStartsBrowserWithUrlAdActivityIdAndCutoutMode() {
        ActivityScenario.launch<AdActivity>(adIntent(AdFormat.FULLSCREEN)).use { scenario ->
            val started = scenario.tapCta()
            assertEquals(BrowserActivity::class.java.name, started.component!!.className)
            assertEquals(url, started.getStringExtra(BrowserActivity.BROWSER_URL_EXTRA))
            assertEquals("activity-1", started.getStringExtra(AdIntentParser.AD_ACTIVITY_ID))
            // Checks only that the cutout-mode key is present, using the literal value of
            // CUTOUT_MODE_EXTRA, which is private to BrowserActivity.
            assertTrue(started.hasExtra("pAOKCM"))
            // Swaps in an empty Intent so the next tap has no ad activity id to forward, then
            // restores the launching Intent. The url is still sent.
            val launching = scenario.read { it.intent.also { _ -> it.intent = Intent() } }
            val withoutId = scenario.tapCta()
            scenario.onActivity { it.intent = launching }
            assertEquals(url, withoutId.getStringExtra(BrowserActivity.BROWSER_URL_EXTRA))
            assertFalse(withoutId.hasExtra(AdIntentParser.AD_ACTIVITY_ID))
        }
    }

    @Test
    fun browserLoadsUrlWithProgressUntilPageFinished() {
        val intent = Intent(appContext, BrowserActivity::class.java).putExtra(BrowserActivity.BROWSER_URL_EXTRA, url)
        ActivityScenario.launch<BrowserActivity>(intent).use { scenario ->
            rule.onNodeWithTag("browserProgress").assertIsDisplayed()
            scenario.onActivity {
                val webView = shadowOf(it.window.decorView.find(WebView::class.java)!!)
                assertEquals(url, webView.lastLoadedUrl)
                // Signals the page load by calling the client's onPageFinished directly, after
                // which the bar must be gone.
                webView.webViewClient.onPageFinished(null, url)
            }
            rule.onNodeWithTag("browserProgress").assertDoesNotExist()
        }
    }

    @Test
    fun openingBrowserPausesAdVideo() {
        ActivityScenario.launch<AdActivity>(adIntent(AdFormat.FULLSCREEN)).use { scenario ->
            scenario.tapCta()
            rule.waitForIdle()
            // Opening the browser clears the model's playing flag and pauses the shadow VideoView.
            assertFalse(scenario.read { it.viewModel().isPlaying.value })
            assertEquals(ShadowVideoView.PAUSE, scenario.video().currentVideoState)
        }
    }
}
