package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

//Category Dropdown Item Content Type Function - provides content type for lazy list items
class CategoryDropdownItemContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<DropdownItemModel>
) : Function1<Int, Any?> {

    override operator fun invoke(index: Int): Any? {
        // A null result from contentType means no specific content type; an out-of-range index
        // throws.
        return contentType.invoke(items[index])
    }
}
