/*
 * Turns a per-item key function into an index-based key lookup over the given list.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(LazyListScope: Int): Any? {
        return key(items[LazyListScope])
    }
}
