@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.CircularProgressIndicator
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
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.SingleSelectOptionRow
import kotlin.coroutines.cancellation.CancellationException
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Shows single select autocomplete dropdown
 * @param selectedOption The selected value of the dropdown.
 * @param label The label of the dropdown.
 * @param fetchMenuOptions Loads the options for the dropdown from the index and the search text.
 * @param errorMessage The error message to display.
 * @param isMandatory Whether the dropdown is mandatory.
 * @param index The index of the dropdown.
 * @param updateCallback callback function to get the dropdown value
 * @param noteMessage note message for the dropdown
 * @param isValid Whether the dropdown is valid.
 * @param focusManager The focus manager for the dropdown.
 * @param placeHolder The placeholder of the dropdown.
 * @param errorInField field error
 * @param isReadOnly Make the field in readonly
 * @param isHideRemoveIcon whether to hide the X icon on the selected values
 * @param isInvalidDependencyField whether the dependency field is invalid
 * @param inValidDependencyFieldName name of the invalid dependency field shown in the error
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun AutoCompleteSingleSelectDropdown(
    selectedOption: DropdownItemModel?,
    label: String = "",
    fetchMenuOptions: suspend (index: Int, searchText: String) -> List<DropdownItemModel>,
    errorMessage: String = "",
    isMandatory: Boolean = false,
    index: Int,
    updateCallback: (DropdownItemModel?, Int) -> Unit,
    noteMessage: String = "",
    isValid: Boolean = true,
    focusManager: FocusManager,
    placeHolder: String = "",
    errorInField: String = "",
    isReadOnly: Boolean = false,
    isHideRemoveIcon: Boolean = false,
    isInvalidDependencyField: Boolean = false,
    inValidDependencyFieldName: String = ""
) {

    // Get screen width for responsive menu sizing
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    // Wide screens (over 800dp) get a narrower menu at 55% of the available width instead of 85%.
    val menuWidthFraction = if (screenWidth > 800.dp) 0.55f else 0.85f

    // State for managing dropdown expansion, search text, loading state, and menu options
    var expanded by remember { mutableStateOf(false) }
    var searchText by remember { mutableStateOf("") }
    // Not remembered, so it is reset to selectedOption on every recomposition; local assignments
    // below last only until the caller passes a new selectedOption.
    var selectedOptionState = selectedOption
    var menu by remember { mutableStateOf(listOf<DropdownItemModel>()) }
    var isLoading by remember { mutableStateOf(false) }
    // Precedence, lowest to highest: errorMessage, then the required text when invalid, then
    // errorInField, then the dependency error, each later check overwriting the earlier.
    var activeErrorMessage = errorMessage

    // Determine dark color based on current theme
    isTextDarkColor()

    // The required text is used only when no errorMessage was given. This makes activeErrorMessage
    // non-empty whenever isValid is false.
    if(!isValid){
        if(activeErrorMessage.isEmpty()){
            activeErrorMessage = stringResource(R.string.thisFieldIsRequired)
        }
    }

    if (errorInField.isNotEmpty()) {
        activeErrorMessage = errorInField
    }

    if (isInvalidDependencyField) {
        activeErrorMessage =
            stringResource(R.string.inValidDependencyFieldError) + " " + inValidDependencyFieldName
    }

    // Fetch options when in expanded state
    LaunchedEffect(expanded, searchText) {
        // Three cases fetch: the first open while nothing is loaded, every change to a non-empty
        // search, and a search cleared back to empty while items are loaded, which reloads the
        // unfiltered list. The last case does not check expanded, so opening or closing with an
        // empty search and a loaded menu also fetches again.
        if((expanded && menu.isEmpty()) || (searchText.isNotEmpty()) || ((searchText.isEmpty() && menu.isNotEmpty()))) {
            isLoading = true
            try {
                // A failed load leaves the menu empty, so the dropdown shows the "no records" text
                // instead of keeping stale items. A cancelled load keeps the current items.
                menu = fetchMenuOptions(index, searchText)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                menu = emptyList()
            } finally {
                isLoading = false // Hide loader
            }
        }
    }

    // The measure lambda works in whole pixels, so the spacings are converted once here. At
    // density 2 they are 20px and 12px.
    val labelSpacingPx = with(LocalDensity.current) { 10.dp.toPx().toInt() }
    val errorTextSpacingPx = with(LocalDensity.current) { 6.dp.toPx().toInt() }

    // Exposed dropdown menu box for the combo box
    ExposedDropdownMenuBox(
        expanded = if(isReadOnly) false else expanded,
        onExpandedChange = { expanded = if(!isReadOnly) it else false },

    ) {

        Layout(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            content = {
                // Row for the label and mandatory indicator
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Display the label text
                    Text(
                        text = label,
                        color = BoldDeskTheme.colors.textPrimaryColor,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W500)
                    )
                    // Display mandatory indicator if required
                    if (isMandatory) {
                        Text(
                            text = " *", // Mandatory indicator
                            color = BoldDeskTheme.colors.errorColor,
                            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W500)
                        )
                    }

                    // Display note message with tooltip
                    if(noteMessage.isNotEmpty()){
                        CommonWidgets.GetTooltipWidget(noteMessage)
                    }

                }
                // Row for the selected option, the search field and the icon
                Row(
                    modifier = Modifier
                        .clickable(enabled = !isReadOnly) {
                            // The clickable is disabled when read-only, and the box's expansion is
                            // also forced false in that case.
                            expanded = true
                        }
                        .fillMaxWidth()
                        .padding(top = 6.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (selectedOptionState != null) {
                        val selectedOptionName = selectedOptionState?.name?:""
                        CommonWidgets.SelectedOptionChip(selectedOptionName,
                            {
                                // Clearing the chip reports null to the caller, who decides the
                                // next selectedOption.
                                selectedOptionState = null
                                updateCallback(selectedOptionState, index)
                            },
                            !isHideRemoveIcon)
                        Spacer(modifier = Modifier.width(8.dp))
                    }

                    // TextField for entering the search query
                    BasicTextField(
                        value = searchText,
                        onValueChange = {
                            searchText = it
                        },
                        modifier = Modifier
                            .weight(1f)
                            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable, true),
                        enabled = !isReadOnly,
                        singleLine = true,
                        textStyle = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.W400,
                            color = BoldDeskTheme.colors.textSecondaryColor,
                        ),
                        cursorBrush = SolidColor(BoldDeskTheme.colors.accentColor),
                        decorationBox = { innerTextField ->
                            Box {
                                // Show the placeholder while nothing is typed or selected
                                if (searchText.isEmpty() && selectedOptionState == null) {
                                    // Read-only fields show "--". Otherwise the placeholder is
                                    // shown, falling back to the label when the placeholder is
                                    // empty.
                                    Text(
                                        text = if (isReadOnly) "--" else placeHolder.ifEmpty { label },
                                        color = Color.Gray.copy(alpha = 0.5f),
                                        style = MaterialTheme.typography.bodyLarge
                                    )
                                }
                                // Drawn after the placeholder so typed text sits on top of it.
                                innerTextField()
                            }
                        }
                    )
                    if (!isReadOnly) {
                        CommonWidgets.CustomIcon(
                            data = CustomIcons.ARROW_DOWN,
                            modifier = Modifier.padding(end = 20.dp),
                            size = 25,
                            color = BoldDeskTheme.colors.textPrimaryColor
                        )
                    }
                }

                // Divider below the selected option row
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .background(if(activeErrorMessage.isNotEmpty())BoldDeskTheme.colors.errorColor else BoldDeskTheme.colors.borderSecondaryColor)
                )
                // Display error message if available
                if (activeErrorMessage.isNotEmpty() || !isValid) {
                    // Because an invalid field always has a non-empty message, this text is
                    // composed exactly when activeErrorMessage is non-empty, which matches
                    // hasError in the measure code.
                    Text(
                        text = activeErrorMessage,
                        modifier = Modifier.padding(start = 1.dp, top = 4.dp, end = 8.dp),
                        style = MaterialTheme.typography.labelSmall.copy(color = BoldDeskTheme.colors.errorColor)
                    )
                }
            }
        ) { measurables, constraints ->
            // Stacks the label row, the field row, the divider and the optional error text vertically
            val childConstraints = constraints.copy(minHeight = 0)
            // A zero minimum height lets each child keep its natural height, so a minimum height
            // imposed on the whole field is not applied to every row.
            val placeables = measurables.map { it.measure(childConstraints) }
            val hasError = activeErrorMessage.isNotEmpty()
            val positions = IntArray(placeables.size)
            var y = 0
            // Children are, in order: 0 label row, 1 field row, 2 divider, 3 error text. The field
            // row gets 10dp above it, and the error text gets 6dp only when an error is shown.
            placeables.forEachIndexed { childIndex, placeable ->
                y += when (childIndex) {
                    1 -> labelSpacingPx
                    3 -> if (hasError) errorTextSpacingPx else 0
                    else -> 0
                }
                positions[childIndex] = y
                y += placeable.height
            }
            // Fill the bounded width; when unbounded, use the widest child, or 0 when there are no
            // children.
            val layoutWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else placeables.maxOfOrNull { it.width } ?: 0
            // Height is the running total. At density 1 with heights 20, 40, 2 and 16, the
            // children sit at y 0, 30, 70 and 78, and the layout is 94px tall.
            layout(layoutWidth, y) {
                placeables.forEachIndexed { childIndex, placeable ->
                    placeable.placeRelative(0, positions[childIndex])
                }
            }
        }

        // Dropdown menu for displaying options
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .fillMaxWidth(menuWidthFraction)
                .heightIn(min = 0.dp, max = 250.dp), properties = PopupProperties(),
            containerColor = BoldDeskTheme.colors.backgroundColor
        ) {

            // Display loading indicator, no records message, or menu items based on current state
            if (isLoading) {
                // While a fetch runs, the spinner replaces both the list and the no-records text.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(vertical = 16.dp)
                        .align(Alignment.CenterHorizontally)
                )
            } else if (menu.isEmpty()) {
                // Display a message when no records are found
                Text(
                    text = stringResource(R.string.noRecordsFound),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // Render the menu items
                menu.forEach { option ->
                    SingleSelectOptionRow(
                        option = option,
                        isSelected = selectedOptionState?.id == option.id,
                        onSelectionChange = { selectedOptionValue ->
                            expanded = false
                            selectedOptionState = selectedOptionValue
                            updateCallback(selectedOptionState, index)
                            searchText = "" // Reset search text after selection
                        }
                    )
                }
            }
        }
    }
}
