/*
 * Lays out a label, text field, indicator and optional error message in one column, measuring each
 * child against the parent's full constraints and always using the full max width. The error child
 * is measured and placed only while errorMessage holds a non-null value, and the layout then grows
 * by errorSpacingPx plus that child's height.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

internal class EmailChipTabletMeasurePolicy(
    private val spacingPx: Int,
    private val errorSpacingPx: Int,
    private val errorMessage: MutableState<String?>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Children are read by position (0 label, 1 text field, 2 indicator, 3 error), so index 3
        // must exist whenever errorMessage is non-null.
        val labelPlaceable = measurables[0].measure(constraints)
        val textFieldPlaceable = measurables[1].measure(constraints)
        val indicatorPlaceable = measurables[2].measure(constraints)
        val errorPlaceable = if (errorMessage.value != null) {
            measurables[3].measure(constraints)
        } else null

        val width = constraints.maxWidth
        val contentHeight = labelPlaceable.height + spacingPx +
            textFieldPlaceable.height + indicatorPlaceable.height
        // For example, with errorSpacingPx 8 and an error 40 px tall this adds 48 px, and with no
        // error it adds 0.
        val errorHeight = errorPlaceable?.height?.let { errorSpacingPx + it } ?: 0
        val layoutHeight = contentHeight + errorHeight

        return layout(width, layoutHeight) {
            labelPlaceable.placeRelative(0, 0)
            textFieldPlaceable.placeRelative(0, labelPlaceable.height + spacingPx)
            indicatorPlaceable.placeRelative(
                0,
                labelPlaceable.height + textFieldPlaceable.height + 24.dp.toPx().toInt()
            )
            if (errorPlaceable != null) {
                errorPlaceable.placeRelative(
                    0,
                    labelPlaceable.height + spacingPx + textFieldPlaceable.height +
                        indicatorPlaceable.height + errorSpacingPx
                )
            }
        }
    }
}
