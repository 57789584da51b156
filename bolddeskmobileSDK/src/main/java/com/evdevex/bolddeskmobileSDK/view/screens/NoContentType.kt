/*
 * Content-type function that ignores its argument and returns null for every item.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

object NoContentType : (Any?) -> Any? {
    override fun invoke(LazyListScope: Any?): Any? {
        return null
    }
}
