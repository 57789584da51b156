/*
 * Renders one row of a multi-select filter list, keeping a pending selection apart from the saved
 * one. Both row handlers route through one update that rewrites the shared pending state and
 * recomputes whether saving is enabled.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectOptionRow

class TicketFilterItemsContent(private val items: List<Any?>, private val selectedOptions: List<DropdownItemModel>, private val tempSelectedOptionsState: MutableState<List<DropdownItemModel>>, private val saveButtonEnabledState: MutableState<Boolean>) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
      // The cast throws if an item is not a DropdownItemModel.
      val item = items[index] as DropdownItemModel
      val onCheckedChange = remember(item, selectedOptions) {
          { selected: Boolean -> updateSelection(item, selected) }
      }
      // The toggle reads the pending list when tapped, not when remembered, so it follows earlier
      // taps.
      val onClick = remember(item, selectedOptions) {
          { updateSelection(item, item !in tempSelectedOptionsState.value) }
      }
      MultiSelectOptionRow(item, tempSelectedOptionsState.value, onCheckedChange, onClick)
  }

  // Adds or removes the item from the pending selection; saving is enabled only when it differs from the saved selection
  private fun updateSelection(item: DropdownItemModel, selected: Boolean) {
      val current = tempSelectedOptionsState.value
      tempSelectedOptionsState.value = if (selected) current + item else current - item
      // Comparing as sets ignores order and duplicates: with saved [A], removing and then
      // re-adding A disables saving again.
      saveButtonEnabledState.value = tempSelectedOptionsState.value.toSet() != selectedOptions.toSet()
  }

}
