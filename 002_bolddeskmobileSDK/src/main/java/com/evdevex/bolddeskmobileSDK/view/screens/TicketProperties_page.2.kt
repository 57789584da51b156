/*
 * Chooses and draws the input widget for one ticket form field in a Compose screen, based on the
 * field's control-type string. The field model supplies the label, current value, validation state
 * and edit rights. The view model supplies item lists through getAllFieldItems and receives every
 * user change through its update methods. Each widget gets the field's list index, so the view
 * model callback can find the field that changed. Dropdown, lookup and multi-select fields use
 * bottom-sheet widgets on mobile and autocomplete dropdowns otherwise, while every other type uses
 * the same widget on all devices.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.BottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectBottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteMultiSelectDropdown
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteSingleSelectDropdown
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

// Renders a single ticket form field.
// It picks the input widget from the field's control type and wires each
// widget to the matching update function of the view model.
@Composable
fun TicketFormFieldItem(
    field: FormFieldModel,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    index: Int,
    focusManager: FocusManager
) {
    // Control types are compared as strings with the enum values in a fixed order, and a field
    // whose type matches none of the branches renders nothing. Dropdown and lookup share the same
    // widgets and callbacks. URL, regex and single-line fields all use TextFieldWidget: the regex
    // pattern is passed only for REGEX and URL checking only for URL, so a plain single-line field
    // gets neither. Radio buttons fall back to the view model's default options when the field has
    // none, and show "No" when textValue is null.
    if (field.fieldControlName == FormFieldType.DROPDOWN.value || field.fieldControlName == FormFieldType.LOOKUP.value) {
        // Show the dropdown on mobile view.
        if (ResponsiveDeviceInfo.isMobile()) {
            // The selection callback depends on the field's apiName. The field whose apiName
            // equals the form api name sends its changes to updateTicketFormItem and is also given
            // isEnabled false. Every other dropdown or lookup sends its changes to
            // updateSingleSelectItem, with index identifying the field. Nullable flags are
            // compared with true or false, so a null isRequiredInCustomerPortal counts as not
            // required. A null userCanEdit leaves the field editable, because isReadOnly is true
            // only for an explicit false. A null or empty custom error message becomes an empty
            // string before it reaches the widget.
            BottomSheetMenuWidget(
                label = field.labelForCustomerPortal ?: "",
                itemsProvider = ticketPropertiesViewModel::getAllFieldItems,
                selectedItem = field.selectedDropdownItem,
                onSelectedItemChange = if (field.apiName == FormFieldAPIName.form.value) ticketPropertiesViewModel::updateTicketFormItem else ticketPropertiesViewModel::updateSingleSelectItem,
                selectedIndex = index,
                isRequired = field.isRequiredInCustomerPortal == true,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                customErrorMessage = if (field.customErrorMessage.isNullOrEmpty()) "" else field.customErrorMessage,
                focusManager = focusManager,
                errorMessage = field.errorInField ?: "",
                isReadOnly = (field.userCanEdit == false),
                isEnabled = (field.apiName != FormFieldAPIName.form.value),
                inValidDependencyFieldName = field?.inValidDependencyFieldName,
                isInvalidDependencyField = field.isInvalidDependencyField,
            )
        } else {
            // Show the dropdown on tablet view.
            AutoCompleteSingleSelectDropdown(
                label = field.labelForCustomerPortal ?: "",
                itemsProvider = ticketPropertiesViewModel::getAllFieldItems,
                selectedItem = field.selectedDropdownItem,
                onSelectedItemChange = if (field.apiName == FormFieldAPIName.form.value) ticketPropertiesViewModel::updateTicketFormItem else ticketPropertiesViewModel::updateSingleSelectItem,
                selectedIndex = index,
                isRequired = field.isRequiredInCustomerPortal == true,
                focusManager = focusManager,
                isValid = field.isValid,
                customErrorMessage = if (field.customErrorMessage.isNullOrEmpty()) "" else field.customErrorMessage,
                placeholder = field.placeholderForCustomerPortal ?: "",
                noteMessage = field.noteMessage ?: "",
                errorInField = field.errorInField ?: "",
                isEnabled = field.userCanEdit == false,
                isBoldDeskForm = (field.apiName == FormFieldAPIName.form.value || field.userCanEdit == false),
                isInvalidDependencyField = field.isInvalidDependencyField,
                inValidDependencyFieldName = field?.inValidDependencyFieldName
            )
        }
    } else if (field.fieldControlName == FormFieldType.MULTISELECT.value) {
        // Show the multi select dropdown on both mobile and tablet views.
        if (ResponsiveDeviceInfo.isMobile()) {
            // Show the multi select dropdown on mobile view.
            MultiSelectBottomSheetMenuWidget(
                label = if (field.labelForCustomerPortal != null) field.labelForCustomerPortal else "",
                itemsProvider = ticketPropertiesViewModel::getAllFieldItems,
                selectedItems = field.selectedDropdownItems,
                isRequired = field.isRequiredInCustomerPortal == true,
                onSelectedItemsChange = ticketPropertiesViewModel::updateMultiSelectItems,
                selectedIndex = index,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                customErrorMessage = if (field.customErrorMessage.isNullOrEmpty()) "" else field.customErrorMessage,
                focusManager = focusManager,
                errorMessage = field.errorInField ?: "",
                isReadOnly = (field.userCanEdit == false),
                inValidDependencyFieldName = field?.inValidDependencyFieldName,
                isInvalidDependencyField = field.isInvalidDependencyField,
            )
        } else {
            // Show the multi select dropdown on tablet view.
            AutoCompleteMultiSelectDropdown(
                selectedItems = field.selectedDropdownItems,
                label = if (field.labelForCustomerPortal != null) field.labelForCustomerPortal else "",
                itemsProvider = ticketPropertiesViewModel::getAllFieldItems,
                customErrorMessage = if (field.customErrorMessage.isNullOrEmpty()) "" else field.customErrorMessage,
                isRequired = field.isRequiredInCustomerPortal == true,
                selectedIndex = index,
                noteMessage = field.noteMessage ?: "",
                onSelectedItemsChange = ticketPropertiesViewModel::updateMultiSelectItems,
                isValid = field.isValid,
                focusManager = focusManager,
                placeholder = field.placeholderForCustomerPortal ?: "",
                errorInField = field.errorInField ?: "",
                isReadOnly = (field.userCanEdit == false),
                isInvalidDependencyField = field.isInvalidDependencyField,
                inValidDependencyFieldName = field?.inValidDependencyFieldName,
                isEnabled = (field.userCanEdit == false)
            )
        }
    } else if (field.fieldControlName == FormFieldType.URL.value || field.fieldControlName == FormFieldType.REGEX.value || field.fieldControlName == FormFieldType.SINGLE_LINE_TEXTBOX.value) {
        // Show the text field with url and regex validations
        DynamicFormWidgets.TextFieldWidget(
            label = field.labelForCustomerPortal ?: "",
            text = field.textValue,
            customErrorMessage = if (field.customErrorMessage.isNullOrEmpty()) "" else field.customErrorMessage,
            isRequired = field.isRequiredInCustomerPortal == true,
            onTextChange = ticketPropertiesViewModel::updateTextValue,
            index = index,
            showLengthError = true,
            pattern = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
            shouldBeURL = (field.fieldControlName == FormFieldType.URL.value),
            isValid = field.isValid,
            noteMessage = field.noteMessage ?: "",
            isEmail = (field.apiName == FormFieldAPIName.email.value),
            placeholder = field.placeholderForCustomerPortal
                ?: stringResource(R.string.enterText),
            errorInField = field.errorInField ?: "",
            isReadOnly = (field.userCanEdit == false)
        )
    } else if (field.fieldControlName == FormFieldType.MULTI_LINE_TEXTBOX.value) {
        // Show the multi line text field
        DynamicFormWidgets.TextFieldWidget(
            label = field.labelForCustomerPortal ?: "",
            text = field.textValue,
            customErrorMessage = if (field.customErrorMessage.isNullOrEmpty()) "" else field.customErrorMessage,
            isRequired = field.isRequiredInCustomerPortal == true,
            onTextChange = ticketPropertiesViewModel::updateTextValue,
            index = index,
            showLengthError = false,
            shouldBeURL = (field.fieldControlName == FormFieldType.URL.value),
            pattern = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
            noteMessage = field.noteMessage ?: "",
            isValid = field.isValid,
            isEmail = (field.apiName == FormFieldAPIName.email.value),
            placeholder = field.placeholderForCustomerPortal
                ?: stringResource(R.string.enterText),
            errorInField = field.errorInField ?: "",
            isReadOnly = (field.userCanEdit == false)
        )
    } else if (field.fieldControlName == FormFieldType.RADIO_BUTTON.value) {
        // Show the radio button
        DynamicFormWidgets.RadioButtonWidget(
            options = field.radioOptions.ifEmpty { ticketPropertiesViewModel.defaultRadioOptions },
            selectedOption = field.textValue ?: "No",
            label = field.labelForCustomerPortal ?: "",
            isRequired = field.isRequiredInCustomerPortal == true,
            index = index,
            onOptionSelected = ticketPropertiesViewModel::updateRadioButtonValue,
            noteMessage = field.noteMessage ?: "",
            isValid = field.isValid,
            focusManager = focusManager,
            isReadOnly = (field.userCanEdit == false)
        )
    } else if (field.fieldControlName == FormFieldType.CHECKBOX.value) {
        // Show the checkbox
        DynamicFormWidgets.CheckboxWidget(
            label = field.labelForCustomerPortal ?: "",
            checked = field.isChecked,
            isRequired = field.isRequiredInCustomerPortal == true,
            index = index,
            onCheckedChange = ticketPropertiesViewModel::updateCheckboxValue,
            noteMessage = field.noteMessage ?: "",
            isValid = field.isValid,
            focusManager = focusManager,
            isReadOnly = (field.userCanEdit == false)
        )
    } else if (field.fieldControlName == FormFieldType.NUMERIC.value) {
        // Show the number field.
        DynamicFormWidgets.NumberFieldWidget(
            label = field.labelForCustomerPortal ?: "",
            text = field.textValue,
            customErrorMessage = if (field.customErrorMessage.isNullOrEmpty()) "" else field.customErrorMessage,
            isRequired = field.isRequiredInCustomerPortal == true,
            onTextChange = ticketPropertiesViewModel::updateTextValue,
            index = index,
            noteMessage = field.noteMessage ?: "",
            isValid = field.isValid,
            additionalValidation = field.parsedAdditionalFieldValidation,
            placeholder = field.placeholderForCustomerPortal
                ?: stringResource(R.string.enterNumberText),
            errorInField = field.errorInField ?: "",
            isReadOnly = (field.userCanEdit == false)
        )
    } else if (field.fieldControlName == FormFieldType.DECIMAL.value) {
        // Show the decimal field.
        DynamicFormWidgets.DecimalTextField(
            text = field.textValue,
            label = field.labelForCustomerPortal ?: "",
            customErrorMessage = if (field.customErrorMessage.isNullOrEmpty()) "" else field.customErrorMessage,
            isRequired = field.isRequiredInCustomerPortal == true,
            index = index,
            onTextValueChange = ticketPropertiesViewModel::updateTextValue,
            noteMessage = field.noteMessage ?: "",
            isValid = field.isValid,
            additionalValidation = field.parsedAdditionalFieldValidation,
            placeholder = field.placeholderForCustomerPortal
                ?: stringResource(R.string.enterNumberText),
            errorInField = field.errorInField ?: "",
            isReadOnly = (field.userCanEdit == false)
        )
    } else if (field.fieldControlName == FormFieldType.DATE.value) {
        // Show the date.
        DynamicFormWidgets.DatePickerBox(
            label = field.labelForCustomerPortal ?: "",
            isRequired = field.isRequiredInCustomerPortal == true,
            noteMessage = field.noteMessage ?: "",
            textValue = field.textValue ?: "",
            index = index,
            isValid = field.isValid,
            onDateSelected = ticketPropertiesViewModel::updateDateValue,
            focusManager = focusManager,
            errorInField = field.errorInField ?: "",
            isReadOnly = (field.userCanEdit == false)
        )
    } else if (field.fieldControlName == FormFieldType.DATETIME.value) {
        // Show the date time.
        DynamicFormWidgets.DateTimePickerBox(
            label = field.labelForCustomerPortal ?: "",
            isRequired = field.isRequiredInCustomerPortal == true,
            noteMessage = field.noteMessage ?: "",
            textValue = field.textValue,
            calendar = field.selectedDateTime,
            index = index,
            isValid = field.isValid,
            onDateTimeSelected = ticketPropertiesViewModel::updateDateTimeValue,
            focusManager = focusManager,
            errorInField = field.errorInField ?: "",
            isReadOnly = (field.userCanEdit == false)
        )
    }
}
