/*
 * Defines the SDK's one button and three preset variants. Every variant passes its own label, icon
 * and enabled state to the shared ClaimButton composable, which applies a ButtonStyle's colours
 * and lays out an optional icon before the text.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * background fills the button and content tints its text and icon. PRIMARY uses the theme's accent
 * for the fill and its background colour for the text.
 */
internal enum class ButtonStyle(val background: Color, val content: Color) {
    PRIMARY(ThemeColors.accentColor, ThemeColors.backgroundColor)
}

internal object SecondaryIcon {
    /**
     * The drawable id for the end screen's get-button icon.
     */
    val icon = R.drawable.secondary_icon
}

/**
 * A button in style: the icon first when there is one and showIcon is set, then the text.
 */
@Composable
internal fun ClaimButton(
    modifier: Modifier,
    onClick: () -> Unit,
    enabled: Boolean,
    text: String,
    style: ButtonStyle,
    icon: Int?,
    showIcon: Boolean
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(backgroundColor = style.background, contentColor = style.content)
    ) {
        // Both conditions must hold, so showIcon without an icon id draws only the text.
        if (showIcon && icon != null) {
            Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
            // The 8 dp gap separates the 20 dp icon from the label.
            Spacer(Modifier.width(8.dp))
        }
        Text(text)
    }
}

/**
 * Presets over the composable of the same name. Calls inside resolve to that top-level function.
 */
internal object ClaimButton {
    @Composable
    fun actionButton(
        onClick: () -> Unit,
        enabled: Boolean,
        text: String,
        style: ButtonStyle,
        modifier: Modifier,
        icon: Int?
    ) = ClaimButton(modifier, onClick, enabled, text, style, icon, showIcon = icon != null)

    @Composable
    fun claimLater(
        onClick: () -> Unit,
        modifier: Modifier,
        text: String,
        style: ButtonStyle,
        amount: Int,
        showAmount: Boolean
    ) = ClaimButton(modifier, onClick, true, if (showAmount) "$text $amount" else text, style, null, false)

    @Composable
    fun closeButton(iconRes: Int, modifier: Modifier, onClick: () -> Unit) =
        ClaimButton(modifier, onClick, true, stringResource(R.string.close), ButtonStyle.PRIMARY, iconRes, true)
}
