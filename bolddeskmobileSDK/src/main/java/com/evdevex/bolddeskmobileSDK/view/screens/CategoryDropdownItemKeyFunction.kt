package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

//Category Dropdown Item Key Function - provides key for lazy list items
class CategoryDropdownItemKeyFunction(
    private val key: Function1<Any?, Any>,
    private val items: List<DropdownItemModel>
) : Function1<Int, Any> {

    override operator fun invoke(index: Int): Any {
        // index must be within items; an out-of-range value throws IndexOutOfBoundsException.
        return key.invoke(items[index])
    }
}
