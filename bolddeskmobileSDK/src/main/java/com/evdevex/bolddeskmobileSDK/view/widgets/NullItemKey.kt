package com.evdevex.bolddeskmobileSDK.view.widgets

// Default per-item mapper for lazy list items; always yields null.
private object NullItemKey : (Any?) -> Any? {
    /**
     * As an object, one shared instance stays equal across recompositions.
     */
    override fun invoke(item: Any?): Any? = null
}
