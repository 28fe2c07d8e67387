package io.tormera.sdk.open.ads

internal class AdShownHandler(
    private val activity: AdActivity, // reference to owning activity
) : () -> Unit {

    /** Passes the owning activity to the view model's close request. */
    override fun invoke() {
        // This has the same effect as a close click on an incomplete ad.
        activity.viewModel().requestClose(activity)
    }
}
