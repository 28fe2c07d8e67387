package io.tormera.sdk.open.ads

internal class AdResetHandler(
    private val activity: AdActivity, // reference to owning activity
) : () -> Unit {

    /** Resumes the view model, then hides the reset prompt. */
    override fun invoke() =
        this.activity.viewModel()
            .run {
                // Resume runs before the prompt is hidden; AdHideHandler does these in the
                // opposite order.
                resume()
                isResetPromptVisible.run { value = false }
            }
}
