/*
 * Tests the END_SCREEN format: the GET button's enabling and its switch to SMALL, the close
 * button's timing, and the claim button's lock until the app has been in the background. It also
 * checks the claim-later button of an offline rewarded ad across phone, landscape and tablet
 * sizes. Qualifiers in @Config set orientation and screen size, and the Compose clock and main
 * Looper are advanced by hand to pass timers.
 */
package io.tormera.sdk

import android.net.ConnectivityManager
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import io.tormera.sdk.open.ads.AdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EndScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun launch(rewarded: Boolean = false, ctaHidden: Boolean = false) =
        ActivityScenario.launch<AdActivity>(adIntent(AdFormat.END_SCREEN, rewarded, ctaHidden))
            .also { rule.mainClock.advanceTimeBy(1000) }

    /**
     * Clears the active network before launch so AdActivity reads isOnline as false. The ad
     * launched is rewarded.
     */
    private fun launchOffline() = shadowOf(appContext.getSystemService(ConnectivityManager::class.java))
        .setActiveNetworkInfo(null).let { launch(rewarded = true) }

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private val getButton get() = rule.onNodeWithTag("getButton")
    private val closeButton get() = rule.onNodeWithTag("closeButton")

    @Test
    fun getIsEnabledOnceCompletedAndSwitchesToSmall() {
        launch().use { scenario ->
            rule.onNodeWithContentDescription("End Screen App Icon", useUnmergedTree = true).assertWidthIsEqualTo(110.dp)
            rule.onNodeWithText("Space Game").assertIsDisplayed()
            getButton.assertIsNotEnabled()
            scenario.completeVideo()
            getButton.assertIsEnabled().performClick()
            assertEquals(AdFormat.SMALL, scenario.read { it.viewModel().adState().value.format })
        }
        // With ctaHidden set, the GET button stays disabled even after completion.
        launch(ctaHidden = true).use { scenario ->
            scenario.completeVideo()
            getButton.assertIsNotEnabled()
        }
    }

    @Test
    fun closeAppearsFourSecondsIntoRunningTimeAndFinishesCompletedAd() {
        launch().use { scenario ->
            closeButton.assertDoesNotExist()
            // Five seconds while only STARTED do not count toward the close button's delay. It
            // appears only after 4 seconds RESUMED; 3 are not enough.
            scenario.moveToState(Lifecycle.State.STARTED)
            rule.waitForIdle()
            idleFor(5)
            closeButton.assertDoesNotExist()
            scenario.moveToState(Lifecycle.State.RESUMED)
            rule.waitForIdle()
            idleFor(3)
            closeButton.assertDoesNotExist()
            idleFor(1)
            closeButton.assertTextContains(appContext.getString(R.string.close))
            // Closing a completed ad finishes the activity without a prompt.
            scenario.completeVideo()
            closeButton.performClick()
            assertTrue(scenario.read { it.isFinishing })
        }
    }

    @Test
    fun offlineRewardedAdGetsClaimLaterThatRequestsClose() {
        launchOffline().use {
            // The claim-later label includes the reward amount of 50 from adIntent. Tapping it
            // requests close, which for a rewarded ad opens the reward prompt.
            rule.onNodeWithTag("claimLaterPortraitButton").assertTextContains("50", substring = true).performClick()
            rule.onNodeWithTag("claimRewardsButton").assertIsDisplayed()
            // No close button appears while the prompt is open, even after 5 seconds.
            idleFor(5)
            closeButton.assertDoesNotExist()
        }
    }

    @Test
    @Config(qualifiers = "land")
    fun phoneInLandscapeGetsClaimLaterInTheColumn() {
        launchOffline().use {
            rule.onNodeWithTag("claimLaterLandscapeButton").assertIsDisplayed()
            rule.onNodeWithTag("claimLaterPortraitButton").assertDoesNotExist()
            rule.onNodeWithContentDescription("End Screen App Icon", useUnmergedTree = true).assertWidthIsEqualTo(100.dp)
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    fun tabletTakesLargeSizesAndBottomClaimLater() {
        launchOffline().use {
            rule.onNodeWithTag("claimLaterPortraitButton").assertWidthIsEqualTo(390.dp)
            rule.onNodeWithContentDescription("End Screen App Icon", useUnmergedTree = true).assertWidthIsEqualTo(180.dp)
        }
    }

    @Test
    fun claimDisablesItsButtonUntilTheAppHasBeenInTheBackground() {
        launch().use { scenario ->
            val event = mutableStateOf(Lifecycle.Event.ON_RESUME)
            var claims = 0
            scenario.onActivity {
                // Replaces the ad screen with ClaimRewardsContent alone, driven by a lifecycle
                // event the test controls and a counter of claims.
                it.setContent {
                    ClaimRewardsContent(event.value, RewardContent("Title", R.drawable.reward_image, "Subtitle", "Claim", R.drawable.reward_icon), mutableStateOf(false)) { claims++ }
                }
            }
            rule.onNodeWithText("Subtitle").assertIsDisplayed()
            // After a claim the button stays disabled. Only after a pause event does it enable
            // again, somewhere between 1.4 and 1.6 seconds later, and the callback has run exactly
            // once.
            rule.mainClock.advanceTimeBy(2000)
            rule.onNodeWithTag("claimRewardsButton").performClick()
            rule.mainClock.advanceTimeBy(2000)
            rule.onNodeWithTag("claimRewardsButton").assertIsNotEnabled()
            scenario.onActivity { event.value = Lifecycle.Event.ON_PAUSE }
            rule.waitForIdle()
            rule.mainClock.advanceTimeBy(1400)
            rule.onNodeWithTag("claimRewardsButton").assertIsNotEnabled()
            rule.mainClock.advanceTimeBy(200)
            rule.onNodeWithTag("claimRewardsButton").assertIsEnabled()
            assertEquals(1, claims)
        }
    }
}
