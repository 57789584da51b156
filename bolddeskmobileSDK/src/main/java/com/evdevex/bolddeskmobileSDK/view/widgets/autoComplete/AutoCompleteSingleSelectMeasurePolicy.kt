/*
 * Places a single-select auto-complete field's label, input, border and optional error text top to
 * bottom at x = 0. The error slot is measured and adds height only when localErrorMessage.element
 * is non-empty, so the overall height shrinks as soon as the message is cleared.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

import kotlin.jvm.internal.Ref

internal class AutoCompleteSingleSelectMeasurePolicy(
    private val localErrorMessage: Ref.ObjectRef<String>,
    private val spacingPx: Int,
    private val errorSpacingPx: Int
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Measurables are read by index (label, field, border, error), so the children must be
        // emitted in that order.
        val labelPlaceable = measurables[0].measure(constraints)
        val fieldPlaceable = measurables[1].measure(constraints)
        val borderPlaceable = measurables[2].measure(constraints)
        val errorPlaceable =
            if (localErrorMessage.element.isNotEmpty()) measurables[3].measure(constraints) else null

        // Width is always constraints.maxWidth, not the widest child.
        val width = constraints.maxWidth
        // Example: label 30, spacing 10, field 90 and border 1 sum to 131; an error of 16 with
        // errorSpacing 6 adds 22, giving 153.
        val height = labelPlaceable.height + spacingPx + fieldPlaceable.height +
                borderPlaceable.height + (errorPlaceable?.let { errorSpacingPx + it.height } ?: 0)

        return layout(width, height) {
            labelPlaceable.placeRelative(0, 0)
            fieldPlaceable.placeRelative(0, labelPlaceable.height + spacingPx)
            // The border sits at the label height plus spacingPx plus the field height.
            borderPlaceable.placeRelative(
                0,
                labelPlaceable.height + spacingPx + fieldPlaceable.height
            )
            errorPlaceable?.placeRelative(
                0,
                labelPlaceable.height + spacingPx + fieldPlaceable.height + borderPlaceable.height + errorSpacingPx
            )
        }
    }
}
