package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

/**
 * A default key function for items in a list, used when no specific key function is provided.
 */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument and yields null for every item.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}
