/*
 * Shows a url in a WebView inside Compose, with a progress bar driven by isLoading, which
 * PageLoadWebViewClient updates. onCreate copies an optional cutout mode onto the window, on
 * Android P and later, before setting the content.
 */
package io.tormera.sdk.open.ads

import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The in-app browser: a WebView on the url in BROWSER_URL_EXTRA, with a progress bar while a
 * page loads. It takes the ad window's cutout mode when the Intent carries one.
 */
class BrowserActivity : ComponentActivity() {
    /**
     * Public state shared with the WebView client. It starts true so the bar shows before the
     * first page callback.
     */
    val isLoading: MutableState<Boolean> = mutableStateOf(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An extra that is absent or not an Int is ignored.
        val cutoutMode = intent.extras?.get(CUTOUT_MODE_EXTRA) as? Int
        // layoutInDisplayCutoutMode exists only from API 28 (P).
        if (cutoutMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply { layoutInDisplayCutoutMode = cutoutMode }
        }
        setContent { BrowserSurfaceContent(this) }
    }

    @Composable
    fun Content(url: String, isLoading: Boolean) {
        Box(Modifier.fillMaxSize()) {
            // The factory runs once per AndroidView, so the url loads once and is not reloaded
            // when a change to isLoading recomposes Content.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        webViewClient = PageLoadWebViewClient(this@BrowserActivity.isLoading)
                        this@BrowserActivity.isLoading.value = true
                        loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxSize().testTag("browserWebView")
            )
            // Reads the parameter, not the field, so the bar follows whatever value the caller
            // passes.
            if (isLoading) {
                LinearProgressIndicator(Modifier.fillMaxWidth().testTag("browserProgress"))
            }
        }
    }

    companion object {
        const val BROWSER_URL_EXTRA = "BROWSER_URL_EXTRA"
        private const val CUTOUT_MODE_EXTRA = "pAOKCM"
    }
}
