/*
 * Handles a pick from the bottom-sheet category list: it records the choice in the shared
 * reference, passes it to the callback, then closes the sheet from a coroutine.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

//Category Dropdown Option Selected Handler - manages option selection
@OptIn(ExperimentalMaterial3Api::class)
internal class CategoryDropdownOptionSelectedHandler(
    private val currentSelectedOption: Ref.ObjectRef<DropdownItemModel>,
    private val updateCallback: (DropdownItemModel) -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val showBottomSheetState: MutableState<Boolean>,
    private val searchTextState: MutableState<String>
) : Function1<DropdownItemModel, Unit> {

    override operator fun invoke(selectedOption: DropdownItemModel) {
        // Written before the callback so every holder of the reference sees the new choice.
        currentSelectedOption.element = selectedOption
        updateCallback(currentSelectedOption.element)
        // Hiding the sheet suspends, so it is launched in the scope; the callback has already run
        // by then.
        scope.launch {
            CategoryDropdownSheetCloseOnSelectAction(
                sheetState,
                showBottomSheetState,
                searchTextState
            ).invoke()
        }
    }
}
