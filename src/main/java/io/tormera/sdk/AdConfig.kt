/*
 * Describes one ad screen as plain data. AdConfig holds what that screen shows, and AdFormat names
 * which of four layouts to use.
 */
package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.flow.Flow

/**
 * The format defaults to FULLSCREEN when an AdConfig is built without one.
 */
enum class AdFormat { FULLSCREEN, SMALL, BANNER, END_SCREEN }

/**
 * What the ad screen shows; timeoutFlow is only carried along.
 */
data class AdConfig(
    val ctaHidden: Boolean,
    val title: String,
    val description: String,
    val icon: ImageBitmap?,
    val format: AdFormat = AdFormat.FULLSCREEN,
    val isCompleted: Boolean = false,
    val isOnline: Boolean = true,
    val isRewarded: Boolean = false,
    val amount: Int = 0,
    val timeoutFlow: Flow<Long>? = null,
)
