/*
 * Handles a pick from the popover category list the same way as the bottom-sheet handler, but
 * closing only turns off the popover flag and clears the search text, with no sheet animation.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

//Category Dropdown PopOver Option Selected Handler - manages option selection in popover
internal class CategoryDropdownPopOverOptionSelectedHandler(
    private val currentSelectedOption: Ref.ObjectRef<DropdownItemModel>,
    private val updateCallback: (DropdownItemModel) -> Unit,
    private val scope: CoroutineScope,
    private val showPopOverState: MutableState<Boolean>,
    private val searchTextState: MutableState<String>
) : Function1<DropdownItemModel, Unit> {

    override operator fun invoke(selectedOption: DropdownItemModel) {
        currentSelectedOption.element = selectedOption
        updateCallback(currentSelectedOption.element)
        // The close action is a suspend function, so it needs a coroutine even though it only
        // writes state, and it runs after the callback.
        scope.launch {
            CategoryDropdownPopOverCloseAction(
                showPopOverState,
                searchTextState
            ).invoke()
        }
    }
}
