/*
 * Renders one field of a ticket-creation form as the input widget that matches the field's control
 * type. FormFieldItem reads a FormFieldModel, picks a widget from fieldControlName, and fills in
 * the widget's label, note, placeholder, required flag and validation state from the model. Nulls
 * become empty strings or string resources along the way. Every widget gets method references into
 * CreateTicketViewModel together with the field's index, so user edits go to the view model
 * instead of being kept here. Dropdown and multi-select fields also pick a widget family from
 * ResponsiveDeviceInfo.isMobile().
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
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteMultiSelectDropdown
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteSingleSelectDropdown
import com.evdevex.bolddeskmobileSDK.view.widgets.BottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectBottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

/**
 * Keeps no remembered state of its own: each composition shows what field holds at that moment.
 * The same null handling repeats in every branch. isRequiredInCustomerPortal == true treats null
 * as not required. customErrorMessage.takeIf { it?.isNotEmpty() == true } ?: "" turns both null
 * and "" into "", while a value such as "Required" passes through unchanged.
 * labelForCustomerPortal ?: "" supplies the label that each let block names.
 */
@Composable
fun FormFieldItem(
    field: FormFieldModel,
    createTicketViewModel: CreateTicketViewModel,
    index: Int,
    focusManager: FocusManager
) {
    // This when has no else branch. A fieldControlName that matches none of the listed
    // FormFieldType values, including null, draws nothing for this field. Branches are tried in
    // order and the first match wins.
    when (field.fieldControlName) {
        // Dropdown and lookup fields share this branch, so both get the same single-select widgets
        // and the same updateSingleSelectItem callback.
        FormFieldType.DROPDOWN.value, FormFieldType.LOOKUP.value -> {
            // When isMobile() returns true, a bottom-sheet menu is shown; otherwise an
            // autocomplete dropdown is shown. Both receive the same selectedDropdownItem, item
            // source and callback, so the stored selection does not depend on which widget is
            // shown.
            if (ResponsiveDeviceInfo.isMobile()) {
                (field.labelForCustomerPortal ?: "").let {
                    // The bottom-sheet variant takes no placeholder, and the custom error message
                    // is passed to it as isMandatoryMessage.
                    BottomSheetMenuWidget(
                        getAllFieldItems = createTicketViewModel::getAllFieldItems,
                        selectedDropdownItem = field.selectedDropdownItem,
                        labelText = it,
                        isMandatory = field.isRequiredInCustomerPortal == true,
                        fieldIndex = index,
                        onItemSelected = createTicketViewModel::updateSingleSelectItem,
                        noteMessage = field.noteMessage ?: "",
                        isMandatoryMessage = field.customErrorMessage.takeIf { it?.isNotEmpty() == true } ?: "",
                        isValid = field.isValid,
                        focusManager = focusManager,
                        errorInField = field.errorInField ?: ""
                    )
                }
            } else {
                (field.labelForCustomerPortal ?: "").let {
                    // Unlike the bottom sheet, this variant also takes
                    // placeholderForCustomerPortal, which becomes "" when null. The error text
                    // goes in as errorMessage.
                    AutoCompleteSingleSelectDropdown(
                        selectedDropdownItem = field.selectedDropdownItem,
                        label = it,
                        allDropDownItems = createTicketViewModel::getAllFieldItems,
                        errorMessage = field.customErrorMessage.takeIf { it?.isNotEmpty() == true } ?: "",
                        isMandatory = field.isRequiredInCustomerPortal == true,
                        dropdownIndex = index,
                        onSelectItem = createTicketViewModel::updateSingleSelectItem,
                        noteMessage = field.noteMessage ?: "",
                        isValid = field.isValid,
                        focusManager = focusManager,
                        placeholderForCustomerPortal = field.placeholderForCustomerPortal ?: "",
                        errorInField = field.errorInField ?: "",
                    )
                }
            }
        }

        // Multi-select reads selectedDropdownItems (plural) and reports through
        // updateMultiSelectItems. Its selections therefore travel separately from the single
        // selectedDropdownItem used by the dropdown branch above.
        FormFieldType.MULTISELECT.value -> {
            if (ResponsiveDeviceInfo.isMobile()) {
                (field.labelForCustomerPortal ?: "").let {
                    // This takes the same arguments as the single-select bottom sheet, except for
                    // the plural selection list and the multi-select callback.
                    MultiSelectBottomSheetMenuWidget(
                        getAllFieldItems = createTicketViewModel::getAllFieldItems,
                        selectedDropdownItems = field.selectedDropdownItems,
                        labelText = it,
                        isMandatory = field.isRequiredInCustomerPortal == true,
                        fieldIndex = index,
                        onItemSelected = createTicketViewModel::updateMultiSelectItems,
                        noteMessage = field.noteMessage ?: "",
                        isMandatoryMessage = field.customErrorMessage.takeIf { it?.isNotEmpty() == true } ?: "",
                        isValid = field.isValid,
                        focusManager = focusManager,
                        errorInField = field.errorInField ?: ""
                    )
                }
            } else {
                (field.labelForCustomerPortal ?: "").let {
                    // This mirrors the single-select autocomplete call, including the ""
                    // placeholder fallback, but uses the plural selection list and
                    // updateMultiSelectItems.
                    AutoCompleteMultiSelectDropdown(
                        selectedDropdownItems = field.selectedDropdownItems,
                        label = it,
                        allDropDownItems = createTicketViewModel::getAllFieldItems,
                        errorMessage = field.customErrorMessage.takeIf { it?.isNotEmpty() == true } ?: "",
                        isMandatory = field.isRequiredInCustomerPortal == true,
                        dropdownIndex = index,
                        onSelectItem = createTicketViewModel::updateMultiSelectItems,
                        noteMessage = field.noteMessage ?: "",
                        isValid = field.isValid,
                        focusManager = focusManager,
                        placeholderForCustomerPortal = field.placeholderForCustomerPortal ?: "",
                        errorInField = field.errorInField ?: ""
                    )
                }
            }
        }

        // URL, REGEX and single-line fields share one text widget, and flags carry the difference.
        // regex is sent only for REGEX and is null otherwise. isUrl is true only for URL. isEmail
        // depends on apiName rather than the control type, so a single-line field whose apiName
        // equals FormFieldAPIName.email.value gets isEmail true.
        FormFieldType.URL.value, FormFieldType.REGEX.value, FormFieldType.SINGLE_LINE_TEXTBOX.value -> {
            (field.labelForCustomerPortal ?: "").let {
                // isActionNeeded is true here and false for multi-line. The placeholder falls back
                // to R.string.enterText only when placeholderForCustomerPortal is null; an empty
                // string is kept as empty.
                DynamicFormWidgets.TextFieldWidget(
                    fieldLabel = it,
                    value = field.textValue,
                    errorMessage = field.customErrorMessage.takeIf { it?.isNotEmpty() == true }
                        ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    isActionNeeded = true,
                    index = index,
                    onValueChange = createTicketViewModel::updateTextValue,
                    regex = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                    isUrl = field.fieldControlName == FormFieldType.URL.value,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    isEmail = field.apiName == FormFieldAPIName.email.value,
                    placeholdeForCustomerPortal = field.placeholderForCustomerPortal ?: stringResource(
                        R.string.enterText
                    ),
                    errorInField = field.errorInField ?: ""
                )
            }
        }

        // The earlier branch already takes the URL and REGEX values, so in this branch regex is
        // always null and isUrl is always false. The only argument that differs from the
        // single-line call is isActionNeeded.
        FormFieldType.MULTI_LINE_TEXTBOX.value -> {
            (field.labelForCustomerPortal ?: "").let {
                // Edits go through the same updateTextValue callback as single-line fields, so
                // both kinds store their text in textValue.
                DynamicFormWidgets.TextFieldWidget(
                    fieldLabel = it,
                    value = field.textValue,
                    errorMessage = field.customErrorMessage.takeIf { it?.isNotEmpty() == true }
                        ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    isActionNeeded = false,
                    index = index,
                    onValueChange = createTicketViewModel::updateTextValue,
                    regex = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                    isUrl = field.fieldControlName == FormFieldType.URL.value,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    isEmail = field.apiName == FormFieldAPIName.email.value,
                    placeholdeForCustomerPortal = field.placeholderForCustomerPortal ?: stringResource(
                        R.string.enterText
                    ),
                    errorInField = field.errorInField ?: ""
                )
            }
        }

        // Radio buttons receive no errorMessage or errorInField; only isValid reports validation
        // state to this widget.
        FormFieldType.RADIO_BUTTON.value -> {
            // Default options if none are available
            val radioOptions =
                field.radioOptions.ifEmpty { createTicketViewModel.getDefaultRadioOptions() }
            // A null textValue is shown with "No" selected. This fallback is local to this call
            // and is not written back to field here. The options list above calls
            // getDefaultRadioOptions() on every composition for as long as field.radioOptions is
            // empty.
            val selectedOption = field.textValue ?: "No"
            (field.labelForCustomerPortal ?: "").let { label ->
                DynamicFormWidgets.RadioButtonWidget(
                    radioOptions = radioOptions,
                    selectedOption = selectedOption,
                    labelText = label,
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    fieldIndex = index,
                    onOptionSelected = createTicketViewModel::updateRadioButtonValue,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager
                )
            }
        }

        // A null isChecked is shown unchecked. As with radio buttons, no error text is passed,
        // only isValid.
        FormFieldType.CHECKBOX.value -> {
            (field.labelForCustomerPortal ?: "").let { label ->
                DynamicFormWidgets.CheckboxWidget(
                    labelText = label,
                    isChecked = field.isChecked == true,
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    fieldIndex = index,
                    onCheckedChange = createTicketViewModel::updateCheckboxValue,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager
                )
            }
        }

        // Numeric input stores its value through updateTextValue, the same as text fields, so the
        // number lives in textValue as text. getParsedAdditionalFieldValidation() is called on
        // each composition and its result is passed as fieldValidation. The placeholder falls back
        // to R.string.enterNumberText when it is null.
        FormFieldType.NUMERIC.value -> {
            (field.labelForCustomerPortal ?: "").let { label ->
                DynamicFormWidgets.NumberFieldWidget(
                    fieldLabel = label,
                    value = field.textValue,
                    errorMessage = field.customErrorMessage.takeIf { it?.isNotEmpty() == true }
                        ?: "", isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    onValueChange = createTicketViewModel::updateTextValue,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    fieldValidation = field.getParsedAdditionalFieldValidation(),
                    placeholderForCustomerPortal = field.placeholderForCustomerPortal
                        ?: stringResource(R.string.enterNumberText),
                    errorInField = field.errorInField ?: ""
                )
            }
        }

        // Decimal fields follow the numeric branch exactly: same parsed fieldValidation, same
        // enterNumberText fallback, same updateTextValue callback. Only the widget differs,
        // DecimalTextField.
        FormFieldType.DECIMAL.value -> {
            (field.labelForCustomerPortal ?: "").let { label ->
                DynamicFormWidgets.DecimalTextField(
                    value = field.textValue,
                    label = label,
                    errorMessage = field.customErrorMessage.takeIf { it?.isNotEmpty() == true }
                        ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    onValueChange = createTicketViewModel::updateTextValue,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    fieldValidation = field.getParsedAdditionalFieldValidation(),
                    placeholderForCustomerPortal = field.placeholderForCustomerPortal
                        ?: stringResource(R.string.enterNumberText),
                    errorInField = field.errorInField ?: ""
                )
            }
        }

        // The label is passed positionally as the first argument. A null textValue becomes "" for
        // selectedDate, and picks are reported through updateDateValue. No custom error message is
        // passed, only errorInField.
        FormFieldType.DATE.value -> {
            (field.labelForCustomerPortal ?: "").let { label ->
                DynamicFormWidgets.DatePickerBox(
                    label,
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    noteMessage = field.noteMessage ?: "",
                    selectedDate = field.textValue ?: "",
                    index = index,
                    onDateSelected = createTicketViewModel::updateDateValue,
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: ""
                )
            }
        }

        // Unlike the date branch, textValue is passed as is, possibly null. field.selectedDateTime
        // is also sent as date, so the widget receives both the text and a separate date value.
        // Picks go to updateDateTimeValue.
        FormFieldType.DATETIME.value -> {
            (field.labelForCustomerPortal ?: "").let { label ->
                DynamicFormWidgets.DateTimePickerBox(
                    label,
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    noteMessage = field.noteMessage ?: "",
                    selectedDateTime = field.textValue,
                    date = field.selectedDateTime,
                    index = index,
                    onDateTimeSelected = createTicketViewModel::updateDateTimeValue,
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: ""
                )
            }
        }
    }
}
