package com.evdevex.bolddeskmobileSDK.view.widgets

// Maps a lazy list index to the content type of the item at that index.
private class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index must lie in 0 until items.size, otherwise this throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
