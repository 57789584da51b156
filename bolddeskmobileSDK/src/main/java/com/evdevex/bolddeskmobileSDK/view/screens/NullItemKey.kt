/*
 * Key function that returns null for any item it is given.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

internal object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
