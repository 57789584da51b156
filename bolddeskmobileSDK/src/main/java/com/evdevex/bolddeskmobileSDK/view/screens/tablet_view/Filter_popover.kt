/*
 * Shows a multi-select filter popover in the top-right corner of the window, loading its options
 * through the suspend `fetchMenuOptions` callback and letting the user tick items before saving.
 * The ticks live in `tempSelectedOptions`, a working copy seeded from `selectedOptions`. Save
 * hands that copy to `updateCallback` and then calls `onDismiss`, while Discard only dismisses.
 * Fetched options are filtered locally by `searchText` and reordered so the passed-in selections
 * come first. `saveButtonEnabled` is recomputed after every checkbox or Reset change by comparing
 * the working copy with `selectedOptions`.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

import kotlinx.coroutines.launch

@Composable
fun TicketFilterPopup(
    onDismiss: () -> Unit,
    showPopOver: Boolean,
    selectedOptions: List<DropdownItemModel>,
    fetchMenuOptions: suspend (String) -> List<DropdownItemModel>,
    updateCallback: (List<DropdownItemModel>) -> Unit
) {
    // State variables
    val scope = rememberCoroutineScope()
    var searchText by remember { mutableStateOf("") }
    var menuOptions by remember { mutableStateOf<List<DropdownItemModel>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    // The remember has no key, so the initial `selectedOptions` is captured once and later changes
    // to the parameter do not reset the working copy while this composable stays in composition.
    var tempSelectedOptions by remember { mutableStateOf(selectedOptions) }
    // The effect reruns only when `showPopOver` changes; typing does not trigger it because
    // `searchText` is not a key. The condition skips the fetch only when `showPopOver` is false,
    // `menuOptions` is empty and the search text is empty. For example, a first open with
    // `showPopOver` true and no options fetches with an empty query.
    LaunchedEffect(showPopOver) {
        if ((showPopOver && menuOptions.isEmpty()) || searchText.isNotEmpty() || (searchText.isEmpty() && menuOptions.isNotEmpty())) {
            isLoading = true
            // Any thrown Exception becomes an empty list, which leads to the no-records message.
            // The finally block clears the spinner whether the fetch succeeded or threw.
            menuOptions = try {
                fetchMenuOptions(searchText)
            } catch (e: Exception) {
                emptyList()
            } finally {
                isLoading = false
            }
        }
    }
    // Matching is a case-insensitive substring test on `name`. An empty search keeps every option,
    // since every string contains the empty string.
    val filteredMenuOptions = remember(menuOptions, searchText) {
        menuOptions.filter { it.name.contains(searchText, ignoreCase = true) }
    }
    // Keyed on the `selectedOptions` parameter, not on the working copy, so rows ticked inside the
    // popover do not jump to the top. Passed-in selections always lead, even when they do not
    // match the search or were not fetched. For example, selected [B] with filtered [A, B, C]
    // gives [B, A, C], because B's duplicate is removed by id.
    val rearrangedOptions = remember(filteredMenuOptions, selectedOptions) {
        if (selectedOptions.isNotEmpty()) {
            selectedOptions.map { it.copy() } +
                    filteredMenuOptions.filter { item ->
                        selectedOptions.none { it.id == item.id }
                    }.map { it.copy() }
        } else {
            filteredMenuOptions.map { it.copy() }
        }
    }
    // Compares the working copy with `selected` as sets in both directions, treating two items as
    // equal if either `id` or `name` matches, and ignoring order and count. For example, {1, "A"}
    // and {2, "A"} count as the same. Two empty lists are the same; one empty and one non-empty
    // are not.
    fun areSame(selected: List<DropdownItemModel>): Boolean {
        return tempSelectedOptions.all { tItem ->
            selected.any { sItem -> sItem.id == tItem.id || sItem.name == tItem.name }
        } && selected.all { sItem ->
            tempSelectedOptions.any { tItem -> tItem.id == sItem.id || tItem.name == sItem.name }
        }
    }
    // Computed once. Because the working copy starts equal to `selectedOptions`, `areSame` returns
    // true, so Save starts disabled.
    var saveButtonEnabled by remember { mutableStateOf(!areSame(selectedOptions)) }
    // `IntOffset` is in pixels, not dp. Focusable lets the search field take keyboard input, and a
    // back press or a tap outside routes to `onDismiss`.
    Popup(
        alignment = Alignment.TopEnd,
        offset = IntOffset(-16, 144),
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = true,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            excludeFromSystemGesture = false
        )
    ) {
        // `imePadding` keeps the card's content above the soft keyboard while searching.
        Card(
            modifier = Modifier
                .width(340.dp)
                .wrapContentHeight()
                .imePadding(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = BoldDeskTheme.colors.primaryBackgroundColor),
            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
        ) {
            Column(Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 16.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(id = R.string.filterBy),
                        style = MaterialTheme.typography.bodyLarge
                            .copy(
                                color = BoldDeskTheme.colors.textSemiBoldColor,
                                fontSize = FontSize.large,
                                fontWeight = FontWeight.SemiBold
                            ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Reset appears only while something is ticked. It clears the ticks and
                    // `searchText`, then re-evaluates Save, which becomes enabled if
                    // `selectedOptions` was non-empty.
                    if (tempSelectedOptions.isNotEmpty()) {
                        Text(
                            stringResource(id = R.string.reset),
                            modifier = Modifier
                                .padding(start = 16.dp, end = 16.dp)
                                .clickable {
                                    tempSelectedOptions = emptyList()
                                    searchText = ""
                                    saveButtonEnabled = !areSame(selectedOptions)
                                },
                            color = BoldDeskTheme.colors.accentColor,
                            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = BoldDeskTheme.colors.buttonSecondaryColor
                )
                Spacer(Modifier.height(16.dp))
                // The inner condition reduces to "search empty and nothing fetched", so the field
                // is hidden only when there are at most 9 rows, no search text and no fetched
                // options. For example, 3 passed-in selections with an empty fetch hide it, and
                // any typed text shows it.
                val shouldShowSearchField = !(rearrangedOptions.size <= 9 &&
                        searchText.isEmpty() &&
                        (searchText.isNotEmpty() || menuOptions.isEmpty()))
                if (shouldShowSearchField) {
                    Box(modifier = Modifier.padding(start = 14.dp, end = 16.dp)) {
                        CommonWidgets.CustomSearchField(
                            stringResource(id = R.string.search),
                            { newSearchText ->
                                searchText = newSearchText
                            }
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                }
                // `weight(1f, fill = false)` lets the list take the card's remaining height
                // without forcing it to fill that space.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .weight(1f, fill = false)
                ) {
                    // Loading is checked first, so the no-records text appears only after a fetch
                    // has finished.
                    if (isLoading) {
                        Box(
                            modifier = Modifier
                                .fillMaxHeight(.54f)
                                .fillMaxSize()
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(color = BoldDeskTheme.colors.accentColor)
                        }
                    } else if (rearrangedOptions.isEmpty()) {
                        Box(
                            modifier = Modifier
                                .fillMaxHeight(.54f)
                                .fillMaxSize()
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(id = R.string.noRecordsFound),
                                style = MaterialTheme.typography.bodyLarge
                                    .copy(fontWeight = FontWeight.Medium),
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        LazyColumn(
                            Modifier
                                .fillMaxHeight(.54f)
                                .fillMaxSize()
                        ) {
                            // The checked state comes from the working copy by `id`, so a row
                            // shows pending ticks, not the saved ones.
                            items(rearrangedOptions) { item ->
                                val isChecked = tempSelectedOptions.any { it.id == item.id }
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Checkbox(
                                        checked = isChecked,
                                        onCheckedChange = { checked ->
                                            tempSelectedOptions = if (checked) {
                                                // Appending happens only from the unchecked state,
                                                // where the id is absent, so ticking cannot add the
                                                // same id twice; unticking removes every entry with
                                                // that id.
                                                tempSelectedOptions + item
                                            } else {
                                                tempSelectedOptions.filter { it.id != item.id }
                                            }
                                            saveButtonEnabled = !areSame(selectedOptions)
                                        }
                                    )
                                    Text(text = item.name)
                                }
                            }
                        }
                    }
                }
                // The Save and Discard buttons are hidden while loading or when there are no rows
                // to choose from.
                if (!isLoading && rearrangedOptions.isNotEmpty()) {
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 18.dp),
                        thickness = 0.85.dp,
                        color = BoldDeskTheme.colors.buttonSecondaryColor
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 14.dp, bottom = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        GetFilledButton(
                            stringResource(id = R.string.save),
                            {
                                // The button stays clickable when disabled; the click is ignored
                                // and the outline colour signals the state, while null keeps the
                                // button's default colour. Inside the coroutine, `updateCallback`
                                // runs before `onDismiss`.
                                if (saveButtonEnabled) {
                                    scope.launch {
                                        updateCallback(tempSelectedOptions)
                                        onDismiss()
                                    }
                                }
                            },
                            Modifier,
                            backgroundColor = if (!saveButtonEnabled) BoldDeskTheme.colors.outlineButtonColor else null
                        )
                        Spacer(modifier = Modifier.width(16.dp))
                        GetOutlinedButton(
                            stringResource(id = R.string.discard),
                            {
                                // Dismisses without calling `updateCallback`, so the caller's
                                // selection is left unchanged.
                                onDismiss()
                            },
                            Modifier
                        )
                    }
                }
            }
        }
    }
}
