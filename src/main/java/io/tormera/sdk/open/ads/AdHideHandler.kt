package io.tormera.sdk.open.ads

internal class AdHideHandler(
    private val activity: AdActivity, // reference to owning activity
) : () -> Unit {

    /** Hides the prompt, then resumes the view model. */
    override fun invoke() {
        val state = this.activity.viewModel()
        // The prompt is hidden before resume, the reverse of AdResetHandler.
        state.isHidePromptVisible.value = false
        state.resume()
    }
}
