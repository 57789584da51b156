/*
 * Maps a list index to the content type of that item via the given function.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

internal class ItemContentTypeLookup(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
