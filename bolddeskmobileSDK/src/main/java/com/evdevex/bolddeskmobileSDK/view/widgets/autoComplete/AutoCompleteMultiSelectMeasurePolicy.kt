/*
 * Lays out a multi-select auto-complete field as a vertical stack of label, field, border line and
 * an optional error message, all placed at x = 0. The error child is measured and counted only
 * while localErrorMessage holds non-empty text.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp


internal class AutoCompleteMultiSelectMeasurePolicy(
    private val localErrorMessage: String,
    private val spacingPx: Int,
    private val errorSpacingPx: Int
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Children are taken by position: label, field, border, then the error. The error is
        // required only when there is a message.
        val labelPlaceable = measurables[0].measure(constraints)
        val fieldPlaceable = measurables[1].measure(constraints)
        val borderPlaceable = measurables[2].measure(constraints)
        val errorPlaceable =
            if (localErrorMessage.isNotEmpty()) measurables[3].measure(constraints) else null

        // The layout always takes the full maximum width, whatever the children's own widths.
        val width = constraints.maxWidth
        // Example: label 40, spacing 8, field 100, border 2 and no error gives 150; an error 20
        // high with errorSpacing 4 makes 174.
        val height = labelPlaceable.height + spacingPx +
                fieldPlaceable.height + borderPlaceable.height +
                (errorPlaceable?.let { errorSpacingPx + it.height } ?: 0)

        return layout(width, height) {
            labelPlaceable.placeRelative(0, 0)
            fieldPlaceable.placeRelative(0, labelPlaceable.height + spacingPx)
            // The border's y offset uses the same spacingPx gap below the label as the field.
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
