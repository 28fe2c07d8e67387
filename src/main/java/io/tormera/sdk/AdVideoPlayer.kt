/*
 * Hosts a VideoView in Compose and drives it from the view model. Play/pause follows a combined
 * flag. Completion calls back into the view model, and progress is polled into the view model's
 * state, which AdProgressIndicator draws as a bar.
 */
package io.tormera.sdk

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import io.tormera.sdk.open.ads.AdUiModel
import kotlinx.coroutines.delay

/**
 * Plays the ad video while the view model says so and the app is in the foreground, reporting
 * progress and completion to the view model.
 */
@Composable
internal fun AdVideoPlayer(modifier: Modifier, viewModel: AdUiModel, lifecycleEvent: Lifecycle.Event) {
    // Only ON_PAUSE and ON_STOP suppress playback; ON_RESUME, ON_START and any other event leave
    // it to isPlaying.
    val playing = viewModel.isPlaying.value &&
            lifecycleEvent != Lifecycle.Event.ON_PAUSE && lifecycleEvent != Lifecycle.Event.ON_STOP
    // The factory stores the created view here so the polling loop can read its position.
    val player = remember { mutableStateOf<VideoView?>(null) }
    AndroidView(
        factory = { context ->
            VideoView(context).apply {
                // The URI is read once, when the view is created; later changes to videoUri are
                // not applied.
                setVideoURI(Uri.parse(viewModel.videoUri))
                setOnCompletionListener { viewModel.onVideoCompleted() }
                player.value = this
            }
        },
        modifier = modifier.testTag("adVideoPlayer"),
        update = { if (playing) it.start() else it.pause() }
    )
    // Restarts whenever playing changes. When it becomes false, the old loop is cancelled and the
    // new one exits at once, so progress freezes.
    LaunchedEffect(playing) {
        while (playing) {
            // Duration is checked first to avoid dividing by zero or a negative value before the
            // video is prepared. For example, 7500 ms of 30000 ms gives 0.25.
            player.value?.takeIf { it.duration > 0 }?.let {
                viewModel.progress.value = it.currentPosition / it.duration.toFloat()
            }
            // Polls four times a second.
            delay(250)
        }
    }
}

@Composable
internal fun AdProgressIndicator(modifier: Modifier, viewModel: AdUiModel) {
    LinearProgressIndicator(
        progress = viewModel.progress.value,
        modifier = modifier.fillMaxWidth().testTag("adProgress"),
        color = MaterialTheme.colors.secondary
    )
}
