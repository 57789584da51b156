package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Drag handle and content of the ticket view filter sheet, and content of the
// ticket view filter popup.

// Drag handle that hides the sheet when clicked
@Composable
private fun TicketsViewFilterSheetDragHandle(
    scope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
) {
    // The lambda is remembered so the drag handle receives the same instance across recompositions
    // while scope and sheetState stay the same.
    val onClick: () -> Unit =
        remember(scope, sheetState) {
            {
                // hide() suspends until the sheet finishes animating out, so the flag is cleared
                // only afterwards. If the coroutine is cancelled mid-hide, the flag stays true.
                scope.launch {
                    sheetState.hide()
                    showBottomSheet.value = false
                }
            }
        }
    CommonWidgets.BottomSheetDragHandle(onClick)
}

// Reusable sheet content component
@Composable
private fun ColumnScope.TicketsViewFilterSheetContent(
    viewList: List<DropdownItemModel>,
    currentSelectedOption: Ref.ObjectRef<DropdownItemModel>,
    updateCallback: (DropdownItemModel) -> Unit,
    scope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
) {
    // Only visible rows are composed. An empty list leaves just the top padding.
    LazyColumn(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
        // Every row shares one selection holder. It is a plain field rather than Compose state, so
        // writing to it does not by itself recompose the rows.
        items(viewList) { item ->
            SheetItemContent(
                item = item,
                currentSelectedOption = currentSelectedOption,
                updateCallback = updateCallback,
                scope = scope,
                sheetState = sheetState,
                showBottomSheet = showBottomSheet,
            )
        }
    }
}

/**
 * The popup variant closes through showPopup alone, with no sheet state or coroutine.
 */
@Composable
private fun TicketViewFilterPopupContent(
    viewList: List<DropdownItemModel>,
    currentSelectedOption: Ref.ObjectRef<DropdownItemModel>,
    updateCallback: (DropdownItemModel) -> Unit,
    showPopup: MutableState<Boolean>,
) {
    // imePadding keeps the card above the soft keyboard when it is shown.
    Card(
        modifier = Modifier.width(340.dp).wrapContentHeight().imePadding(),
        shape = RoundedCornerShape(12.dp),
        colors =
            CardDefaults.cardColors(
                containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
            ),
        elevation = CardDefaults.cardElevation(12.dp),
    ) {
        LazyColumn(
            modifier =
                Modifier
                    .background(color = BoldDeskTheme.colors.primaryBackgroundColor)
                    .width(400.dp)
                    .padding(top = 10.dp),
        ) {
            items(viewList) { item ->
                PopupItemContent(
                    item = item,
                    currentSelectedOption = currentSelectedOption,
                    updateCallback = updateCallback,
                    showPopup = showPopup,
                )
            }
        }
    }
}
