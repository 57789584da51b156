/*
 * Turns a per-item key function into a lookup by index over a fixed list; an out-of-range index
 * throws.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

class FilterPageItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
