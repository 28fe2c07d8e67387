/*
 * Two dialogs for the ad screen, each reporting the user's choice through onConfirm or onDismiss.
 * ExitDialog asks for confirmation before leaving. RewardDialog wraps the claim-rewards content in
 * a dialog and feeds it the host's latest lifecycle event.
 */
package io.tormera.sdk

import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * A tap outside or the back key calls onDismiss, the same as the cancel button.
 */
@Composable
internal fun ExitDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.exit_title)) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.exit_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.exit_cancel)) } }
    )
}

/**
 * The claim-rewards screen in a dialog; claiming confirms, leaving the dialog dismisses.
 */
@Composable
internal fun RewardDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Starts at ON_RESUME until the observer reports the first real event.
    val lifecycleEvent = remember { mutableStateOf(Lifecycle.Event.ON_RESUME) }
    // Keyed on lifecycle, so a new owner removes the old observer and registers a fresh one.
    // Adding an observer replays events up to the current state, so the value soon reflects the
    // actual state.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event -> lifecycleEvent.value = event }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Remembered for the dialog's lifetime. The holder itself, not its value, is passed on, so the
    // content can share it across recompositions.
    val isViewClicked = remember { mutableStateOf(false) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(color = MaterialTheme.colors.surface) {
            // Claiming calls onConfirm directly. Dismissal comes only from the Dialog's own
            // request.
            ClaimRewardsContent(
                appState = lifecycleEvent.value,
                content = RewardContent(
                    title = stringResource(R.string.reward_title),
                    image = R.drawable.reward_image,
                    subtitle = stringResource(R.string.reward_subtitle),
                    buttonText = stringResource(R.string.reward_button),
                    buttonIcon = R.drawable.reward_icon
                ),
                isViewClicked = isViewClicked,
                onClaimButtonClick = onConfirm
            )
        }
    }
}
