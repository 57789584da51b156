package com.evdevex.bolddeskmobileSDK.view.widgets

// Maps a lazy list index to the key of the item at that index.
private class ItemKeyMapper(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index must lie in 0 until items.size, otherwise this throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
