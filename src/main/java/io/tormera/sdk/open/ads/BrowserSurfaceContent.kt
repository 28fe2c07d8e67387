/*
 * Shows the browser activity's content on a white full-screen surface, with the URL taken from the
 * launching intent's extra.
 */
package io.tormera.sdk.open.ads

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun BrowserSurfaceContent(browserActivity: BrowserActivity) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.White,
    ) {
        // The extra must be present, because a missing one makes !! throw during composition.
        val url = browserActivity.intent.getStringExtra(BrowserActivity.BROWSER_URL_EXTRA)!!
        browserActivity.Content(url, browserActivity.isLoading.value)
    }
}
