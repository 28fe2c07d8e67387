/*
 * Builds the full-screen ad screen: a tappable area holding the video player and progress bar,
 * playback controls for every format except FULLSCREEN, a banner or end-screen overlay picked by
 * format, and exit and reward dialogs. Every part reads the same view model from adActivity. The
 * MutableState parameters are read here and also handed to the click handlers. The last lifecycle
 * event goes to the video player and also gates the pause effect.
 */
package io.tormera.sdk.open.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import io.tormera.sdk.AdConfig
import io.tormera.sdk.AdControls
import io.tormera.sdk.AdControlsCompact
import io.tormera.sdk.AdFormat
import io.tormera.sdk.AdProgressIndicator
import io.tormera.sdk.AdVideoPlayer
import io.tormera.sdk.Banner
import io.tormera.sdk.ExitDialog
import io.tormera.sdk.ResponsiveValues
import io.tormera.sdk.EndScreen
import io.tormera.sdk.RewardDialog

/**
 * isActivityVisible is always read through AdActivity.VisibilityState.isVisible, and bitmap may
 * hold null, which is passed on unchanged.
 */
@Composable
internal fun AdSurfaceContent(
    adActivity: AdActivity,
    isActivityVisible: MutableState<Boolean>,
    lastLifecycleEvent: Lifecycle.Event,
    bitmap: MutableState<ImageBitmap?>,
    isEndScreenShown: MutableState<Boolean>
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colors.background,
    ) {
        // Box stacks its children in declaration order, so the controls and overlays below draw
        // over the video. Taps on the area go to CtaClickHandler.
        Box(
            modifier = ResponsiveValues.clickable(
                Modifier.testTag("adFullscreenArea"),
                onClick = CtaClickHandler(adActivity, isActivityVisible),
            ),
            contentAlignment = Alignment.Center,
        ) {
            // The outer Box has no size modifier of its own, so filling the maximum size here
            // sizes it to the Surface. That lets the progress bar and banner align to the screen
            // edges.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                AdVideoPlayer(
                    modifier = Modifier.align(Alignment.Center),
                    viewModel = adActivity.viewModel(),
                    lifecycleEvent = lastLifecycleEvent
                )
            }

            AdProgressIndicator(
                modifier = Modifier.align(Alignment.BottomCenter),
                viewModel = adActivity.viewModel()
            )

            // The format in this snapshot decides which controls and which overlay are composed
            // below.
            val adConfig = adActivity.viewModel().adState().value
            // Only ON_PAUSE and ON_STOP count, so ON_RESUME, ON_START or ON_CREATE give false.
            val isPausedOrStopped =
                listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP).contains(
                    lastLifecycleEvent
                )
            // Remembered across recompositions and false at first, so it holds the pause/stop
            // result from the previous composition.
            val shouldPause = remember { mutableStateOf(false) }
            // Key turns true only on the first pause/stop event while the activity is visible
            LaunchedEffect(
                key1 = !shouldPause.value && isPausedOrStopped && AdActivity.VisibilityState.isVisible(isActivityVisible),
                block = {
                    visibilityEffect(isActivityVisible)
                })
            // Written after the effect key has been read, so the key sees the value from the
            // previous composition. It also drives EndScreen's timerRunning.
            shouldPause.value = isPausedOrStopped

            // Any format other than FULLSCREEN gets controls, and the view model's flag picks the
            // compact or the full variant.
            if (adConfig.format != AdFormat.FULLSCREEN) {
                if (adActivity.viewModel().useCompactControls) {
                    AdControlsCompact(
                        adActivity.viewModel(),
                        adActivity.fullscreenUIManager
                    )
                } else {
                    AdControls(adActivity.viewModel(), adActivity.fullscreenUIManager)
                }
            }

            // Only BANNER and END_SCREEN add an overlay.
            when (adConfig.format) {
                AdFormat.BANNER -> {
                    // In landscape the outer padding is 30 dp horizontal and 50 dp vertical, with
                    // 20 dp inside. In portrait it is 10 dp and 30 dp, with 10 dp inside.
                    val isLandscape = ResponsiveValues.isLandscape()
                    // Modifier order matters: the outer padding comes before the 40%-alpha rounded
                    // background, and the inner padding after it. Enabled needs isEndScreenShown
                    // true and ctaHidden false, and visibility follows the activity.
                    Banner(
                        modifier = Modifier
                            .padding(
                                horizontal = if (isLandscape) 30.dp else 10.dp,
                                vertical = if (isLandscape) 50.dp else 30.dp,
                            )
                            .background(
                                color = MaterialTheme.colors.background.copy(alpha = 0.4f),
                                shape = RoundedCornerShape(6.dp),
                            )
                            .padding(all = if (isLandscape) 20.dp else 10.dp)
                            .align(Alignment.BottomEnd),
                        bitmap = bitmap.value,
                        visible = AdActivity.VisibilityState.isVisible(isActivityVisible),
                        enabled = isEndScreenShown.value && !adConfig.ctaHidden,
                        onClick = FullscreenAdOpener(adConfig, adActivity, isEndScreenShown, isActivityVisible)
                    )
                }

                AdFormat.END_SCREEN -> {
                    // Rebuilt each composition from adConfig and the current bitmap.value, so
                    // EndScreen and SmallAdOpener get the same config.
                    val endScreenConfig =
                        AdConfig(
                            adConfig.ctaHidden,
                            adConfig.title,
                            adConfig.description,
                            bitmap.value,
                            format = adConfig.format,
                            isOnline = adConfig.isOnline,
                            isRewarded = adConfig.isRewarded,
                            amount = adConfig.amount,
                            timeoutFlow = adConfig.timeoutFlow,
                        )
                    // The timer stops while the activity is not visible or once a pause/stop has
                    // been seen, and the Get button uses the same enable rule as the banner.
                    EndScreen(
                        fullscreenUIManager = adActivity.fullscreenUIManager,
                        content = endScreenConfig,
                        getEnabled = isEndScreenShown.value && !endScreenConfig.ctaHidden,
                        timerRunning = AdActivity.VisibilityState.isVisible(isActivityVisible) && !shouldPause.value,
                        showIcon = true,
                        onClose = CloseClickHandler(adActivity),
                        onClaimLaterClick = AdShownHandler(adActivity),
                        onGetClick = SmallAdOpener(
                            endScreenConfig,
                            adActivity,
                            isEndScreenShown,
                            isActivityVisible
                        ),
                    )
                }

                else -> {
                    // no-op
                }
            }
        }

        // The dialogs are composed after the Box, so they draw above the ad. Both can appear at
        // once if both flags are set. AdDismissHandler serves ExitDialog's confirm and
        // RewardDialog's dismiss.
        if (adActivity.viewModel().isHidePromptVisible.value) {
            ExitDialog(
                onConfirm = AdDismissHandler(adActivity),
                onDismiss = AdHideHandler(adActivity),
            )
        }
        if (adActivity.viewModel().isResetPromptVisible.value) {
            RewardDialog(onConfirm = AdResetHandler(adActivity), onDismiss = AdDismissHandler(adActivity))
        }
    }
}
