/*
 * Describes the claim-rewards screen's text and drawables, and draws a fixed-size banner image
 * from a drawable id.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * What the claim-rewards screen shows; image and buttonIcon are drawable ids.
 */
internal data class RewardContent(
    val title: String,
    val image: Int,
    val subtitle: String,
    val buttonText: String,
    val buttonIcon: Int,
)

@Composable
internal fun ImageBanner(image: Int) {
    /**
     * The image is decorative, so it has no content description, and its size is fixed at 120dp on
     * every screen.
     */
    Image(painterResource(image), contentDescription = null, modifier = Modifier.size(120.dp))
}
