/*
 * Renders a multi-select dropdown field that opens a modal bottom sheet of options loaded through
 * the suspend fetchMenuOptions callback. Options are fetched lazily the first time the sheet opens
 * and again as the search text changes, and isLoading tracks each fetch. The sheet works on
 * tempSelectedOptions, a working copy of the committed selectedOptions, and shares it with
 * multiSelectBottomSheetContent, the drag handle and the dismiss handler together with
 * updateCallback. The closed field shows the committed names joined by commas and floats the label
 * onto its border once something is selected. It also derives one error message from several
 * inputs, which tints the border, the label and the error text.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive

@Composable
fun MultiSelectBottomSheetMenuWidget(
    fetchMenuOptions: suspend (index: Int, searchTerm: String) -> List<DropdownItemModel>,
    selectedOptions: List<DropdownItemModel>,
    label: String = "",
    isSubtitleNeeded: Boolean = false,
    isMandatory: Boolean = false,
    index: Int,
    updateCallback: (List<DropdownItemModel>, Int) -> Unit,
    noteMessage: String = "",
    errorMessage: String = "",
    isValid: Boolean = true,
    focusManager: FocusManager,
    errorInField: String = "",
    isReadOnly: Boolean = false,
    isInvalidDependencyField: Boolean = false,
    inValidDependencyFieldName: String = "",
) {
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-height stop in
    // between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val showBottomSheet = remember { mutableStateOf(false) }
    // remember keeps only the first value, so this copy would go stale without the LaunchedEffect
    // on selectedOptions below.
    val tempSelectedOptions = remember { mutableStateOf(selectedOptions.toList()) }
    val searchText = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // This list starts empty, so the fetch effect below treats the first opening of the sheet as
    // the moment to load options.
    val menuOptions = remember { mutableStateOf<List<DropdownItemModel>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    // Later checks win. For example, with isValid false, an empty errorMessage and a non-empty
    // errorInField, the required-field text is picked first and then replaced by errorInField. A
    // dependency error replaces both.
    var computedErrorMessage = errorMessage
    if (!isValid) {
        if (computedErrorMessage.isEmpty()) {
            computedErrorMessage = stringResource(R.string.thisFieldIsRequired)
        }
    }
    if (errorInField.isNotEmpty()) {
        computedErrorMessage = errorInField
    }
    if (isInvalidDependencyField) {
        computedErrorMessage = stringResource(R.string.inValidDependencyFieldError) + " " + inValidDependencyFieldName
    }

    // Resets the working copy whenever the parent passes a new selection, so the sheet reopens on
    // the committed choices.
    LaunchedEffect(selectedOptions) {
        tempSelectedOptions.value = selectedOptions.toList()
    }

    // A change to either key cancels the running fetch and starts a new one, so only the latest
    // search text fills menuOptions.
    LaunchedEffect(showBottomSheet.value, searchText.value) {
        // Fetches when the sheet opens with nothing cached, for any non-empty search, and when the
        // search is empty while options are cached, such as after the search text has been
        // cleared.
        if ((showBottomSheet.value && menuOptions.value.isEmpty()) || searchText.value.isNotEmpty() || (searchText.value.isEmpty() && menuOptions.value.isNotEmpty())) {
            isLoading.value = true
            menuOptions.value =
                try {
                    fetchMenuOptions(index, searchText.value)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Any other failure shows an empty option list rather than propagating out of
                    // the effect.
                    emptyList()
                } finally {
                    // A cancelled run skips this step, so it does not clear the flag that the
                    // replacing run has just set to true.
                    if (isActive) isLoading.value = false
                }
        }
    }

    val borderColor = when {
        computedErrorMessage.isNotEmpty() || !isValid -> BoldDeskTheme.colors.errorColor
        else -> BoldDeskTheme.colors.borderSecondaryColor
    }
    // Drives the extra top padding, the text colour, the floating label and whether the asterisk
    // appears inline.
    val isHaveOption = selectedOptions.isNotEmpty()

    // Selected options that exist in the menu come first, followed by the remaining menu options.
    val rearrangedOptions: List<DropdownItemModel> = remember(menuOptions.value, selectedOptions) {
        // Example: selectedOptions [B(2), X(9)] and a menu of [A(1), B(2), C(3)] give [B, A, C]. X
        // is dropped because the menu lacks it, and matched items keep the selection's order and
        // its instances.
        if (selectedOptions.isNotEmpty()) {
            val matchedSelectedOptions = selectedOptions.filter { selectedOption ->
                menuOptions.value.any { it.id == selectedOption.id }
            }
            val unmatchedMenuOptions = menuOptions.value.filter { menuOption ->
                matchedSelectedOptions.none { it.id == menuOption.id }
            }
            matchedSelectedOptions + unmatchedMenuOptions
        } else {
            menuOptions.value
        }
    }

    Column {
        // The 8dp top padding used when something is selected leaves room for the label that is
        // raised by -8dp below.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = if (isHaveOption) 8.dp else 0.dp)
                .clickable(enabled = !isReadOnly) {
                    focusManager.clearFocus()
                    showBottomSheet.value = true
                },
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, end = 4.dp, bottom = 4.dp)
                    .border(
                        width = 1.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(4.dp),
                    )
                    .background(
                        if (isReadOnly) {
                            BoldDeskTheme.colors.fieldDisabledColor
                        } else {
                            BoldDeskTheme.colors.primaryBackgroundColor
                        },
                        RoundedCornerShape(4.dp),
                    )
                    .padding(vertical = 16.dp, horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // A read-only field with nothing chosen shows "--" and an editable empty field
                    // shows the label as a placeholder. Otherwise the names are comma-joined on
                    // one ellipsized line.
                    Text(
                        text = if (isReadOnly && selectedOptions.isEmpty()) "--" else if (selectedOptions.isEmpty()) label else selectedOptions.joinToString(
                            ", ",
                        ) { it.name },
                        color = if (isHaveOption) {
                            BoldDeskTheme.colors.textPrimaryColor
                        } else {
                            BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge,
                    )

                    // The asterisk sits inline only while the label serves as the placeholder;
                    // once something is selected, the floating label carries it instead.
                    if (isMandatory && !isHaveOption) {
                        Text(
                            text = "*",
                            modifier = Modifier.padding(start = 4.dp),
                            color = BoldDeskTheme.colors.errorColor,
                        )
                    }
                }
            }

            // The floating label's background matches the field's own, so it hides the part of the
            // border line it overlaps.
            if (isHaveOption || isReadOnly) {
                Text(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .background(
                            if (isReadOnly) {
                                BoldDeskTheme.colors.fieldDisabledColor
                            } else {
                                BoldDeskTheme.colors.primaryBackgroundColor
                            },
                        )
                        .padding(horizontal = 4.dp)
                        .offset(y = (-8).dp),
                    text = buildAnnotatedString {
                        append("$label")
                        if (isMandatory) {
                            withStyle(style = SpanStyle(color = BoldDeskTheme.colors.errorColor)) {
                                append("*")
                            }
                        }
                    },
                    color = when {
                        // Takes the border's error colour whenever an error is shown.
                        computedErrorMessage.isNotEmpty() || !isValid -> borderColor
                        else -> BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                    },
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = FontSize.small,
                        fontWeight = FontWeight.W400,
                    ),
                )
            }
        }

        if (noteMessage.isNotEmpty()) {
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = noteMessage,
                color = BoldDeskTheme.colors.textTertiaryColor,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // By this point a false isValid always has a non-empty message, because of the
        // required-field fallback above.
        if (computedErrorMessage.isNotEmpty() || !isValid) {
            Text(
                modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                text = computedErrorMessage,
                color = BoldDeskTheme.colors.errorColor,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }

    // The sheet is composed only while the flag is true. Dismissing it passes the committed
    // selectedOptions and the sheet's state holders to resetSheetOnDismiss.
    if (showBottomSheet.value) {
        ModalBottomSheet(
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            onDismissRequest = { resetSheetOnDismiss(selectedOptions, showBottomSheet, searchText, tempSelectedOptions) },
            containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
            shape = RoundedCornerShape(14.dp),
            dragHandle = {
                BottomSheetDragHandleSection(scope, sheetState, showBottomSheet, searchText, selectedOptions, tempSelectedOptions)
            },
        ) {
            // Receives the rearranged list, the working copy, the search and loading state, and
            // updateCallback together with this field's index.
            multiSelectBottomSheetContent(
                rearrangedOptions,
                isSubtitleNeeded,
                label,
                updateCallback,
                index,
                tempSelectedOptions,
                searchText,
                isLoading,
                scope,
                sheetState,
                selectedOptions,
                showBottomSheet,
            )
        }
    }
}
