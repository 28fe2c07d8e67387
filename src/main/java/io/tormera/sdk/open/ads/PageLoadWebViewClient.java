/*
 * Clears a caller-supplied Compose boolean state whenever the WebView reports a page finished
 * loading.
 */
package io.tormera.sdk.open.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.compose.runtime.MutableState;

public final class PageLoadWebViewClient extends WebViewClient {
    /**
     * Shared with the creator; this client only ever writes false, so setting it true again before
     * a new load is the owner's job.
     */
    public final MutableState<Boolean> loadingState;

    public PageLoadWebViewClient(MutableState<Boolean> loadingState) {
        this.loadingState = loadingState;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Page is done loading, so the loading indicator is turned off.
        loadingState.setValue(Boolean.FALSE);
    }
}
