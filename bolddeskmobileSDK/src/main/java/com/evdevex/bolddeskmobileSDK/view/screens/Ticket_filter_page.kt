/*
 * Shows a multi-select filter as a modal bottom sheet, loads its options through the suspending
 * fetchMenuOptions, and narrows them locally by the typed search text. Choices are kept in
 * tempSelectedOptions, an editable copy of the committed selectedOptions. areSame compares that
 * copy with the committed list to decide whether Save is enabled. Save hides the sheet, passes the
 * copy to updateCallback and then calls onDismiss. Discard hides the sheet, restores the copy from
 * the committed list and then calls onDismiss. Each close path also clears searchText.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import kotlinx.coroutines.launch

/**
 * Composable function that displays a filter page for multi-select dropdown options.
 */
@Composable
fun FilterPage(
    showBottomSheet: Boolean,
    onDismiss: () -> Unit,
    fetchMenuOptions: suspend (String) -> List<DropdownItemModel>,
    selectedOptions: List<DropdownItemModel>,
    updateCallback: (List<DropdownItemModel>) -> Unit,
    sheetState: SheetState
) {
    // Needed because sheetState.hide() is a suspend call, and the close handlers must wait for it
    // before running callbacks.
    val coroutineScope = rememberCoroutineScope()
    // State for search text
    var searchText by remember { mutableStateOf("") }

    // State for menu options
    var menuOptions by remember { mutableStateOf<List<DropdownItemModel>>(emptyList()) }

    // State to track if loading is in progress
    var isLoading by remember { mutableStateOf(false) }

    // Local editable copy of selected options
    val tempSelectedOptions = remember { mutableStateOf(selectedOptions) }

    // Trigger data load when the sheet visibility changes
    LaunchedEffect(showBottomSheet) {
        // Load data when the sheet opens without options, or when search text or options are present
        if (showBottomSheet && menuOptions.isEmpty() || searchText.isNotEmpty() || (searchText.isEmpty() && menuOptions.isNotEmpty())) {
            // The effect is keyed only on showBottomSheet, so typing does not trigger a fetch; the
            // query only filters the loaded list below. Since && binds tighter than ||, the test
            // reads (open and empty) or query present or (no query and options loaded).
            isLoading = true
            // A failed fetch yields an empty list, which shows the no-records message rather than
            // an error.
            menuOptions = try {
                fetchMenuOptions(searchText)
            } catch (e: Exception) {
                emptyList()
            } finally {
                // The finally block clears the spinner whether the fetch returns or throws.
                isLoading = false
            }
        }
    }

    // Filter menuOptions by search text
    val filteredMenuOptions = remember(menuOptions, searchText) {
        // An empty query keeps every option, because contains("") is true. Matching ignores case,
        // so "op" matches "Open".
        menuOptions.filter { option ->
            option.name.contains(searchText, ignoreCase = true)
        }
    }

    // Rearrange options so that selected ones are always on top, pinned in order
    val rearrangedOptions = remember(filteredMenuOptions, selectedOptions) {
        // Keyed on the committed selectedOptions, not the editable copy, so ticking a row does not
        // reorder the list. Selected items stay pinned even when they do not match the query. For
        // example, with Apple(1), Berry(2), Cherry(3), selection [Cherry] and query "rr", the
        // filter gives [Berry, Cherry] and the result is [Cherry, Berry].
        if (selectedOptions.isNotEmpty()) {
            val selectedWithState = selectedOptions.map { option ->
                option.copy()
            }
            // Unselected rows are matched against the selection by id only, so a selected item is
            // never listed twice under the same id.
            val unselected = filteredMenuOptions
                .filter { option -> selectedOptions.none { sel -> sel.id == option.id } }
                .map { opt -> opt.copy() }
            selectedWithState + unselected
        } else {
            filteredMenuOptions.map { it.copy() }
        }
    }

    // Track selected options from temp selected options and enable/disable save button
    val enableSaveButton = remember {
        // Computed once with no keys, so it starts false because the copy equals the committed
        // list. After that, only the reset action and the rows update it.
        mutableStateOf(!areSame(selectedOptions, tempSelectedOptions.value))
    }

    // Shows the filter bottom sheet with options
    ModalBottomSheet(
        onDismissRequest = {
            onDismiss()
            searchText = ""
        },
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(start = 4.dp, end = 4.dp, bottom = 2.dp, top = 0.dp),
        sheetState = sheetState,
        shape = RoundedCornerShape(14.dp),
        containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
        scrimColor = Color.Black.copy(alpha = 0.5f),
        dragHandle = {
            // Custom drag handle for BottomSheet with dismiss logic
            CommonWidgets.BottomSheetDragHandle(
                onDismiss = {
                    coroutineScope.launch {
                        // Hide finishes its animation before onDismiss runs. The onDismissRequest
                        // path above skips hide because the sheet is already closing.
                        sheetState.hide()
                        onDismiss()
                        searchText = ""
                    }
                }
            )
        }
    ) {
        // Main layout: vertical arrangement to separate content and footer
        Column(
            modifier = Modifier.background(BoldDeskTheme.colors.primaryBackgroundColor),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives this section all the height the footer does not use, which keeps
            // the footer at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // Title and reset link share a baseline row because of the bottom alignment.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The header joins two string resources with a space.
                    Text(
                        text = "${stringResource(R.string.select)} ${stringResource(R.string.filterText)}",
                        modifier = Modifier.padding(start = 14.dp),
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontWeight = FontWeight.W600
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // Reset button shown while options are selected
                    if (tempSelectedOptions.value.isNotEmpty()) {
                        // Reset clears only the editable copy; nothing is committed until Save.
                        Text(
                            text = stringResource(R.string.reset),
                            modifier = Modifier
                                .padding(start = 16.dp, end = 16.dp)
                                .clickable {
                                    tempSelectedOptions.value = emptyList()
                                    searchText = ""
                                    // For example, with committed [A], resetting to [] makes
                                    // areSame false, so Save becomes enabled. With committed []
                                    // the link cannot appear for an empty copy, so Save stays
                                    // disabled.
                                    enableSaveButton.value = !areSame(selectedOptions, tempSelectedOptions.value)
                                },
                            color = BoldDeskTheme.colors.accentColor,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.W600
                            ),
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))

                // Search field for filtering options
                if (rearrangedOptions.size > 9 || searchText.isNotEmpty() || menuOptions.isNotEmpty()) {
                    Box(
                        modifier = Modifier.padding(start = 14.dp, end = 16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Each keystroke only updates searchText, which re-runs the local filter
                        // without a new fetch.
                        CommonWidgets.CustomSearchField(
                            stringResource(R.string.search),
                            onTextChange = { newQuery -> searchText = newQuery }
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Content area showing loading or filter rows
                if (isLoading) {
                    // Loading spinner centered
                    Box(
                        modifier = Modifier
                            .fillMaxHeight(fraction = 0.75f)
                            .fillMaxSize()
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Shown while the fetch in the effect is in flight, in place of the list.
                        CircularProgressIndicator(
                            color = BoldDeskTheme.colors.accentColor
                        )
                    }
                }else if (rearrangedOptions.isEmpty()) {
                    // Show "No records found" if filtered list is empty
                    Box(
                        modifier = Modifier
                            .fillMaxHeight(fraction =1.00f)
                            .fillMaxSize()
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Shown when nothing is loaded or pinned, including after a failed fetch.
                        Text(
                            text = stringResource(R.string.noRecordsFound),
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontWeight = FontWeight.W500
                            ),
                            textAlign = TextAlign.Center
                        )
                    }
                } else {
                    // Main list of filter rows
                    LazyColumn {
                        // Each row receives the displayed list, the committed selection, the
                        // editable copy and the Save state. The builder is invoked with the item
                        // scope and index.
                        val count = rearrangedOptions.size

                        // Each row gets the committed list and the editable state, along with the
                        // save-button state.
                        items(
                            count = count,
                            itemContent = { index ->
                                FilterOptionItemContent(rearrangedOptions, selectedOptions, tempSelectedOptions, enableSaveButton)
                                    .invoke(this, index)
                            }
                        )
                    }
                }
            }

            // Footer with Save and Discard buttons
            if (!isLoading && rearrangedOptions.isNotEmpty()) {
                // The footer appears only when rows exist and loading is done. Otherwise the sheet
                // is closed by dragging, the handle or the scrim.
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom =18.dp),
                    thickness = 0.85.dp,
                    color = BoldDeskTheme.colors.dividerColor
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            bottom = 16.dp,
                            start = 14.dp
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Save button (enabled/disabled based on selection change)
                    GetFilledButton(
                        title = stringResource(R.string.save),
                        onClick = {
                            if (enableSaveButton.value) {
                                // Only save and close if enabled
                                coroutineScope.launch {
                                    // A click while Save is disabled does nothing. When enabled,
                                    // updateCallback gets the copy before onDismiss runs.
                                    sheetState.hide()
                                    updateCallback(tempSelectedOptions.value)
                                    onDismiss()
                                    searchText = ""
                                }
                            }
                        },
                        modifier = Modifier,
                        backgroundColor = if (enableSaveButton.value) null else BoldDeskTheme.colors.outlineButtonColor
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // Discard button
                    GetOutlinedButton(
                        title = stringResource(R.string.discard),
                        onClick = {
                            coroutineScope.launch {
                                // The copy is reset to the committed list so discarded edits are
                                // not carried forward while this composition stays alive.
                                sheetState.hide()
                                tempSelectedOptions.value = selectedOptions
                                onDismiss()
                                searchText = ""
                            }
                        },
                        modifier = Modifier
                    )
                }
            }
        }
    }
}

// Checks whether both lists hold the same elements, matched by id or name, regardless of order
internal fun areSame(
    original: List<DropdownItemModel>,
    current: List<DropdownItemModel>
): Boolean {
    // Compares the lists as sets in both directions, ignoring order and duplicates. Two entries
    // match if either id or name is equal, so Open(1) and Open(5) count as the same. Two empty
    // lists are the same. [A] and [] differ, because A finds no match in the empty list.
    return current.all { ref -> original.any { it.id == ref.id || it.name == ref.name } } &&
            original.all { ref -> current.any { it.id == ref.id || it.name == ref.name } }
}
