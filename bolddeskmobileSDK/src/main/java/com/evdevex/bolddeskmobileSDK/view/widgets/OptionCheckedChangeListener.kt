/*
 * Keeps tempSelectedOptions in step with a checkbox's checked value, adding or removing this
 * option by replacing the list.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

//  Listener for checkbox toggle.
private class OptionCheckedChangeListener(
    private val option: DropdownItemModel,
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>
) : Function1<Boolean, Unit> {
    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            // Plus always appends, so a repeated true adds a second copy.
            tempSelectedOptions.value += option
        } else {
            tempSelectedOptions.value -= option
        }
    }
}
