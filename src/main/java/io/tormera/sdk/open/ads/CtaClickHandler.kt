package io.tormera.sdk.open.ads

import androidx.compose.runtime.MutableState
import io.tormera.sdk.AdEventContext
import io.tormera.sdk.AdFormat

internal class CtaClickHandler(
    private val activity: AdActivity, // Owner activity to access ViewModel and behaviour
    private val visibleState: MutableState<Boolean>, // Mutable state passed on to the visibility updater
) : () -> Unit {

    /**
     * Handles taps on the CTA.
     *
     * Control flow:
     * - Reads the view model from the owning activity.
     * - If the CTA is not active and interaction is not locked, toggles the controls visibility,
     *   cancels the pending hide job and schedules a new one.
     * - If the CTA is active, maps the current ad format to an `AdEventContext`, notifies the
     *   behaviour implementation and then runs the visibility updater.
     */
    override fun invoke() {
        val viewModel = this.activity.viewModel()
        // This is built up front but runs only on the active-CTA branch, after the behaviour has
        // been notified.
        val updateVisibleAd = CtaVisibilityUpdater(this.activity, this.visibleState)
        if (viewModel.isCtaActive.not()) {
            // While interaction is locked, taps are ignored entirely: the controls neither toggle
            // nor reschedule their hide.
            when (viewModel.isInteractionLocked.value) {
                true -> return
                false -> Unit
            }

            viewModel.areControlsVisible.run { value = value.not() }
            // Cancelling before rescheduling keeps only the newly scheduled hide job pending.
            viewModel.hideControlsJob?.cancel()
            viewModel.scheduleControlsHide()
        } else {
            // Any format other than FULLSCREEN, including SMALL, reports the click as coming from
            // the end screen.
            val ctaOrigin = when (viewModel.adState().value.format) {
                AdFormat.FULLSCREEN -> AdEventContext.FULLSCREEN_CTA_VIDEO
                else -> AdEventContext.FULLSCREEN_CTA_ENDSCREEN
            }

            viewModel.behaviour.onCtaClick(this.activity, ctaOrigin)
            updateVisibleAd()
        }
    }
}
