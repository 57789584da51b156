package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

/**
 * A class that provides content type for items in a list.
 * @param contentType The function to get the content type of the items.
 * @param items The list of items for which the content type is determined.
 */
class ItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Maps the position to its item first, so contentType sees the item; an out-of-range index
     * throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index]) // Invokes the content type function for the item at the specified index.
    }
}
