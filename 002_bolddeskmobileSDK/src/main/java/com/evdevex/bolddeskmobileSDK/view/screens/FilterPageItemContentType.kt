/*
 * Turns a per-item content-type function into a lookup by list index; the result may be null.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

class FilterPageItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
