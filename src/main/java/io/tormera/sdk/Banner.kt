/*
 * Draws the ad icon as a 64 dp tappable image that fades in and out over 500 ms.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * The ad's icon, fading in and out with visible and clickable while enabled.
 */
@Composable
internal fun Banner(modifier: Modifier, bitmap: ImageBitmap?, visible: Boolean, enabled: Boolean, onClick: () -> Unit) {
    FadeAnimation(visible = visible, durationMillis = 500, modifier = modifier) {
        // Without a bitmap the fade still runs but shows nothing, so there is nothing to tap.
        bitmap?.let {
            Image(
                bitmap = it,
                contentDescription = "Banner App Icon",
                modifier = Modifier.size(64.dp).testTag("banner").clickable(enabled = enabled, onClick = onClick)
            )
        }
    }
}
