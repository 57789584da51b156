/*
 * Supplies a key function that returns null for any argument.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

object FilterPageDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
