/*
 * Renders the reward-claim panel: a title, an image banner, a subtitle and a claim button, each
 * sized by the tablet and small-screen flags. A click sets a local flag that disables the button.
 * That flag also takes in the caller's isViewClicked state, so either source keeps the button
 * disabled. The lifecycle event passed in drives a reset: when it turns into pause or stop while
 * clicked, a delayed effect clears both flags and re-enables the button.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.delay

@Composable
internal fun ClaimRewardsContent(
    appState: Lifecycle.Event,
    content: RewardContent,
    isViewClicked: MutableState<Boolean>,
    onClaimButtonClick: () -> Unit
) {
    // Stays true once set: the next line ORs in its own previous value, so only the delayed reset below
    // clears it.
    val isClicked = remember { mutableStateOf(false) }
    isClicked.value = isViewClicked.value || isClicked.isClicked()
    // Remembers whether the previous composition saw pause or stop; it is written only after
    // condition below is computed.
    val isPausedOrStopped = remember { mutableStateOf(false) }
    val condition =
        !isPausedOrStopped.value &&
                listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP).contains(appState) &&
                isClicked.value
    // Resets the clicked state a moment after the app has gone to the background
    LaunchedEffect(condition) {
        // The effect restarts on every change of condition, to true or to false, and also runs on
        // first composition; each run waits 1500 ms, then clears both flags.
        delay(1500)
        isClicked.value = false
        isViewClicked.value = false
    }
    // Written after condition is built, so condition compares against the prior event. From
    // ON_RESUME to ON_PAUSE with a click, condition is true once; the next composition sees true
    // here and gives false.
    isPausedOrStopped.value = listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP).contains(appState)

    val isLarge = ResponsiveValues.isTablet()
    val isSmall = ResponsiveValues.isSmallScreen()

    Column(
        modifier = Modifier
            .padding(
                start = if (isLarge) 30.dp else 30.dp,
                top = if (isLarge) 30.dp else 20.dp,
                end = if (isLarge) 30.dp else 30.dp,
                bottom = if (isSmall && !isLarge) 20.dp else 30.dp
            ),
        verticalArrangement = Arrangement.spacedBy(if (isLarge) 30.dp else 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = content.title,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colors.onSecondary,
            fontSize = ResponsiveValues.scale(if (isLarge) 32.sp else 22.sp),
            fontWeight = FontWeight.Bold,
            letterSpacing = ResponsiveValues.textLetterSpacing(),
            textAlign = TextAlign.Center
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ImageBanner(content.image)
        }

        Text(
            text = content.subtitle,
            color = MaterialTheme.colors.onSecondary,
            fontSize = ResponsiveValues.scale(if (isLarge) 22.sp else 16.sp),
            fontWeight = FontWeight.Bold,
            letterSpacing = ResponsiveValues.textLetterSpacing(),
            textAlign = TextAlign.Center,
            lineHeight = ResponsiveValues.scale(if (isLarge) 28.sp else 20.sp)
        )

        // The tablet check comes first, so a tablet that is also small gets 390 dp, small phones
        // get 340 dp and others full width; clicking sets the flag before the callback, disabling
        // the button.
        ClaimButton(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .then(
                    if (isLarge) Modifier.width(390.dp)
                    else if (isSmall) Modifier.width(340.dp)
                    else Modifier.fillMaxWidth()
                )
                .testTag("claimRewardsButton"),
            onClick = {
                isClicked.value = true
                onClaimButtonClick()
            },
            enabled = !isClicked.value,
            text = content.buttonText,
            style = ButtonStyle.PRIMARY,
            icon = content.buttonIcon,
            showIcon = true
        )
    }
}

/**
 * Reads the current value; used above to OR the flag's own previous value into its next one.
 */
internal fun MutableState<Boolean>.isClicked(): Boolean = this.value
