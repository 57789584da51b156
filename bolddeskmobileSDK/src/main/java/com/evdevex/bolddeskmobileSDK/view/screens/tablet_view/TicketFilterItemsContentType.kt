/*
 * Turns a per-item content-type function into an index-based one; an index outside the list throws
 * before that function runs.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

// Maps a list index to the content type of the item at that index
class TicketFilterItemsContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
      return contentType(
          items[index],
      )
  }

}
