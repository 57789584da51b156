/*
 * Flips this option's membership in tempSelectedOptions on each click by assigning a new list.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

//  Click handler for item selection toggle.
private class OptionToggleClickHandler(
    private val option: DropdownItemModel,
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>
) : Function0<Unit> {
    override fun invoke() {
        // Checking first means a click never adds a duplicate: [A] becomes [], then [A] again.
        tempSelectedOptions.value = if (tempSelectedOptions.value.contains(option)) {
            tempSelectedOptions.value - option
        } else {
            tempSelectedOptions.value + option
        }
    }
}
