/*
 * Robolectric and Compose UI tests that launch AdActivity with adIntent and drive it through taps,
 * the close handler and video completion. Each test covers one path: a bad Intent, tap-toggled
 * controls, the banner and small formats, the exit and reward prompts, CTA tracking with the
 * browser start, and pausing in the background. The compose rule is empty because the activity
 * sets its own content, and tests advance the Compose clock or the main Looper to pass timers.
 */
package io.tormera.sdk

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import io.tormera.sdk.open.ads.AdActivity
import io.tormera.sdk.open.ads.CloseClickHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Advances the Compose clock by 1 second after launch, so delays of up to that length have
     * elapsed before the test acts.
     */
    private fun launch(format: AdFormat, rewarded: Boolean = false) =
        ActivityScenario.launch<AdActivity>(adIntent(format, rewarded)).also { rule.mainClock.advanceTimeBy(1000) }

    /**
     * Runs CloseClickHandler for the activity inside onActivity, on the main thread.
     */
    private fun ActivityScenario<AdActivity>.clickClose() = onActivity { CloseClickHandler(it)() }

    private fun ActivityScenario<AdActivity>.assertFinished() {
        // Waits for Compose to settle, so the coroutine watching isClosing has called finish
        // before isFinishing is read.
        rule.waitForIdle()
        assertTrue(read { it.isFinishing })
    }

    private val area get() = rule.onNodeWithTag("adFullscreenArea")
    private val controls get() = rule.onNodeWithTag("playPauseButton")

    @Test
    fun missingExtraFinishesAtOnce() {
        // Removing only the click url makes parsing fail, so the activity finishes in onCreate and
        // is already destroyed.
        val intent = adIntent(AdFormat.BANNER).apply { removeExtra(AdIntentParser.CLICK_URL) }
        ActivityScenario.launch<AdActivity>(intent).use { assertEquals(Lifecycle.State.DESTROYED, it.state) }
    }

    @Test
    fun bannerTapsToggleControlsThatHideByThemselvesAndNotWhilePrompted() {
        launch(AdFormat.BANNER).use { scenario ->
            rule.onNodeWithTag("adVideoPlayer").assertIsDisplayed()
            rule.onNodeWithTag("adProgress").assertIsDisplayed()
            // The first tap shows the controls and the second hides them. A third tap shows them
            // again, and 3 seconds on the main Looper, matching CONTROLS_HIDE_DELAY_MILLIS, hides
            // them. With the close prompt open, a tap shows nothing.
            area.performClick()
            controls.assertIsDisplayed()
            area.performClick()
            controls.assertDoesNotExist()
            area.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            controls.assertDoesNotExist()
            scenario.clickClose()
            area.performClick()
            controls.assertDoesNotExist()
        }
    }

    @Test
    fun bannerIsClickableOnceCompletedAndOpensFullscreen() {
        launch(AdFormat.BANNER).use { scenario ->
            area.performClick()
            // Before completion the banner node is shown but disabled. Completing the video
            // enables it, and a tap switches the format to FULLSCREEN.
            rule.onNodeWithTag("banner").assertIsDisplayed().assertIsNotEnabled()
            scenario.completeVideo()
            rule.onNodeWithTag("banner").assertIsEnabled().performClick()
            assertEquals(AdFormat.FULLSCREEN, scenario.read { it.viewModel().adState().value.format })
            controls.assertDoesNotExist()
        }
    }

    @Test
    fun smallFormatUsesCompactControls() {
        launch(AdFormat.SMALL).use {
            area.performClick()
            // The SMALL format's compact controls are expected to be 80dp wide.
            controls.assertWidthIsEqualTo(80.dp)
        }
    }

    @Test
    fun exitPromptPausesThenCancelPlaysOnAndConfirmCloses() {
        launch(AdFormat.BANNER).use { scenario ->
            scenario.clickClose()
            rule.onNodeWithText(appContext.getString(R.string.exit_title)).assertIsDisplayed()
            // The prompt pauses playback, which the shadow VideoView records as PAUSE, and
            // cancelling resumes it.
            assertEquals(ShadowVideoView.PAUSE, scenario.video().currentVideoState)
            rule.onNodeWithText(appContext.getString(R.string.exit_cancel)).performClick()
            rule.onNodeWithText(appContext.getString(R.string.exit_title)).assertDoesNotExist()
            assertEquals(ShadowVideoView.START, scenario.video().currentVideoState)
            scenario.clickClose()
            rule.onNodeWithText(appContext.getString(R.string.exit_confirm)).performClick()
            scenario.assertFinished()
        }
    }

    @Test
    fun rewardPromptClaimPlaysOnAndDismissCloses() {
        launch(AdFormat.BANNER, rewarded = true).use { scenario ->
            scenario.clickClose()
            rule.onNodeWithText(appContext.getString(R.string.reward_title)).assertIsDisplayed()
            // Claiming closes the prompt and resumes playback. Dismissing the second prompt with
            // back finishes the activity.
            rule.onNodeWithTag("claimRewardsButton").performClick()
            rule.onNodeWithTag("claimRewardsButton").assertDoesNotExist()
            assertEquals(ShadowVideoView.START, scenario.video().currentVideoState)
            scenario.clickClose()
            rule.onNodeWithTag("claimRewardsButton").assertIsDisplayed()
            scenario.onActivity { ShadowDialog.getLatestDialog().onBackPressed() }
            scenario.assertFinished()
        }
    }

    @Test
    fun closingCompletedAdFinishes() {
        launch(AdFormat.BANNER).use { scenario ->
            scenario.completeVideo()
            scenario.clickClose()
            scenario.assertFinished()
        }
    }

    @Test
    fun activeCtaTapStoresClickWithItsContextAndOpensBrowser() {
        // The FULLSCREEN ad's CTA is active before completion. The banner's first tap hits an
        // inactive CTA, so only its tap after completion counts.
        launch(AdFormat.FULLSCREEN).use { area.performClick() }
        launch(AdFormat.BANNER).use { scenario ->
            area.performClick()
            scenario.completeVideo()
            area.performClick()
        }
        // Four events are expected: two show attempts, one per launch, and two CTA clicks. The
        // clicks' payloads carry the video context for the first and the end-screen context for
        // the second.
        val events = awaitEvents(4)
        assertEquals(2, events.count { it.name == "show_attempt" })
        val contexts = events.filter { it.name == "cta_click" }.map { it.payload }
        assertTrue(contexts[0].contains("\"event_context\":\"FULLSCREEN_CTA_VIDEO\""))
        assertTrue(contexts[1].contains("\"event_context\":\"FULLSCREEN_CTA_ENDSCREEN\""))
        // Drains the queue of started activities: one browser start per active tap, none for the
        // inactive tap.
        assertEquals(2, generateSequence { shadowOf(appContext).nextStartedActivity }.count())
    }

    @Test
    fun backgroundPausesVideoAndForegroundPlaysIt() {
        launch(AdFormat.BANNER).use { scenario ->
            scenario.moveToState(Lifecycle.State.CREATED)
            rule.waitForIdle()
            assertEquals(ShadowVideoView.PAUSE, scenario.video().currentVideoState)
            scenario.moveToState(Lifecycle.State.RESUMED)
            rule.waitForIdle()
            assertEquals(ShadowVideoView.START, scenario.video().currentVideoState)
        }
    }
}
