/*
 * Maps a list index to a content type by fetching the item at that index and applying the supplied
 * contentType function.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import kotlin.jvm.internal.Lambda

class `Multi_select_dropdownKt$MultiSelectBottomSheetMenuWidget$lambda$54$lambda$53$lambda$47$lambda$46$lambda$45$$inlined$items$default$3`(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * For index 2 this returns contentType(items[2]), and an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
