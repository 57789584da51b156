/*
 * Wraps the view model's category update as a plain one-argument function, whose type fits the
 * selection callback that the dropdown handlers call.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.viewmodel.KBArticleSearchViewModel

// Dropdown Options Update Function - updates category option in viewModel
internal class UpdateCategoryOptionFunction (
    private val viewModel: KBArticleSearchViewModel
) : Function1<DropdownItemModel, Unit> {
    override fun invoke(dropdownItemModel: DropdownItemModel): Unit{
        viewModel.updateCategoryOption(dropdownItemModel)
    }
}
