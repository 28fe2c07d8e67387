package io.tormera.sdk.open.ads

import androidx.compose.runtime.MutableState

internal class CtaVisibilityUpdater(
    private val activity: AdActivity, // Owner activity to access ViewModel
    private val visibleState: MutableState<Boolean>, // State set to true when the ad is completed
) : () -> Unit {

    /**
     * Sets [visibleState] to `true` when the current ad state of the owning activity's
     * view model is completed; otherwise does nothing.
     */
    override fun invoke() {
        // This only ever sets true. It never hides the CTA, so an incomplete ad leaves visibility
        // unchanged.
        if (activity.viewModel().adState().value.isCompleted) {
            this.visibleState.value = true
        }
    }
}
