/*
 * Renders a single-select form field that opens a modal bottom sheet of options fetched through a
 * suspend callback. BottomSheetMenuWidget keeps sheet visibility, search text, fetched options and
 * a loading flag in remembered state. A LaunchedEffect keyed on visibility and search text
 * refetches, and the resulting list feeds a LazyColumn of SingleSelectOptionRow items. Picking a
 * row or pressing Reset reports the choice through updateCallback with the field's index, then
 * hides the sheet and clears the search. Each recomposition reads the shown value from
 * selectedOption again, so the caller must pass the updated value back.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Draws the closed field, with a floating label, note and error text, plus the sheet while it is
 * open. The index is handed unchanged to both fetchMenuOptions and updateCallback, so one callback
 * pair can serve several fields.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetMenuWidget(
    fetchMenuOptions: suspend (Int, String) -> List<DropdownItemModel>,
    selectedOption: DropdownItemModel?,
    label: String = "",
    isMandatory: Boolean = false,
    index: Int,
    updateCallback: (DropdownItemModel?, Int) -> Unit,
    noteMessage: String = "",
    errorMessage: String = "",
    isValid: Boolean = true,
    focusManager: FocusManager,
    errorInField: String = "",
    isReadOnly: Boolean = false,
    isResetButtonVisible: Boolean = true,
    isInvalidDependencyField: Boolean = false,
    inValidDependencyFieldName: String = ""
) {
    // Skipping the partially expanded state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Click handlers are not suspend functions, so this scope runs sheetState.hide() before
    // visibility is switched off.
    val scope = rememberCoroutineScope()
    val showBottomSheet = remember { mutableStateOf(false) }
    // This is a plain local, not remembered state. Assigning it inside a click handler triggers no
    // recomposition, and the next recomposition resets it to selectedOption.
    var currentSelectedOption = selectedOption
    val searchText = remember { mutableStateOf("") }
    val menuOptions = remember { mutableStateOf(listOf<DropdownItemModel>()) }
    val isLoading = remember { mutableStateOf(false) }
    // The message is chosen by precedence: a dependency error wins over errorInField, which wins
    // over the required-field default, which wins over errorMessage. For example, isValid false
    // with errorMessage "" gives the required text, but an errorInField of "Bad" replaces it.
    var showErrorMessage = errorMessage
    if (!isValid) {
        showErrorMessage = errorMessage.ifEmpty { stringResource(R.string.thisFieldIsRequired) }
    }
    if(errorInField.isNotEmpty()){
        showErrorMessage = errorInField
    }
    if(isInvalidDependencyField){   
        showErrorMessage = stringResource(R.string.inValidDependencyFieldError) + " " + inValidDependencyFieldName
    }
    // The effect restarts whenever the sheet opens or closes or the search text changes. A restart
    // cancels a fetch still in flight.
    LaunchedEffect(showBottomSheet.value, searchText.value) {
        // A fetch runs in three cases: on opening with no options loaded yet, on any non-empty
        // search, and when the search is empty but options exist. The last case restores the
        // unfiltered list after a search is cleared. Closing the sheet also clears the search, so
        // with a non-empty list a fetch runs then too.
        if ((showBottomSheet.value && menuOptions.value.isEmpty())
            || searchText.value.isNotEmpty()
            || (searchText.value.isEmpty() && menuOptions.value.isNotEmpty())
        ) {
            // While this flag is set, the sheet shows a spinner in place of both the list and the
            // empty message.
            isLoading.value = true
            // Any other exception leaves an empty list, which the sheet shows as "no records
            // found". A cancelled fetch leaves the list and spinner to the next run. The finally
            // block clears the spinner on success and failure.
            menuOptions.value = try {
                // The current search text is passed as the query, and an empty string asks for the
                // unfiltered list.
                fetchMenuOptions(index, searchText.value)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            } finally {
                // isActive belongs to the effect's coroutine, so a cancelled run leaves the flag
                // for the run that replaced it.
                if (isActive) isLoading.value = false
            }
        }
    }

    // The field border and the floating label both turn to the error color whenever any message
    // was chosen above or the field is marked invalid.
    val borderColor = if(
        showErrorMessage.isNotEmpty() || !isValid
    ) BoldDeskTheme.colors.errorColor
    else BoldDeskTheme.colors.borderSecondaryColor

    // The selected option is moved to the top of the list unless a search is active
    val rearrangedOptions =
        if (currentSelectedOption != null && searchText.value.isEmpty()) {
            // Options are matched by id, so the selected item only moves to the top if the fetched
            // list still contains it. For example, a list of A, B, C with B selected becomes B, A,
            // C. If the selected id is absent, the list stays as fetched.
            val found = menuOptions.value.any { it.id == currentSelectedOption!!.id }
            if (found) listOf(currentSelectedOption!!) + menuOptions.value.filter { it.id != currentSelectedOption!!.id }
            else menuOptions.value
        } else {
            menuOptions.value
        }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The outer box is the tap target that opens the sheet. Its 8dp top padding when a value
        // is set leaves room for the floating label drawn below.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = if (currentSelectedOption != null) 8.dp else 0.dp
                )
                .clickable(enabled = !isReadOnly) {
                    // Focus is cleared first so a keyboard opened by another field closes before
                    // the sheet appears.
                    focusManager.clearFocus()
                    showBottomSheet.value = true
                }
                .background(color = BoldDeskTheme.colors.backgroundColor)
        ) {
            // The inner box carries the bordered, rounded body of the field. Its fill changes to
            // the disabled color when the field is read-only.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 4.dp,
                        end = 4.dp,
                        bottom = 4.dp
                    )
                    .border(
                        1.dp, borderColor, RoundedCornerShape(4.dp)
                    )
                    .background(
                        color = if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor else BoldDeskTheme.colors.primaryBackgroundColor,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(
                        horizontal = 16.dp,
                        vertical = if (currentSelectedOption != null) 16.dp else 16.dp
                    ),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A read-only field with no value shows "--". Otherwise the text is the
                    // selected name, or the label as a dimmed placeholder.
                    Text(
                        text = if (isReadOnly && currentSelectedOption == null) "--" else currentSelectedOption?.name ?: label,
                        color = if (currentSelectedOption != null)
                            BoldDeskTheme.colors.textPrimaryColor
                        else BoldDeskTheme.colors.textTertiaryColor.copy(alpha = .7f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // The required asterisk shows only in the placeholder state. Once a value is
                    // chosen, the floating label carries the asterisk instead.
                    if (isMandatory && currentSelectedOption == null && !isReadOnly) {
                        Text(
                            text = "*",
                            modifier = Modifier.padding(start = 4.dp),
                            color = BoldDeskTheme.colors.errorColor,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }

                }
            }

            // The floating label is shifted up 8dp onto the border. Its background matches the
            // field fill, so it masks the border line behind it.
            if (currentSelectedOption != null || isReadOnly) {
                Text(
                    text = buildAnnotatedString {
                        append(label)
                        if (isMandatory) {
                            withStyle(style = SpanStyle(color = BoldDeskTheme.colors.errorColor)) {
                                append(" *")
                            }
                        }
                    },
                    fontWeight = FontWeight.W400,
                    fontSize = FontSize.small,
                    color = if (
                        showErrorMessage.isNotEmpty() || !isValid
                    ) borderColor else BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f),
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .background(if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor else BoldDeskTheme.colors.primaryBackgroundColor)
                        .padding(horizontal = 4.dp)
                        .offset(y = -(8).dp),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        // An optional hint sits under the field, independent of the error text.
        if (noteMessage.isNotEmpty()) {
            Text(
                text = noteMessage,
                modifier = Modifier
                    .padding(start = 4.dp, top = 4.dp),
                color = BoldDeskTheme.colors.textTertiaryColor,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // The same condition used for the border color decides whether the chosen message is shown
        // here.
        if (showErrorMessage.isNotEmpty() || !isValid) {
            Text(
                text = showErrorMessage,
                modifier = Modifier
                    .padding(start = 16.dp, top = 4.dp),
                color = BoldDeskTheme.colors.errorColor,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }

    if (showBottomSheet.value) {
        // Swiping away or tapping outside runs this handler, which clears the search so the next
        // opening starts unfiltered.
        ModalBottomSheet(
            onDismissRequest = {
                showBottomSheet.value = false
                searchText.value = ""
            },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            shape = RoundedCornerShape(
                topStart = 14.dp,
                topEnd = 14.dp,
                bottomStart = 14.dp,
                bottomEnd = 14.dp
            ),
            containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
            dragHandle = {
                CommonWidgets.BottomSheetDragHandle(onDismiss = {
                    scope.launch {
                        // The hide animation finishes before the sheet leaves composition.
                        // Clearing the search then restarts the fetch effect.
                        sheetState.hide()
                        showBottomSheet.value = false
                        searchText.value = ""
                    }
                })
            },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The title reuses the field label, truncated to one line so the Reset action
                    // keeps its place.
                    Text(
                        text = "Select $label",
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.W600,
                        fontSize = FontSize.xxlarge,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // Reset reports null through updateCallback, then closes the sheet the same
                    // way a selection does.
                    if (isResetButtonVisible) {
                        Text(
                            text = stringResource(id = R.string.reset),
                            modifier = Modifier
                                .padding(start = 16.dp, top = 6.dp, end = 4.dp)
                                .clickable {
                                    // This assignment affects only the current composition. The
                                    // cleared state the field shows comes from the caller passing
                                    // null back as selectedOption.
                                    currentSelectedOption = null
                                    updateCallback(null, index)
                                    scope.launch {
                                        sheetState.hide()
                                        showBottomSheet.value = false
                                        searchText.value = ""
                                    }
                                },
                            color = BoldDeskTheme.colors.accentColor,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.W600
                            )
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
                // The search field appears when more than 9 options are listed, and stays while a
                // query is typed. For example, 12 options show the field, and a query that narrows
                // them to 3 keeps it visible because searchText is non-empty.
                val showSearch = rearrangedOptions.size > 9 || searchText.value.isNotEmpty()
                if (showSearch) {
                    CommonWidgets.CustomSearchField(
                        hintText = stringResource(R.string.search)
                    ) { query ->
                        searchText.value = query
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))

                // Loading takes priority, so an empty list reads as "no records" only after a
                // fetch has finished.
                if (isLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                } else if (rearrangedOptions.isEmpty()) {
                    Text(
                        text = stringResource(id = R.string.noRecordsFound),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Rows are marked selected by id, so a fetched copy of the chosen item is
                        // highlighted even though it is a different object.
                        items(rearrangedOptions) { option ->
                            SingleSelectOptionRow(
                                option = option,
                                isSelected = option.id == currentSelectedOption?.id,
                                onSelectionChange = { selected ->
                                    currentSelectedOption = selected
                                    updateCallback(selected, index)
                                    scope.launch {
                                        sheetState.hide()
                                        showBottomSheet.value = false
                                        searchText.value = ""
                                    }
                                }
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Draws one tappable option with its name, an optional subtitle and a tick when selected. The
 * option may be null, in which case the row shows blank text.
 */
@Composable
fun SingleSelectOptionRow(
    option: DropdownItemModel?,
    isSelected: Boolean,
    onSelectionChange: (DropdownItemModel) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // A row built from a null option ignores taps, so onSelectionChange only ever
                // receives a non-null item.
                option?.let { onSelectionChange(it) }
            }
            .background(
                color = if (isSelected) BoldDeskTheme.colors.accentColor.copy(alpha = 0.1f)
                else {
                    // Unselected rows take their background from the device class reported by
                    // ResponsiveDeviceInfo.isMobile().
                    if (ResponsiveDeviceInfo.isMobile()) {
                        BoldDeskTheme.colors.primaryBackgroundColor
                    } else{
                        BoldDeskTheme.colors.backgroundColor
                    }
                },
            )
            .padding(horizontal = 14.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = option?.name ?: "",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.large,
                    fontWeight = FontWeight.W500
                )
            )
            // A null or empty subtitle gets zero height, so the row keeps its size without a blank
            // line, though the 2dp top padding still applies.
            Text(
                text = option?.subtitle ?: "",
                modifier = Modifier
                    .padding(top = 2.dp)
                    .height(if (option?.subtitle.isNullOrEmpty()) 0.dp else Dp.Unspecified),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = FontSize.medium,
                    fontWeight = FontWeight.W400
                )
            )
        }
        // The green tick marks the selected row, together with the tinted background above.
        if (isSelected) {
            CommonWidgets.CustomIcon(
                data = CustomIcons.TICK_24,
                color = BoldDeskTheme.colors.greenColor
            )

        }
    }
}
