/*
 * Draws one row of a lazy filter option list inside a Compose composer, and either re-runs or
 * skips the row depending on change flags. For a given index it takes the DropdownItemModel at
 * that position and reads the current temporary selection. It then builds new select and clear
 * callbacks, or reuses the ones stored in the composer's remembered slots, and passes them with
 * the selection to MultiSelectOptionRow. Both callbacks share tempSelectedOptionsState and
 * saveButtonEnabledState, so a change made through one row's callback appears in every row that
 * reads those states.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectOptionRow

/**
 * Renders one filter option row of the lazy list, remembering its select and clear callbacks per item.
 */
class FilterPageItemContent(
    private val items: List<*>,
    private val selectedOptions: List<DropdownItemModel>,
    private val tempSelectedOptionsState: MutableState<List<DropdownItemModel>>,
    private val saveButtonEnabledState: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(
            composer,
            "C178@8826L22:LazyDsl.kt#428nma"
        )
        // Each parameter owns a bit slot in dirty: bits 1-3 for scope and bits 4-6 for index. When
        // the caller left a slot at zero (unknown), the composer is asked, and 0b100 marks the
        // parameter changed while 0b010 marks it unchanged.
        var dirty = changed
        if (changed and 0b110 == 0)
            dirty = dirty or if (composer.changed(scope))
                0b100 else 0b010
        if (changed and 0b110000 == 0)
            dirty = dirty or if (composer.changed(index))
                0b100000 else 0b010000
        // The row is skipped only when the masked flags equal exactly 0b10010010. For example,
        // changed=0b10000000 with scope and index reported unchanged gives dirty=0b10010010, so
        // the skip branch runs. Bit 0 is also passed as the force flag.
        if (composer.shouldExecute(
                dirty and 0b10010011 != 0b10010010,
                dirty and 1
            )
        ) {
            // Trace events are recorded only while a trace is active, and each start is paired
            // with the traceEventEnd after the row.
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // items is a List<*>, so every entry must be a DropdownItemModel, or this cast throws
            // ClassCastException.
            val item = items[index] as DropdownItemModel
            // dirty1 keeps only scope's bits 1-3.
            val dirty1 = 0b1110 and dirty
            // The replace group brackets this row's slots so the composer can match them across
            // recompositions; it is closed by endReplaceGroup below.
            composer.startReplaceGroup(-1578977765)
            sourceInformation(
                composer,
                "C*221@9575L408,230@10033L419,218@9375L1078:ticket_filter_page.kt#yzb6ng"
            )
            // Reading .value inside composition subscribes this row to tempSelectedOptionsState,
            // so a new selection triggers a redraw.
            val tempSelectedOptions = tempSelectedOptionsState.value
            sourceInformationMarkerStart(
                composer,
                -1436402358,
                "CC(remember):ticket_filter_page.kt#9igjgp"
            )
            // The stored select callback is rebuilt when item or selectedOptions is a different
            // instance, or when the slot is still empty on first composition; otherwise the same
            // instance is handed on.
            val selectInvalid = composer.changedInstance(item) or composer.changedInstance(selectedOptions)
            val rememberedSelect = composer.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onSelect = (if (!selectInvalid && rememberedSelect !== Composer.Empty) {
                rememberedSelect
            } else {
                // A new callback captures the shared states and is written back into the slot that
                // was just read.
                FilterPageOptionSelect(item, tempSelectedOptionsState, selectedOptions, saveButtonEnabledState)
                    .also { composer.updateRememberedValue(it) }
            }) as (Boolean) -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(
                composer,
                -1436387691,
                "CC(remember):ticket_filter_page.kt#9igjgp"
            )
            // The second rememberedValue call reads the next slot. Swapping this block with the
            // select block would give each callback the other's stored value.
            val clearInvalid = composer.changedInstance(item) or composer.changedInstance(selectedOptions)
            val rememberedClear = composer.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onClear = (if (!clearInvalid && rememberedClear !== Composer.Empty) {
                rememberedClear
            } else {
                FilterPageOptionReset(item, tempSelectedOptionsState, selectedOptions, saveButtonEnabledState)
                    .also { composer.updateRememberedValue(it) }
            }) as () -> Unit
            sourceInformationMarkerEnd(composer)
            // Shifting dirty1 right by 3 leaves at most bit 0, which the 0b1110 mask then clears.
            // As a result, MultiSelectOptionRow always receives 0 as its change flags.
            MultiSelectOptionRow(
                item,
                tempSelectedOptions,
                onSelect,
                onClear,
                false,
                composer,
                0b1110 and (dirty1 shr 3),
                16
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipping, the composer keeps the row's previous output and jumps past its
            // group.
            composer.skipToGroupEnd()
        }
    }

}
