package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/**
 * Measure policy for the tablet text field layout: label, text field,
 * border and an optional error text.
 */
internal class CustomTextFieldMeasurePolicy(
    private val spacingPx: Int,
    private val errorSpacingPx: Int,
    private val localError: MutableState<Boolean>,
    private val localErrorMessage: MutableState<String>
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Children must come in order: label, text field, border, then error text. Each gets the
        // full incoming constraints.
        val titlePlaceable = measurables[0].measure(constraints)
        val textFieldPlaceable = measurables[1].measure(constraints)
        val indicatorPlaceable = measurables[2].measure(constraints)

        // A fourth child is measured only when the error is flagged and its message is non-empty.
        val shouldShowError = localError.value &&
            localErrorMessage.value.isNotEmpty()
        val errorPlaceable = if (shouldShowError) measurables[3].measure(constraints) else null

        // Width always takes the maximum constraint, whatever the children measure.
        val width = constraints.maxWidth
        // Example: label 20, spacing 8, field 40, border 1, error spacing 4 and error 16 give 89
        // px.
        val height = titlePlaceable.height +
            spacingPx +
            textFieldPlaceable.height +
            indicatorPlaceable.height +
            (errorPlaceable?.let { errorSpacingPx + it.height } ?: 0)

        return layout(width, height) {
            var currentY = 0
            titlePlaceable.placeRelative(0, currentY)
            currentY += titlePlaceable.height

            currentY += spacingPx
            textFieldPlaceable.placeRelative(0, currentY)
            currentY += textFieldPlaceable.height

            // The border sits right below the text field, after the same spacingPx label gap
            indicatorPlaceable.placeRelative(
                0,
                titlePlaceable.height + spacingPx + textFieldPlaceable.height
            )
            currentY += indicatorPlaceable.height

            // The error text follows the running offset, which ends at the border's bottom.
            errorPlaceable?.let { ep ->
                currentY += errorSpacingPx
                ep.placeRelative(0, currentY)
            }
        }
    }
}
