/*
 * Renders a multi-select field with search, where picked items show as removable chips beside a
 * text box and matching options load into a dropdown below it. A copy of the caller's selection is
 * kept in local state. That copy changes when a chip is removed or a menu row is toggled, and each
 * change is sent back through updateCallback with the field index. Options come from the suspend
 * fetchMenuOptions, which is called with the index and the current search text whenever the menu
 * state or the query changes. A custom measure policy places the label row, the input row, the
 * underline and an optional error line.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectOptionRow
import kotlin.coroutines.cancellation.CancellationException
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun AutoCompleteMultiSelectDropdown(
    selectedOptions: List<DropdownItemModel>,
    label: String = "",
    fetchMenuOptions: suspend (Int, String) -> List<DropdownItemModel>,
    errorMessage: String = "",
    isMandatory: Boolean = false,
    index: Int,
    noteMessage: String = "",
    updateCallback: (List<DropdownItemModel>, Int) -> Unit,
    isValid: Boolean = true,
    focusManager: FocusManager,
    placeHolder: String = "",
    errorInField: String = "",
    isReadOnly: Boolean = false,
    isInvalidDependencyField: Boolean = false,
    inValidDependencyFieldName: String = "",
    isHideRemoveIcon:Boolean = false
) {
    // Opening the menu, either from a click on the row or through the dropdown box, only sets this
    // flag; the reload effect below reacts to it.
    var isExpanded by remember { mutableStateOf(false) }
    var searchText by remember { mutableStateOf("") }
    // A local copy lets chips and checkboxes update at once, before the caller passes back a new
    // selectedOptions.
    var tempSelectedOptions by remember { mutableStateOf(selectedOptions.toList()) }
    val scrollState = rememberScrollState()
    var menuOptions by remember { mutableStateOf<List<DropdownItemModel>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    // Error precedence: the dependency error beats errorInField, which beats the required-field
    // default, which fills in only when errorMessage is empty and isValid is false.
    var localErrorMessage = errorMessage
    if (!isValid) {
        if(localErrorMessage.isEmpty()){
            localErrorMessage = stringResource(id = R.string.thisFieldIsRequired)
        }
    }
    if (errorInField.isNotEmpty()) {
        localErrorMessage = errorInField
    }
    if (isInvalidDependencyField) {
        localErrorMessage = stringResource(id = R.string.inValidDependencyFieldError) + " ${inValidDependencyFieldName}"
    }
    // Keyed on selectedOptions, so a new list from the caller replaces any local edits.
    LaunchedEffect(selectedOptions) {
        tempSelectedOptions = selectedOptions.toList()
    }
    // Reload the options when the menu opens empty, while searching, or after the search is cleared
    LaunchedEffect(isExpanded, searchText) {
        // Changing either key cancels the running fetch and starts a new one. With an empty search
        // and a loaded list, the third clause also holds when the menu closes, so a reload runs
        // then too.
        if ((isExpanded && menuOptions.isEmpty()) || (searchText.isNotEmpty()
            ) || (searchText.isEmpty() && menuOptions.isNotEmpty())
        ) {
            isLoading = true
            try {
                // The index is passed through so one fetcher can serve several fields.
                menuOptions = fetchMenuOptions(index, searchText)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a superseded fetch stops quietly and does not
                // overwrite menuOptions with an empty list.
                throw e
            } catch (e: Exception) {
                // On any other failure the menu shows the no-records text rather than stale
                // options.
                menuOptions = emptyList()
            } finally {
                isLoading = false
            }
        }
    }
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    // On a 411dp-wide phone this gives 0.85 of the width, while a 900dp tablet gets 0.55.
    val dropdownWidthFraction = when {
        screenWidth > 800.dp -> 0.55f
        else -> 0.85f
    }
    val density = LocalDensity.current
    // The dp value is converted to whole pixels for the measure policy; at density 2.75, 10dp is
    // 27.5px and becomes 27, and the 6dp error spacing becomes 16.
    val spacingPx = with(density) { 10.dp.toPx().toInt() }
    val errorMessageSpacingPx = with(density) { 6.dp.toPx().toInt() }
    // Read-only fields can never expand, because both the shown state and any change request are
    // forced to false.
    ExposedDropdownMenuBox(
        expanded = !isReadOnly && isExpanded,
        onExpandedChange = { isExpanded = if (isReadOnly) false else it }
    ) {
        // The children are emitted in a fixed order (label row, input row, underline, then the
        // error text only when shown), and the measure policy receives the same error string to
        // decide whether that last child exists.
        Layout(content = {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = label,
                    color = BoldDeskTheme.colors.textPrimaryColor,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.W500
                    )
                )
                if (isMandatory) {
                    Text(
                        text = " *",
                        color = Color.Red,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.W500
                        )
                    )
                }
                if (noteMessage.isNotEmpty()) {
                    CommonWidgets.GetTooltipWidget(noteMessage)
                }
            }
            Row(
                modifier = Modifier
                    .clickable(enabled = !isReadOnly) {
                        // This lets a tap anywhere on the row, including on the chips, open the
                        // menu, not only a tap on the text field.
                        isExpanded = true
                    }
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The chip row scrolls horizontally so long names do not push the search box out
                // of view.
                if (tempSelectedOptions.isNotEmpty()) {
                    Row(
                        modifier = Modifier
                            .horizontalScroll(scrollState)
                            .padding(start = 8.dp),
                        verticalAlignment = Alignment.CenterVertically

                    ) {

                        // Show at most four chips and summarize the rest in a "+N more" chip
                        val maxVisibleItems = 4
                        val visibleItems =  tempSelectedOptions.take(maxVisibleItems)
                        // With 6 selected this is 2, giving four chips plus "+2 more"; with 3
                        // selected it is -1 and no summary chip is added.
                        val remainingItemsCount =  tempSelectedOptions.size - maxVisibleItems

                        // Removing a chip drops the first equal element from the local list and
                        // sends the whole new list to the caller.
                        visibleItems.forEach { option ->
                            CommonWidgets.SelectedOptionChip(option.name, onRemove = {
                                tempSelectedOptions =
                                    tempSelectedOptions - option
                                updateCallback(tempSelectedOptions, index)
                            }, removeIcon = isHideRemoveIcon.not())
                        }
                        if(remainingItemsCount > 0){
                            CommonWidgets.SelectedOptionChip("+$remainingItemsCount more", removeIcon = false)
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
                // weight(1f) gives the search box whatever width remains after the chips and the
                // arrow, and menuAnchor ties the dropdown position to this field.
                BasicTextField(
                    value = searchText,
                    onValueChange = {
                        searchText = it
                    },
                    modifier = Modifier
                        .weight(1f)
                        .menuAnchor(
                            type = ExposedDropdownMenuAnchorType.PrimaryEditable,
                            enabled = true
                        ),
                    enabled = !isReadOnly,
                    readOnly = false,
                    textStyle = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        fontWeight = FontWeight.W400
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(BoldDeskTheme.colors.accentColor),
                    decorationBox = { innerTextField ->
                        Box {
                            // The placeholder shows only when there is neither typed text nor any
                            // selection, so chips never overlap it.
                            if (searchText.isEmpty() && tempSelectedOptions.isEmpty()) {
                                Text(
                                    text = if (placeHolder.isEmpty()) stringResource(id = R.string.selectOneOrMoreValues) else placeHolder,
                                    color = Color.Gray.copy(alpha = 0.5f),
                                    style = MaterialTheme.typography.bodyLarge
                                )
                            }
                            innerTextField()
                        }
                    }
                )
                // The arrow is hidden for read-only fields, which also cannot be clicked open.
                if (!isReadOnly) {
                    CommonWidgets.CustomIcon(
                        data = CustomIcons.ARROW_DOWN,
                        modifier = Modifier.padding(end = 20.dp),
                        25,
                        color = BoldDeskTheme.colors.textPrimaryColor
                    )
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(color = if (localErrorMessage.isNotEmpty()) BoldDeskTheme.colors.errorColor else BoldDeskTheme.colors.borderSecondaryColor)
            )
            if (localErrorMessage.isNotEmpty() || !isValid) {
                // The text is placed below the underline by the measure policy, using the error
                // spacing passed in.
                Text(
                    text = localErrorMessage,
                    modifier = Modifier.padding(start = 1.dp, end = 8.dp, top = 4.dp),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.errorColor
                    )
                )
            }
        }, modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
            measurePolicy = AutoCompleteMultiSelectMeasurePolicy(
                localErrorMessage,
                spacingPx,
                errorMessageSpacingPx
            )
        )
        // Because the popup is not focusable, the text field keeps focus and the keyboard while
        // the menu is open, so typing can keep filtering.
        DropdownMenu(
            expanded = isExpanded,
            onDismissRequest = { isExpanded = false },
            modifier = Modifier
                .fillMaxWidth(dropdownWidthFraction)
                .heightIn(min = 0.dp, max = 250.dp),
            properties = PopupProperties(
                focusable = false
            ),
            containerColor = BoldDeskTheme.colors.backgroundColor
        ) {
            // The spinner replaces the whole list during each fetch, so rows from an older query
            // are not shown while a newer one loads.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(vertical = 16.dp)
                        .align(Alignment.CenterHorizontally)
                )
            } else if (menuOptions.isEmpty()) {
                // This is also what shows after a fetch throws, since that path empties
                // menuOptions.
                Text(
                    text = stringResource(id = R.string.noRecordsFound),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center
                )
            } else {
                menuOptions.forEach { option ->
                    MultiSelectOptionRow(
                        option = option,
                        tempSelectedOptions = tempSelectedOptions,
                        onOptionCheckedChange = { isChecked ->
                            tempSelectedOptions = if (isChecked) {
                                // The checkbox state decides the change here, not membership, so
                                // adding relies on the row showing the option as unchecked.
                                tempSelectedOptions + option
                            } else {
                                tempSelectedOptions - option
                            }
                            updateCallback(tempSelectedOptions, index)
                            searchText = ""
                        },
                        onOptionClick = {
                            tempSelectedOptions =
                                if (tempSelectedOptions.contains(option)) {
                                    // A click on the row toggles by membership instead. In both
                                    // handlers, clearing the search text afterwards re-keys the
                                    // effect, which reloads the full list with an empty query.
                                    tempSelectedOptions - option
                                } else {
                                    tempSelectedOptions + option
                                }
                            updateCallback(tempSelectedOptions, index)
                            searchText = ""
                        }
                    )
                }
            }
        }
    }
}
