/*
 * Holds the ad screen's Compose state in a ViewModel: an AdConfig with the ad's content, format
 * and completion, plus flags for playback, progress, controls and prompts. The methods here move
 * the screen between playing, prompting, end screen and closing. AdBehaviour carries each CTA tap,
 * with its click url and context, to the event sink and the browser.
 */
package io.tormera.sdk.open.ads

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.tormera.sdk.AdConfig
import io.tormera.sdk.AdEventContext
import io.tormera.sdk.AdFormat
import io.tormera.sdk.AdInstance
import io.tormera.sdk.AdLaunch
import io.tormera.sdk.AdUnit
import io.tormera.sdk.AnalyticEvent
import io.tormera.sdk.EventSink
import io.tormera.sdk.NetworkStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The ad screen's state: the ad, playback, controls and prompts. AdActivity finishes once
 * isClosing is set.
 */
internal class AdUiModel(
    launch: AdLaunch,
    icon: ImageBitmap?,
    isOnline: Boolean,
    eventSink: EventSink,
) : ViewModel() {
    val videoUri = launch.videoUri
    /**
     * Private and mutable. Readers get it read-only through adState(), and the methods below only
     * ever replace it with a copy.
     */
    private val adState = mutableStateOf(
        AdConfig(
            launch.ctaHidden,
            launch.title,
            launch.description,
            icon,
            launch.format,
            isOnline = isOnline,
            isRewarded = launch.isRewarded,
            amount = launch.amount,
        )
    )
    var isClosing by mutableStateOf(false)
    val isPlaying = mutableStateOf(true)
    val progress = mutableStateOf(0f)
    val isEndScreenShown = mutableStateOf(false)
    val areControlsVisible = mutableStateOf(false)
    var hideControlsJob: Job? = null
    val isHidePromptVisible = mutableStateOf(false)
    val isResetPromptVisible = mutableStateOf(false)
    /**
     * True while either prompt is showing. Being derived, it updates by itself whenever either
     * flag changes.
     */
    val isInteractionLocked: State<Boolean> = derivedStateOf { isHidePromptVisible.value || isResetPromptVisible.value }
    /**
     * A FULLSCREEN ad's CTA is active from the start, while other formats activate it only after
     * the video completes.
     */
    val isCtaActive get() = adState.value.run { isCompleted || format == AdFormat.FULLSCREEN }
    val useCompactControls get() = adState.value.format == AdFormat.SMALL
    val behaviour = AdBehaviour(
        eventSink,
        AdInstance(launch.adType, AdUnit(launch.adUnit), launch.creativeId),
        launch.clickUrl,
        if (isOnline) NetworkStatus.ONLINE else NetworkStatus.OFFLINE,
    )

    fun adState(): State<AdConfig> = adState

    fun scheduleControlsHide() {
        // Hides the controls after CONTROLS_HIDE_DELAY_MILLIS (3000ms) unless the stored job is
        // cancelled first. The job is also cancelled when viewModelScope ends.
        hideControlsJob = viewModelScope.launch {
            delay(CONTROLS_HIDE_DELAY_MILLIS)
            areControlsVisible.value = false
        }
    }

    fun openFormat(activity: AdActivity, format: AdFormat) {
        adState.value = adState.value.copy(format = format)
    }

    /** Closes a completed ad; otherwise pauses it and asks: the reward prompt for a rewarded ad. */
    fun requestClose(activity: AdActivity) {
        // A completed ad closes with no prompt. Otherwise the video pauses and exactly one prompt
        // flag is set: the reset prompt for a rewarded ad, the hide prompt for any other.
        if (adState.value.isCompleted) return dismiss()
        isPlaying.value = false
        if (adState.value.isRewarded) isResetPromptVisible.value = true else isHidePromptVisible.value = true
    }

    fun dismiss() {
        // Only sets the flag; AdActivity watches it and finishes itself.
        isClosing = true
    }

    fun resume() {
        isPlaying.value = true
    }

    suspend fun onBrowserOpened() {
        isPlaying.value = false
    }

    fun onVideoCompleted() {
        // Marking completion also activates the CTA for non-fullscreen formats. Progress is pinned
        // at 1 and the end screen is shown.
        adState.value = adState.value.copy(isCompleted = true)
        progress.value = 1f
        isEndScreenShown.value = true
    }

    companion object {
        const val CONTROLS_HIDE_DELAY_MILLIS = 3000L
    }
}

/**
 * What a CTA click does: it is tracked with its context and the click url opens in the browser.
 */
internal class AdBehaviour(
    private val eventSink: EventSink,
    private val ad: AdInstance,
    private val clickUrl: String,
    private val networkStatus: NetworkStatus,
) {
    /**
     * The click is tracked with an empty payload and the caller's context before the browser
     * opens.
     */
    fun onCtaClick(activity: AdActivity, adEventContext: AdEventContext) {
        eventSink.trackAdEvent(AnalyticEvent("cta_click", emptyMap()), ad, networkStatus, adEventContext)
        BrowserOpenHandler(activity)(clickUrl)
    }
}
