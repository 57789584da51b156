/*
 * Lays out a tablet text field as a vertical stack: a label row, the input box, a border and, when
 * an error is shown, an error message at the bottom. Children are read by position, so the caller
 * must emit them in that order, with the error text fourth. Whether the error is shown comes from
 * the shared error flag and message states, so changing either one leads to a new measurement.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

private class CustomTextFieldForTabletMeasurePolicy(private val spacingPx: Int, private val errorSpacingPx: Int, private val localError: MutableState<Boolean>, private val localErrorMessage: MutableState<String>) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val labelRow = measurables[0].measure(constraints)
        val textFieldBox = measurables[1].measure(constraints)
        val border = measurables[2].measure(constraints)

        // Measure error text if it exists and is visible
        val errorText = if (localError.value && localErrorMessage.value.length > 0) {
            // The fourth child is measured only when the flag is set and the message is non-empty;
            // otherwise it is neither measured nor placed.
            measurables[3].measure(constraints)
        } else {
            null
        }

        // Always takes the full available width, whatever the children measure.
        val finalWidth = constraints.maxWidth
        // Example: label 40, spacing 8, box 56 and border 2 give 106 px before any error.
        val baseHeight = labelRow.height + spacingPx + textFieldBox.height + border.height
        val errorHeight = if (errorText != null) errorSpacingPx + errorText.height else 0
        val finalHeight = baseHeight + errorHeight

        return layout(finalWidth, finalHeight) {
            // Place label row
            labelRow.placeRelative(0, 0)

            // Place TextField box
            textFieldBox.placeRelative(0, labelRow.height + spacingPx)

            // Place border
            border.placeRelative(0, labelRow.height + spacingPx + textFieldBox.height)

            // Place error text
            if (errorText != null) {
                errorText.placeRelative(0, labelRow.height + spacingPx + textFieldBox.height + border.height + errorSpacingPx)
            }
        }
    }
}
