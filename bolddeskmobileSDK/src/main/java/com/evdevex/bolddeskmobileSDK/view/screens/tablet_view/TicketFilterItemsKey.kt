/*
 * Turns a per-item key function into an index-based one by reading the item from the captured
 * list.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

// Maps a list index to the key of the item at that index
class TicketFilterItemsKey(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
      return key(
          items[index],
      )
  }

}
