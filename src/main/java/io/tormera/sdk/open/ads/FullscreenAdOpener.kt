package io.tormera.sdk.open.ads

import androidx.compose.runtime.MutableState
import io.tormera.sdk.AdConfig
import io.tormera.sdk.AdFormat

internal class FullscreenAdOpener(
    private val adConfig: AdConfig, // ad configuration whose completion flag is checked
    private val activity: AdActivity, // owner activity passed to the view model
    private val ctaVisibleState: MutableState<Boolean>, // compose state for CTA
    private val expandedState: MutableState<Boolean>, // compose state for expanded ad view
) : () -> Unit {

    /**
     * Sets the CTA state, sets the expanded state when the ad is completed,
     * then opens the fullscreen format through the view model.
     */
    override fun invoke() =
        this.ctaVisibleState.run { value = true }
            .also {
                // Completion is read from the captured AdConfig rather than the view model's
                // current ad state.
                if (this.adConfig.isCompleted) this.expandedState.value = true
            }
            .also {
                // This runs last, after both Compose states have been updated.
                this.activity.viewModel().openFormat(this.activity, AdFormat.FULLSCREEN)
            }
}
