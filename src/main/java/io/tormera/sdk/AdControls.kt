/*
 * Draws the ad's play/pause toggle in two sizes that differ only in button width. Both entry
 * points call one private composable. It reads the view model's visibility and playing state and
 * flips the playing flag on each tap. It keeps the button clear of system bars and cutouts using
 * the insets from FullscreenUIManager.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.tormera.sdk.open.ads.AdUiModel

/**
 * While the controls are shown: a play/pause toggle at the top start, clear of the window's insets.
 */
@Composable
internal fun AdControls(viewModel: AdUiModel, fullscreenUIManager: FullscreenUIManager) =
    PlaybackToggle(viewModel, fullscreenUIManager, width = 120.dp)

/** AdControls in a smaller size, for the small format. */
@Composable
internal fun AdControlsCompact(viewModel: AdUiModel, fullscreenUIManager: FullscreenUIManager) =
    PlaybackToggle(viewModel, fullscreenUIManager, width = 80.dp)

/**
 * The button is width wide and half as tall: 120 × 60 dp for AdControls and 80 × 40 dp for
 * AdControlsCompact.
 */
@Composable
private fun PlaybackToggle(viewModel: AdUiModel, fullscreenUIManager: FullscreenUIManager, width: Dp) {
    // When the controls are hidden, nothing is composed, so no button exists to receive taps.
    if (!viewModel.areControlsVisible.value) return
    // Both the label and the click handler use this value from the current composition. A tap
    // writes its opposite, which recomposes the button with the other label.
    val playing = viewModel.isPlaying.value
    // The Box fills the screen and is padded by the safe insets, so TopStart sits inside the
    // cutout and system bars.
    Box(ResponsiveValues.insetPadding(Modifier.fillMaxSize(), fullscreenUIManager.safeInsets())) {
        ClaimButton(
            modifier = Modifier.align(Alignment.TopStart).size(width, width / 2).testTag("playPauseButton"),
            onClick = { viewModel.isPlaying.value = !playing },
            enabled = true,
            text = stringResource(if (playing) R.string.pause else R.string.play),
            style = ButtonStyle.PRIMARY,
            icon = null,
            showIcon = false
        )
    }
}
