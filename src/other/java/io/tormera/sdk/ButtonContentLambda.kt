/*
 * Renders a button's row content as a function object that takes a RowScope, a Composer and an int
 * token. When recomposition can be skipped, it jumps to the end of its group. Otherwise it builds
 * a modifier and keeps a Measurer, a ConstraintLayoutScope and a boolean state in the composer
 * across recompositions. It then gets a measure policy from rememberConstraintLayoutMeasurePolicy
 * and passes that policy, with ButtonLayoutContent carrying every button field, to
 * MultiMeasureLayout.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.rememberConstraintLayoutMeasurePolicy

class ButtonContentLambda(
        val fillWidth: Boolean,
        val iconRes: Int?,
        val enabled: Boolean,
        val widthState: State<Float>,
        val heightState: State<Float>,
        val loading: Boolean,
        val backgroundColor: Long,
        val elevation: Float,
        val enabledState: Boolean,
        val content: @Composable (Modifier) -> Unit,
        val label: String,
        val textColor: Long,
        val maxWidth: Int,
        val padding: Int
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, compositionToken: Int) {
        // Skip recomposition when nothing changed and the composer allows it
        if (((compositionToken and 0x51) xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // fillWidth true stretches the layout to full width; otherwise the bare Modifier lets the
        // content decide its width.
        val modifier = Modifier.run { if (fillWidth) fillMaxWidth() else this }

        // Expanded ConstraintLayout: remembered measurer, layout scope and remeasure flag
        composer.startReplaceableGroup(-270267587)
        // The three remembered slots are read back by position, so they must stay in this order.
        // Reordering them would make the casts below receive the wrong object type.
        composer.startReplaceableGroup(-3687241)
        var rememberedMeasurer = composer.rememberedValue()
        // Composer.Empty marks a slot that has never been written, so each object is created once
        // on first composition and reused afterwards.
        if (rememberedMeasurer === Composer.Empty) {
            rememberedMeasurer = Measurer()
            composer.updateRememberedValue(rememberedMeasurer)
        }
        composer.endReplaceableGroup()
        val measurer = rememberedMeasurer as Measurer

        composer.startReplaceableGroup(-3687241)
        var rememberedScope = composer.rememberedValue()
        if (rememberedScope === Composer.Empty) {
            rememberedScope = ConstraintLayoutScope()
            composer.updateRememberedValue(rememberedScope)
        }
        composer.endReplaceableGroup()
        val layoutScope = rememberedScope as ConstraintLayoutScope

        composer.startReplaceableGroup(-3687241)
        var rememberedState = composer.rememberedValue()
        if (rememberedState === Composer.Empty) {
            rememberedState = mutableStateOf(false)
            composer.updateRememberedValue(rememberedState)
        }
        composer.endReplaceableGroup()
        // rememberedValue returns an untyped value, so the cast is unchecked; it is valid only
        // because this slot always stores a Boolean state.
        @Suppress("UNCHECKED_CAST")
        val needsUpdateState = rememberedState as MutableState<Boolean>

        // The same layoutScope, needsUpdateState and measurer go into the policy, and the policy's
        // second value is handed on to ButtonLayoutContent.
        val (measurePolicy, rememberFunction) = rememberConstraintLayoutMeasurePolicy(
                257,
                layoutScope,
                needsUpdateState,
                measurer,
                composer,
                4544
        )

        // The semantics modifier and the content share the one remembered Measurer and layoutScope
        // that the measure policy uses.
        MultiMeasureLayout(
                modifier.semantics(properties = MeasurerSemantics(measurer)),
                composableLambda(composer, -819894182, true,
                        ButtonLayoutContent(layoutScope,
                                0, rememberFunction, fillWidth, iconRes, enabled,
                                widthState, heightState, loading, backgroundColor, elevation,
                                enabledState, content, label, textColor, maxWidth, padding)
                ),
                measurePolicy,
                composer,
                48,
                0
        )
        // Closes the outer group opened before the remembered slots. The early return happens
        // before that group starts, so every path stays balanced.
        composer.endReplaceableGroup()
    }
}
