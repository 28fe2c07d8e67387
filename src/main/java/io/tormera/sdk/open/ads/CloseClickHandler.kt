package io.tormera.sdk.open.ads

/**
 * Handler for close button clicks in the ad activity.
 *
 * Depending on the current ad state it either finishes the activity or passes the close
 * request on to the view model.
 */
internal class CloseClickHandler(

    private val activity: AdActivity, // Owner activity holding ad state
) : () -> Unit {

    /**
     * Handles the close button click event.
     *
     * Control flow:
     * - If the current ad state is completed, marks the view model as closing and finishes the activity.
     * - Otherwise, passes the close request to the view model.
     */
    override fun invoke() {
        val state = this.activity.viewModel()

        // A completed ad closes at once, and isClosing is already true when finish() starts
        // teardown. An incomplete ad never finishes here; the view model decides.
        when (state.adState().value.isCompleted) {
            true -> {
                state.isClosing = true
                this.activity.finish()
            }

            false -> state.requestClose(this.activity)
        }
    }
}
