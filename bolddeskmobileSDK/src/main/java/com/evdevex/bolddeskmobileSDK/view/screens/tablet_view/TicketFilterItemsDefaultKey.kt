/*
 * A function object that ignores its argument and always returns null, so all items share one
 * value.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

// Default content type of the filter items: every item has none
class TicketFilterItemsDefaultKey : Function1<Any?, Void?> {
  override fun invoke(item: Any?): Nothing? {
      return null
  }

}
