package io.tormera.sdk.open.ads

/**
 * Unlike close handling, dismiss ignores completion and never finishes the activity itself.
 */
internal class AdDismissHandler(

    private val activity: AdActivity, // reference to owning activity
) : () -> Unit {

    /** Forwards the dismiss request to the view model. */
    override fun invoke() = this.activity.viewModel().dismiss()
}
