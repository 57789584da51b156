package com.evdevex.bolddeskmobileSDK.view.screens

// Default function for lazy list items - returns null for every item
object CategoryDropdownNoKeyFunction : Function1<Any?, Any?> {

    override operator fun invoke(it: Any?): Nothing? {
        // A null key makes the lazy list fall back to its position-based key.
        return null
    }
}
