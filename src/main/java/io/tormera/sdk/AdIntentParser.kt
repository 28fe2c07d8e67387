/*
 * Turns the ad screen's launch Intent into an AdLaunch value. Required extras fail fast, optional
 * text falls back to an empty string, and flags and the amount fall back to false and 0. The
 * format string must match an AdFormat constant by name.
 */
package io.tormera.sdk

import android.content.Intent

/**
 * The ad screen's launch extras.
 */
internal data class AdLaunch(
    val adActivityId: String,
    val adId: String,
    val creativeId: String,
    val adUnit: String,
    val title: String,
    val description: String,
    val format: AdFormat,
    val isRewarded: Boolean,
    val amount: Int,
    val ctaHidden: Boolean,
    val videoUri: String,
    val clickUrl: String,
    val iconPath: String?,
) {
    /**
     * Depends only on isRewarded, not on format. A rewarded END_SCREEN launch still reports
     * REWARDED_VIDEO.
     */
    val adType get() = if (isRewarded) AdType.REWARDED_VIDEO else AdType.FULL_SCREEN
}

/**
 * Reads AdLaunch from the extras a host app puts on the ad screen's Intent. The ids, ad unit,
 * format, video uri and click url are required.
 */
internal object AdIntentParser {
    /**
     * The launching code must put extras under exactly these key strings, or fromIntent treats
     * them as absent.
     */
    const val AD_ACTIVITY_ID = "AD_ACTIVITY_ID_INTENT_KEY"
    const val AD_ID = "AD_ID_INTENT_KEY"
    const val CREATIVE_ID = "CREATIVE_ID_INTENT_KEY"
    const val AD_UNIT = "AD_UNIT_INTENT_KEY"
    const val TITLE = "TITLE_INTENT_KEY"
    const val DESCRIPTION = "DESCRIPTION_INTENT_KEY"
    const val FORMAT = "FORMAT_INTENT_KEY"
    const val REWARDED = "REWARDED_INTENT_KEY"
    const val AMOUNT = "AMOUNT_INTENT_KEY"
    const val CTA_HIDDEN = "CTA_HIDDEN_INTENT_KEY"
    const val VIDEO_URI = "VIDEO_URI_INTENT_KEY"
    const val CLICK_URL = "CLICK_URL_INTENT_KEY"
    const val ICON_PATH = "ICON_PATH_INTENT_KEY"

    /** Throws IllegalStateException when a required extra is missing. */
    fun fromIntent(intent: Intent): AdLaunch {
        // Returns the non-null string or throws IllegalStateException whose message names the
        // missing key.
        fun required(key: String) = checkNotNull(intent.getStringExtra(key)) { "Missing extra $key" }
        return AdLaunch(
            adActivityId = required(AD_ACTIVITY_ID),
            adId = required(AD_ID),
            creativeId = required(CREATIVE_ID),
            adUnit = required(AD_UNIT),
            title = intent.getStringExtra(TITLE).orEmpty(),
            description = intent.getStringExtra(DESCRIPTION).orEmpty(),
            format = AdFormat.valueOf(required(FORMAT)),
            isRewarded = intent.getBooleanExtra(REWARDED, false),
            amount = intent.getIntExtra(AMOUNT, 0),
            ctaHidden = intent.getBooleanExtra(CTA_HIDDEN, false),
            videoUri = required(VIDEO_URI),
            clickUrl = required(CLICK_URL),
            iconPath = intent.getStringExtra(ICON_PATH),
        )
    }
}
