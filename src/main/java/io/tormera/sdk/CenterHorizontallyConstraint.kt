/*
 * Constraint lambda that centers a ConstraintLayout child horizontally within its parent.
 */
package io.tormera.sdk

import androidx.constraintlayout.compose.ConstrainScope

internal object CenterHorizontallyConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.centerHorizontallyTo(scope.parent)
    }
}
