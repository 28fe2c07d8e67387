/*
 * Shared animation helpers: FadeAnimation shows or hides content with a fade of the given
 * duration, and ContentSpacer places a plain Spacer.
 */
package io.tormera.sdk

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun FadeAnimation(
    visible: Boolean,
    durationMillis: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The same duration drives both fade in and fade out. Hidden content leaves composition once
    // the exit finishes.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(durationMillis)),
        exit = fadeOut(tween(durationMillis))
    ) {
        content()
    }
}

/**
 * Renders a Spacer whose size comes only from the modifier passed in.
 */
internal object ContentSpacer {
    @Composable
    fun render(modifier: Modifier) = Spacer(modifier)
}
