/*
 * Adapts the view model's category lookup into a suspending function object that maps a query
 * string to dropdown items.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.viewmodel.KBArticleSearchViewModel

//Category Collections Function - calls viewModel.getCategoryCollections with the given query string
internal class CategoryCollectionsFunction(
    private val viewModel: KBArticleSearchViewModel
) : suspend (String) -> List<DropdownItemModel> {

    override suspend fun invoke(query: String): List<DropdownItemModel> {
        // Delegates directly, so handling of an empty query is left to the view model.
        return viewModel.getCategoryCollections(query)
    }
}
