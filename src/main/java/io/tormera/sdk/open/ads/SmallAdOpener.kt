package io.tormera.sdk.open.ads

import androidx.compose.runtime.MutableState
import io.tormera.sdk.AdFormat
import io.tormera.sdk.AdConfig

internal class SmallAdOpener(
    private val adConfig: AdConfig, // ad configuration whose completion flag is checked
    private val activity: AdActivity, // owner activity passed to the view model
    private val ctaVisibleState: MutableState<Boolean>, // compose state for CTA visibility
    private val expandedState: MutableState<Boolean>, // compose state for expanded ad view
) : () -> Unit {

    /**
     * Sets the CTA state, sets the expanded state when the ad is completed,
     * then opens the small format through the view model.
     */
    override fun invoke() {
        // The CTA is shown unconditionally. Only the expanded state depends on completion, which
        // is read from the AdConfig captured at construction.
        this.ctaVisibleState.value = true

        if (adConfig.isCompleted) {
            this.expandedState.value = true
        }

        this.activity.viewModel().openFormat(this.activity, AdFormat.SMALL)
    }
}
