/*
 * Adapts a per-item content-type function into an index-based lookup over the given items.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(LazyListScope: Int): Any? {
        return contentType(items[LazyListScope])
    }
}
