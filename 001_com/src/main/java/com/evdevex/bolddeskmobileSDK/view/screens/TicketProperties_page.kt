package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.EmailChipInputField
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectBottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.BottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteMultiSelectDropdown
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteSingleSelectDropdown
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

// Draws one ticket form field as the widget matching its control type; dropdowns use
// bottom sheets on phones and autocomplete fields elsewhere.
@Composable
fun TicketFormFieldItem(
    field: FormFieldModel,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    index: Int,
    focusManager: FocusManager
) {
    // Nullable flags are read by comparison, so a null isRequiredInCustomerPortal counts as not
    // required and a null userCanEdit leaves the field editable. A control name that matches no
    // branch draws nothing, because the when has no else.
    when (field.fieldControlName) {
        // A selection in the ticket form field goes to updateTicketFormItem, and every other
        // dropdown or lookup goes to updateSingleSelectItem. Both layouts below use the same
        // split.
        FormFieldType.DROPDOWN.value, FormFieldType.LOOKUP.value -> {
            // The layout is chosen on every composition. Phones get a bottom sheet and other
            // devices get an autocomplete dropdown, and both get the same value and callback
            // wiring.
            if (ResponsiveDeviceInfo.isMobile()) {
                BottomSheetMenuWidget(
                    allFieldItems = ticketPropertiesViewModel::getAllFieldItems,
                    selectedItem = field.selectedDropdownItem,
                    fieldName = field.labelForCustomerPortal ?: "",
                    isRequired = field.isRequiredInCustomerPortal == true,
                    index = index,
                    onMenuItemSelect = if (field.apiName == FormFieldAPIName.form.value) ticketPropertiesViewModel::updateTicketFormItem else ticketPropertiesViewModel::updateSingleSelectItem,
                    noteMessage = field.noteMessage ?: "",
                    customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    checkValidations = field.isValid,
                    focusManager = focusManager,
                    errorMessage = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false,
                    isDefaultLookupField = field.apiName != FormFieldAPIName.form.value,
                    dependencyFieldName = field.inValidDependencyFieldName,
                    isInvalidDependencyField = field.isInvalidDependencyField
                )
            } else {
                AutoCompleteSingleSelectDropdown(
                    selectedDropdownItem = field.selectedDropdownItem,
                    fieldName = field.labelForCustomerPortal ?: "",
                    allFieldItems = ticketPropertiesViewModel::getAllFieldItems,
                    customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isRequired = field.isRequiredInCustomerPortal == true,
                    index = index,
                    onValueChanged = if (field.apiName == FormFieldAPIName.form.value) ticketPropertiesViewModel::updateTicketFormItem else ticketPropertiesViewModel::updateSingleSelectItem,
                    noteMessage = field.noteMessage ?: "",
                    checkValidations = field.isValid,
                    focusManager = focusManager,
                    placeHolder = field.placeholderForCustomerPortal ?: "",
                    errorMessage = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false,
                    isDefaultLookupField = field.apiName == FormFieldAPIName.form.value ||
                            field.userCanEdit == false,
                    dependencyFieldName = field.inValidDependencyFieldName,
                    isInvalidDependencyField = field.isInvalidDependencyField
                )
            }
        }

        // Multi-select fields read selectedDropdownItems and write the list back through
        // updateMultiSelectItems on both layouts.
        FormFieldType.MULTISELECT.value -> {
            if (ResponsiveDeviceInfo.isMobile()) {
                MultiSelectBottomSheetMenuWidget(
                    allFieldItems = ticketPropertiesViewModel::getAllFieldItems,
                    selectedItems = field.selectedDropdownItems,
                    fieldName = field.labelForCustomerPortal ?: "",
                    isRequired = field.isRequiredInCustomerPortal == true,
                    index = index,
                    onValueSelected = ticketPropertiesViewModel::updateMultiSelectItems,
                    noteMessage = field.noteMessage ?: "",
                    checkValidations = field.isValid,
                    focusManager = focusManager,
                    customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    errorMessage = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false,
                    isInvalidDependencyField = field.isInvalidDependencyField,
                    dependencyFieldName = field.inValidDependencyFieldName
                )
            } else {
                AutoCompleteMultiSelectDropdown(
                    selectedDropdownItems = field.selectedDropdownItems,
                    fieldName = field.labelForCustomerPortal ?: "",
                    allFieldItems = ticketPropertiesViewModel::getAllFieldItems,
                    isRequired = field.isRequiredInCustomerPortal == true,
                    index = index,
                    onValueChanged = ticketPropertiesViewModel::updateMultiSelectItems,
                    noteMessage = field.noteMessage ?: "",
                    checkValidations = field.isValid,
                    focusManager = focusManager,
                    placeHolder = field.placeholderForCustomerPortal ?: "",
                    customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    errorMessage = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false,
                    isInvalidDependencyField = field.isInvalidDependencyField,
                    dependencyFieldName = field.inValidDependencyFieldName,
                    isFilterEnabled = field.userCanEdit == false
                )
            }
        }

        FormFieldType.URL.value, FormFieldType.REGEX.value, FormFieldType.SINGLE_LINE_TEXTBOX.value -> {
            // The field whose apiName is "cc" gets the email chip input instead of a text box. Its
            // textValue holds the whole email list as one string, and it receives no required
            // flag, note or validation state.
            if (field.apiName == "cc") {
                EmailChipInputField(
                    fieldName = field.labelForCustomerPortal ?: "",
                    onEmailListUpdated = ticketPropertiesViewModel::updateCCFieldItem,
                    emailList = field.textValue ?: "",
                    index = index,
                    isReadOnly = field.userCanEdit == false
                )
            } else {
                // Only REGEX fields get a pattern and only URL fields get the URL check. Email
                // checking follows the apiName, not the control type, so any single-line, URL or
                // regex field named as email is checked as one. A null placeholder falls back to
                // the localized enterText string.
                DynamicFormWidgets.TextFieldWidget(
                    fieldName = field.labelForCustomerPortal ?: "",
                    value = field.textValue,
                    customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isRequired = field.isRequiredInCustomerPortal == true,
                    isMultilineTextbox = true,
                    index = index,
                    onTextChanged = ticketPropertiesViewModel::updateTextValue,
                    regex = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                    isURL = field.fieldControlName == FormFieldType.URL.value,
                    noteMessage = field.noteMessage ?: "",
                    checkValidations = field.isValid,
                    isEmail = field.apiName == FormFieldAPIName.email.value,
                    placeHolder = field.placeholderForCustomerPortal
                        ?: stringResource(R.string.enterText),
                    errorMessage = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false
                )
            }
        }

        FormFieldType.MULTI_LINE_TEXTBOX.value -> {
            DynamicFormWidgets.TextFieldWidget(
                fieldName = field.labelForCustomerPortal ?: "",
                value = field.textValue,
                customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                isMultilineTextbox = false,
                index = index,
                onTextChanged = ticketPropertiesViewModel::updateTextValue,
                isURL = field.fieldControlName == FormFieldType.URL.value,
                regex = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                noteMessage = field.noteMessage ?: "",
                checkValidations = field.isValid,
                isEmail = field.apiName == FormFieldAPIName.email.value,
                placeHolder = field.placeholderForCustomerPortal
                    ?: stringResource(R.string.enterText),
                errorMessage = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }

        FormFieldType.RADIO_BUTTON.value -> {
            // An empty radioOptions list falls back to the view model's defaultRadioOptions. A
            // null textValue is shown with "No" selected.
            DynamicFormWidgets.RadioButtonWidget(
                fieldName = field.labelForCustomerPortal ?: "",
                listItems = if (field.radioOptions.isEmpty()) ticketPropertiesViewModel.defaultRadioOptions else field.radioOptions,
                selectedValue = field.textValue ?: "No",
                isRequired = field.isRequiredInCustomerPortal == true,
                index = index,
                onValueChange = ticketPropertiesViewModel::updateRadioButtonValue,
                noteMessage = field.noteMessage ?: "",
                checkValidations = field.isValid,
                focusManager = focusManager,
                isReadOnly = field.userCanEdit == false,
            )
        }

        // The checkbox state comes from isChecked, not from textValue like the text and choice
        // fields.
        FormFieldType.CHECKBOX.value -> {
            DynamicFormWidgets.CheckboxWidget(
                fieldName = field.labelForCustomerPortal ?: "",
                checked = field.isChecked,
                isRequired = field.isRequiredInCustomerPortal == true,
                index = index,
                onCheckedChange = ticketPropertiesViewModel::updateCheckboxValue,
                noteMessage = field.noteMessage ?: "",
                checkValidations = field.isValid,
                focusManager = focusManager,
                isReadOnly = field.userCanEdit == false
            )
        }

        // Numeric and decimal fields both write through updateTextValue and carry
        // parsedAdditionalFieldValidation. Their default placeholder is enterNumberText rather
        // than enterText.
        FormFieldType.NUMERIC.value -> {
            DynamicFormWidgets.NumberFieldWidget(
                fieldName = field.labelForCustomerPortal ?: "",
                value = field.textValue,
                customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                index = index,
                onTextChanged = ticketPropertiesViewModel::updateTextValue,
                noteMessage = field.noteMessage ?: "",
                checkValidations = field.isValid,
                additionalFieldValidation = field.parsedAdditionalFieldValidation,
                placeHolder = field.placeholderForCustomerPortal
                    ?: stringResource(R.string.enterNumberText),
                errorMessage = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }

        FormFieldType.DECIMAL.value -> {
            DynamicFormWidgets.DecimalTextField(
                label = field.labelForCustomerPortal ?: "",
                customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                value = field.textValue,
                isRequired = field.isRequiredInCustomerPortal == true,
                index = index,
                onTextChanged = ticketPropertiesViewModel::updateTextValue,
                noteMessage = field.noteMessage ?: "",
                checkValidations = field.isValid,
                additionalFieldValidation = field.parsedAdditionalFieldValidation,
                placeHolder = field.placeholderForCustomerPortal
                    ?: stringResource(R.string.enterNumberText),
                errorMessage = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }

        // A null date value is passed on as an empty string. The date-time picker below instead
        // receives textValue as it is, together with the selectedDateTime model.
        FormFieldType.DATE.value -> {
            DynamicFormWidgets.DatePickerBox(
                fieldName = field.labelForCustomerPortal ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                noteMessage = field.noteMessage ?: "",
                value = field.textValue ?: "",
                index = index,
                onTextChanged = ticketPropertiesViewModel::updateDateValue,
                checkValidations = field.isValid,
                focusManager = focusManager,
                errorMessage = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }

        FormFieldType.DATETIME.value -> {
            DynamicFormWidgets.DateTimePickerBox(
                fieldName = field.labelForCustomerPortal ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                noteMessage = field.noteMessage ?: "",
                value = field.textValue,
                selectedDateTimeModel = field.selectedDateTime,
                index = index,
                onTextChanged = ticketPropertiesViewModel::updateDateTimeValue,
                checkValidations = field.isValid,
                focusManager = focusManager,
                errorMessage = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }
    }
}
