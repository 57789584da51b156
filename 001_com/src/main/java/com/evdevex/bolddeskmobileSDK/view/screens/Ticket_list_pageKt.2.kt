package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel
import kotlin.jvm.internal.Ref

// This part of the file holds the filter popup for the ticket list, the helpers
// that read and write the popup and bottom-sheet visibility flags, the requester
// initial helper, and the box that draws the filter button and its badge.
@Composable
fun TicketViewFilterPopup(
    selectedOption: DropdownItemModel,
    updateCallback: (DropdownItemModel) -> Unit,
    viewList: List<DropdownItemModel>
) {
    val showPopup = remember { mutableStateOf(false) }
    // Not remembered: reset to the given option on every recomposition, updated by the popup content
    val currentSelectedOption = Ref.ObjectRef<DropdownItemModel>()
    // The popup content writes the chosen option into this holder, which stays shared with the
    // widget only until the next recomposition resets it to selectedOption.
    currentSelectedOption.element = selectedOption

    SelectedViewWidget(
        remember { { showPopup.setFilterPopupShown(true) } },
        currentSelectedOption.element
    )
    /*
    * Popup dialog for select view
    * */
    if (showPopup.isFilterPopupShown()) {
        // The offset is an IntOffset, so 16 and 100 are pixels, not dp. The popup is focusable and
        // closes on back press or an outside tap.
        Popup(
            alignment = Alignment.TopStart,
            offset = IntOffset(x = 16, y = 100),
            onDismissRequest = remember { { showPopup.setFilterPopupShown(false) } },
            properties = PopupProperties(
                focusable = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                excludeFromSystemGesture = false
            )
        ) {
            FilterPopupContent(
                viewList = viewList,
                currentSelectedOption = currentSelectedOption,
                updateCallback = updateCallback,
                showPopup = showPopup
            )
        }
    }
}

@Composable
fun TicketListPageBox(
    isMobile: Boolean,
    viewModel: TicketListViewModel,
    showBottomSheetState: MutableState<Boolean>,
    showFilterPopoverState: MutableState<Boolean>
) {
    Box {
        // Keyed on isMobile so the click opens the bottom sheet on mobile and the popover
        // otherwise, and is rebuilt when that changes.
        val onClick = remember(isMobile) {
            {
                if (isMobile) {
                    showBottomSheetState.setBottomSheetShown(true)
                } else {
                    showFilterPopoverState.setFilterPopoverShown(true)
                }
            }
        }
        IconButton(
            onClick= onClick,
            modifier = Modifier.size(36.dp)
        ) {
            ticketListIcon()
        }
        // Red dot indicator — shown when any filter is active
        if (viewModel.selectedFilterItems.isNotEmpty()) {
            // An 8dp dot pinned to the top-end corner, then pulled 6dp left and 6dp down onto the
            // icon.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .offset(x = (-6).dp, y = 6.dp)
                    .background(Color.Red, shape = CircleShape)
                    .align(Alignment.TopEnd)
            )
        }
    }
}

/**
 * Examples: "  ann  lee  kim" gives "AL", "bob" gives "BO", and blank gives "--".
 */
fun String.getRequesterInitial(): String {
    val trimmed = this.trim()
    // Splitting a blank string yields one empty word, so empties are dropped.
    val words = trimmed.split(Regex("\\s+")).filter { it.isNotEmpty() }
    return when {
        words.isEmpty() -> "--"
        // The second take(2) keeps the result at two characters when uppercasing lengthens it.
        words.size == 1 -> words[0].take(2).uppercase().take(2)
        else -> words
            .take(2)
            .map { word -> word.first().uppercaseChar() }
            .joinToString("")
            .take(2)
    }
}

/**
 * These helpers only read or write value; the name says which flag the state holds.
 */
private fun MutableState<Boolean>.isFilterPopupShown() = this.value
private fun MutableState<Boolean>.setFilterPopupShown(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.isBottomSheetShown() = this.value
private fun MutableState<Boolean>.setBottomSheetShown(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.isFilterPopoverShown() = this.value
private fun MutableState<Boolean>.setFilterPopoverShown(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.TicketListPage_isRefreshing() = this.value
