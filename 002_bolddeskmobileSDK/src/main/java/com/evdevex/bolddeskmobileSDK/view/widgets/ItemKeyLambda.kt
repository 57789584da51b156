/*
 * Maps a list index to a key by fetching the item at that index and passing it to the supplied key
 * function.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import kotlin.jvm.internal.Lambda

class `Multi_select_dropdownKt$MultiSelectBottomSheetMenuWidget$lambda$54$lambda$53$lambda$47$lambda$46$lambda$45$$inlined$items$default$2`(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
