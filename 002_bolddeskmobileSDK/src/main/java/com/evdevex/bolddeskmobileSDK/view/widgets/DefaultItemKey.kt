/*
 * A shared singleton function of one argument that ignores its input and returns null for every
 * item given.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import kotlin.jvm.internal.Lambda

// Default content type for the options list: every item maps to null.
object `Multi_select_dropdownKt$MultiSelectBottomSheetMenuWidget$lambda$54$lambda$53$lambda$47$lambda$46$lambda$45$$inlined$items$default$1` :
    Lambda<Void?>(1), (Any?) -> Void?
{
    override fun invoke(p1: Any?): Void? = null
}
