package io.tormera.sdk

import androidx.compose.ui.graphics.Color

/**
 * Channels are 0–255 integers; alpha defaults to fully opaque.
 */
internal object ThemeColors {
    // Dark theme base colors
    val backgroundColor = Color(28, 28, 30) // Dark background
    val surfaceColor = Color(44, 44, 46) // Slightly lighter than background
    val accentColor = Color(255, 209, 121) // Gold accent

    // Text colors
    val textPrimary = Color(242, 242, 242) // Off-white for main text
    val textSecondary = Color(189, 189, 189) // Gray for secondary text
    val textTertiary = Color(79, 79, 79)
}
