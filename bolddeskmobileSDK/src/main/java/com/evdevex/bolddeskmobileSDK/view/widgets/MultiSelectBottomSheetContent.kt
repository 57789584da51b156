/*
 * Lays out the body of a multi-select bottom sheet and sends its three actions to helpers that
 * share the same MutableState objects. Picks made in the list go into tempSelectedOptions, not
 * into the committed selectedOptions. Reset empties that pending list and reports it at once
 * through updateCallback with index. Save hands the pending state to applySelectionAndClose, while
 * Cancel hands the committed selectedOptions to revertSelectionAndClose instead. searchText and
 * isLoading decide what is shown, and showBottomSheet is only passed on to the close helpers.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of the multi-select bottom sheet: a header with the reset action, an optional
 * search field, the option list (or a loading / empty state) and the save and cancel buttons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.multiSelectBottomSheetContent(
    rearrangedOptions: List<DropdownItemModel>,
    isSubtitleNeeded: Boolean,
    label: String,
    updateCallback: (List<DropdownItemModel>, Int) -> Unit,
    index: Int,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
    searchText: MutableState<String>,
    isLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    sheetState: SheetState,
    selectedOptions: List<DropdownItemModel>,
    showBottomSheet: MutableState<Boolean>
) {
    // Fills the sheet's full height with SpaceBetween, and navigationBarsPadding keeps the button
    // row clear of the system navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(horizontal = 8.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives this column all the height left after the button row, so the buttons
        // stay pinned at the bottom however many options there are.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(start = 4.dp, end = 4.dp, bottom = 6.dp, top = 16.dp),
            verticalArrangement = Arrangement.Top
        ) {
            // This Row is used to display the label and reset button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The title takes the remaining width through weight(1f) and is cut to one line
                // with an ellipsis, so a long label never pushes Reset off the row.
                Text(
                    text = "Select $label",
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontSize = FontSize.xxlarge,
                        fontWeight = FontWeight.W600
                    )
                )
                // Reset clears the pending picks and reports the empty list to updateCallback
                // right away, without waiting for Save. The lambda is remembered with
                // updateCallback and index as keys, so a new callback or index replaces it.
                Text(
                    text = stringResource(R.string.reset),
                    modifier = Modifier
                        .padding(start = 16.dp, end = 5.dp, top = 6.dp)
                        .clickable(onClick = remember(updateCallback, index) {
                            {
                                clearTempAndNotifySelection(
                                    updateCallback,
                                    index,
                                    tempSelectedOptions,
                                    searchText
                                )
                            }
                        }),
                    color = BoldDeskTheme.colors.accentColor,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.W600
                    )
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Display CustomSearchField if options more than 9 or search text has data
            if (rearrangedOptions.size > 9 || searchText.value.isNotEmpty()) {
                // The field stays shown while it holds any text, even when only, say, 3 options
                // are listed, so the query can still be seen and cleared. With no text, it appears
                // only from 10 options up.
                CommonWidgets.CustomSearchField(
                    hintText = stringResource(R.string.search),
                    onTextChange = remember { { updateSearchText(searchText, it) } }
                )
            }


            Spacer(modifier = Modifier.height(16.dp))

            // Check if data is empty
            if (isLoading.value) {
                // Loading is checked first, so the spinner replaces both the empty message and the
                // list, even when rearrangedOptions is empty.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(vertical = 16.dp)
                        .align(Alignment.CenterHorizontally),
                )
            } else if (rearrangedOptions.isEmpty()) {
                // Shown only after loading has finished and there are no options to list.
                Text(
                    text = stringResource(R.string.noRecordsFound),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else {
                // Display options in LazyColumn
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    content = remember<LazyListScope.() -> Unit>(rearrangedOptions, isSubtitleNeeded) {
                        {
                            // The content lambda is keyed only on the options and the subtitle
                            // flag. tempSelectedOptions is passed as the MutableState holder
                            // itself rather than its current list.
                            addOptionItems(
                                rearrangedOptions,
                                isSubtitleNeeded,
                                tempSelectedOptions
                            )
                        }
                    })
            }
            Spacer(modifier = Modifier.height(16.dp))
        }

        // The action row sits outside the weighted column, so it always follows the list area at
        // the bottom of the sheet.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            GetFilledButton(
                modifier = Modifier,
                title = stringResource(R.string.save),
                onClick = remember(scope, sheetState, updateCallback, index) {
                    {
                        // The helper runs in a coroutine on scope. The remember keys scope,
                        // sheetState, updateCallback and index renew this handler whenever one of
                        // them changes.
                        scope.launch {
                            applySelectionAndClose(
                                sheetState,
                                updateCallback,
                                index,
                                showBottomSheet,
                                tempSelectedOptions,
                                searchText
                            )
                        }
                    }
                }
            )
            Spacer(modifier = Modifier.width(16.dp))
            GetOutlinedButton(
                modifier = Modifier,
                title = stringResource(R.string.cancel),
                onClick = remember(scope, sheetState, selectedOptions) {
                    {
                        scope.launch {
                            // Cancel passes the committed selectedOptions, not the pending list.
                            // selectedOptions is a remember key, so the handler never keeps an
                            // older committed list.
                            revertSelectionAndClose(
                                sheetState,
                                selectedOptions,
                                showBottomSheet,
                                tempSelectedOptions,
                                searchText
                            )
                        }
                    }
                }
            )
        }
    }
}
