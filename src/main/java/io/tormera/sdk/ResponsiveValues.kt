/*
 * Compose helpers that read the current Configuration and density to classify the screen and undo
 * font scaling. They also pad content, or report it, against the window's safe insets from
 * FullscreenUIManager.
 */
package io.tormera.sdk

import android.content.res.Configuration
import android.graphics.Rect
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Screen-size readers and modifiers shared by the ad screens. Sizes in Rects are dp.
 */
internal object ResponsiveValues {
    @Composable
    fun isLandscape() = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Tablet means the smallest width is at least 600dp, so rotating the device never changes the
     * answer.
     */
    @Composable
    fun isTablet() = LocalConfiguration.current.smallestScreenWidthDp >= 600

    /**
     * Compares the shorter side, so a 340x800dp phone counts as small in either orientation.
     */
    @Composable
    fun isSmallScreen() = LocalConfiguration.current.run { minOf(screenWidthDp, screenHeightDp) } < 360

    /** Keeps text at the size the layout was made for, whatever the user's font scale. */
    @Composable
    fun scale(size: TextUnit): TextUnit = (size.value / LocalDensity.current.fontScale).sp

    fun textLetterSpacing() = 0.25.sp

    /** Clickable without a ripple. */
    fun clickable(modifier: Modifier, onClick: () -> Unit) =
        modifier.clickable(interactionSource = null, indication = null, onClick = onClick)

    /**
     * Pads only the top and right edges, the same two edges insetModifier tracks. The Rect's
     * integers are taken as dp.
     */
    fun insetPadding(modifier: Modifier, insets: Rect) =
        modifier.padding(top = insets.top.dp, end = insets.right.dp)

    /** Reports the window's safe insets through onInsets when they are larger than insets. */
    fun insetModifier(
        modifier: Modifier,
        insets: Rect,
        fullscreenUIManager: FullscreenUIManager,
        onInsets: (Rect) -> Unit
    ) = modifier.onGloballyPositioned {
        val safe = fullscreenUIManager.safeInsets()
        // Runs on every layout pass. onInsets fires only when the safe area exceeds the known
        // insets on top or right, and it passes the larger of each edge. Once the caller stores
        // that result, later passes stop firing.
        if (safe.top > insets.top || safe.right > insets.right) {
            onInsets(Rect(insets.left, maxOf(insets.top, safe.top), maxOf(insets.right, safe.right), insets.bottom))
        }
    }
}
