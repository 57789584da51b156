package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

/**
 * A class that provides a key function for items in a list.
 * @param key The key function to be used for the items.
 * @param items The list of items for which the key function is used.
 */
class ItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The key function receives the item, never the index; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index]) // Invokes the key function for the item at the specified index.
    }
}
