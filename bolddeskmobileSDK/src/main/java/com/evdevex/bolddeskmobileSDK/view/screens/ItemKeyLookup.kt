/*
 * Maps a list index to its item's key via the given function.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

internal class ItemKeyLookup(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
