/*
 * Composes the end card shown over a finished ad. It dims the screen, fades in the app icon, title
 * and a get button, then adds either a claim-later button or a close overlay. Sizes and spacing
 * depend on whether the device is a tablet and in landscape, as reported by ResponsiveValues.
 * CloseOverlay keeps a 4-second countdown that runs only while timerRunning is true. It reveals
 * the close button at the top end once that countdown finishes.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * getEnabled and showIcon set up the get button. timerRunning is only passed on to CloseOverlay.
 * onClose is used only when the ad is not an offline rewarded one, and onClaimLaterClick only when
 * it is.
 */
@Composable
internal fun EndScreen(
    fullscreenUIManager: FullscreenUIManager,
    content: AdConfig,
    getEnabled: Boolean,
    timerRunning: Boolean,
    showIcon: Boolean,
    onClose: () -> Unit,
    onClaimLaterClick: () -> Unit,
    onGetClick: () -> Unit
) {
    // The full-screen backdrop uses the theme background colour at 75% opacity.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background.copy(alpha = 0.75f))
    ) {
        // Tablet checks come first everywhere below, so a tablet gets tablet sizes in either
        // orientation.
        val isTablet = ResponsiveValues.isTablet()
        val isLandscape = ResponsiveValues.isLandscape()

        // isVisible starts false and flips to true after 100 ms, so FadeAnimation first composes
        // hidden and then turns visible.
        var isVisible by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            delay(100)
            isVisible = true
        }

        FadeAnimation(
            visible = isVisible,
            durationMillis = 600
        ) {
            // This Box is the BoxScope that lets the claim-later button align to BottomCenter and
            // CloseOverlay align to TopEnd.
            Box(modifier = Modifier) {
                // The outer column stacks the weighted content column above the optional
                // phone-landscape claim button.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // weight(1f) lets this column take all height left after the landscape button,
                    // which pushes that button to the bottom. Content is centred vertically within
                    // it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(
                                if (isTablet) 40.dp else 30.dp
                            ),
                        verticalArrangement = Arrangement
                            .spacedBy(
                                if (isTablet) 60.dp else if (isLandscape) 16.dp else 40.dp,
                                Alignment.CenterVertically
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // With no icon, spacing applies only between the title and the get button.
                        content.icon?.let {
                            Image(
                                bitmap = it,
                                contentDescription = "End Screen App Icon",
                                modifier = Modifier
                                    .size(if (isTablet) 180.dp else if (isLandscape) 100.dp else 110.dp)
                                    .clip(RoundedCornerShape(6.dp))
                            )
                        }

                        Text(
                            text = content.title,
                            color = MaterialTheme.colors.onSecondary,
                            fontSize = ResponsiveValues.scale(
                                if (isTablet) 45.sp else if (isLandscape) 25.sp else 26.sp
                            ),
                            fontWeight = FontWeight.Bold,
                            lineHeight = ResponsiveValues.scale(
                                if (isTablet) 50.sp else 32.sp
                            ),
                            textAlign = TextAlign.Center,
                            letterSpacing = ResponsiveValues.textLetterSpacing()
                        )

                        // The get button can be shown but disabled through getEnabled. It has the
                        // secondary icon only when showIcon is set.
                        ClaimButton.actionButton(
                            onClick = onGetClick,
                            enabled = getEnabled,
                            text = stringResource(R.string.get),
                            style = ButtonStyle.PRIMARY,
                            modifier = Modifier.testTag("getButton"),
                            icon = if (showIcon) SecondaryIcon.icon else null
                        )
                    }

                    // Offline rewarded ads on a phone in landscape put the claim-later button
                    // inside the column, centred under the content. Every other layout puts it at
                    // the bottom of the outer box (see below).
                    if (!content.isOnline && content.isRewarded && !isTablet && isLandscape) {
                        // Fixed at 340 dp wide and centred, with no top padding so it sits right
                        // under the weighted column.
                        ClaimButton.claimLater(
                            onClick = onClaimLaterClick,
                            modifier = Modifier
                                .testTag("claimLaterLandscapeButton")
                                .align(Alignment.CenterHorizontally)
                                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp)
                                .width(340.dp),
                            text = stringResource(R.string.claim_reward_online),
                            style = ButtonStyle.PRIMARY,
                            amount = content.amount,
                            showAmount = true
                        )
                    }
                }

                // Offline rewarded ads get a claim-later button and never the close overlay. Every
                // other ad gets the close overlay instead.
                if (!content.isOnline && content.isRewarded) {
                    if (!isTablet && isLandscape) {
                        // Left empty on purpose: the phone-landscape button is already drawn
                        // in the column above. Drawing it here too would show two claim-later buttons.
                        Unit
                    } else {
                        // Tablets get a 390 dp button and phones one that fills the width, both
                        // inset 30 dp from the bottom.
                        ClaimButton.claimLater(
                            onClick = onClaimLaterClick,
                            modifier = Modifier
                                .testTag("claimLaterPortraitButton")
                                .align(Alignment.BottomCenter)
                                .padding(30.dp)
                                .then(
                                    if (isTablet)
                                        Modifier.width(390.dp)
                                    else
                                        Modifier.fillMaxWidth()
                                ),
                            text = stringResource(R.string.claim_reward_online),
                            style = ButtonStyle.PRIMARY,
                            amount = content.amount,
                            showAmount = true
                        )
                    }
                } else {
                    // CloseOverlay is a BoxScope extension, so it is called inside this Box to
                    // align its button to TopEnd.
                    CloseOverlay(fullscreenUIManager, timerRunning, onClose)
                }

                // The spacer is shifted 100 dp down in landscape and 50 dp up in portrait.
                ContentSpacer.render(
                    modifier = Modifier.offset(
                        y = if (ResponsiveValues.isLandscape()) 100.dp else (-50).dp
                    )
                )
            }
        }
    }
}

/**
 * Shows a fading close button at the top-right once a 4000 ms countdown has finished. The
 * countdown runs only while timerRunning is true. Its position is padded by insets that start from
 * defaults and may be replaced through the insetModifier callback.
 */
@Composable
internal fun BoxScope.CloseOverlay(
    fullscreenUIManager: FullscreenUIManager,
    timerRunning: Boolean,
    onClick: () -> Unit
) {
    val isTablet = ResponsiveValues.isTablet()
    val configuration = LocalConfiguration.current
    // The remembered orientation is compared with the current one on each recomposition and then
    // overwritten. So orientationChanged is true only on the first recomposition after a rotation.
    var currentOrientation by remember { mutableStateOf(configuration.orientation) }
    // Example: portrait to landscape. The first recomposition after the rotation sees portrait
    // remembered and landscape current, so orientationChanged is true. The remembered value is
    // then set to landscape, so the next recomposition sees false.
    val orientation = configuration.orientation
    val orientationChanged = currentOrientation != orientation
    currentOrientation = orientation
    // A new Rect is built on every recomposition, but only the first one is kept unless an
    // orientation change resets it. Tablets use 40 on each side, phones 20.
    val defaultInsets = if (isTablet) Rect(40, 40, 40, 40) else Rect(20, 20, 20, 20)
    // The insetModifier callback below replaces these insets. They stay remembered across
    // recompositions until the next orientation change resets them.
    var topEndSafeInsets by remember { mutableStateOf(defaultInsets) }
    // Insets go back to their defaults whenever the orientation changes
    if (orientationChanged) {
        topEndSafeInsets = defaultInsets
    }

    var timerEnded by remember { mutableStateOf(false) }
    // One CountdownTimer is kept for the life of this composable, so stopping and restarting acts
    // on the same instance. onFinish sets timerEnded to true after 4000 ms. Nothing here sets it
    // back, so once the close button appears it stays.
    val timer by remember {
        mutableStateOf(
            CountdownTimer(
                millisInFuture = 4000,
                onFinish = { timerEnded = true }
            )
        )
    }

    // This reruns each time timerRunning changes, and also once on the first composition. If
    // timerRunning starts false, stop() is called before any start().
    LaunchedEffect(timerRunning) {
        // Stopping cancels a pending finish, so toggling timerRunning off before 4000 ms keeps the
        // close button hidden.
        if (timerRunning)
            timer.start()
        else
            timer.stop()
    }

    // The close button is composed only after the countdown has finished, so it cannot be tapped
    // before then.
    if (timerEnded) {
        FadeAnimation(
            visible = true,
            durationMillis = 500,
            modifier = topEndSafeInsets.let { insets ->
                ResponsiveValues.insetModifier(
                    ResponsiveValues.insetPadding(
                        Modifier.align(Alignment.TopEnd),
                        insets
                    ),
                    insets,
                    fullscreenUIManager
                ) { topEndSafeInsets = it }
            }
        ) {
            // The close icon drawable is shown before the label, and onClick is the end screen's
            // onClose.
            ClaimButton.closeButton(
                iconRes = R.drawable.close,
                modifier = Modifier.testTag("closeButton"),
                onClick = onClick
            )
        }
    }
}
