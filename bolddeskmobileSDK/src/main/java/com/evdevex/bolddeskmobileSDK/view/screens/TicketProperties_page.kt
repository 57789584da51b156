/*
 * Every widget gets the field's list index and a method reference on TicketPropertiesViewModel as
 * its update callback, so each edit returns to the view model tagged with the position of the
 * field that produced it. Nullable model properties are turned into non-null widget arguments:
 * labels, notes and errors default to "", and flags are compared with true or false so that null
 * counts as optional and editable. The current FormFieldModel is only read here, so the field
 * shows new values once the view model hands a changed model back to this composable.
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
    // The raw control-name string is matched against each enum's value, and this when has no else
    // branch, so an unrecognised or null control name renders nothing for that field.
    when (field.fieldControlName) {
        // Dropdown and lookup fields share one widget. A field whose apiName is the form value
        // sends its selection to updateTicketFormItem, and every other field uses
        // updateSingleSelectItem.
        FormFieldType.DROPDOWN.value, FormFieldType.LOOKUP.value -> {
            // The device class is checked on every recomposition, so the bottom sheet and
            // autocomplete variants get the same inputs and differ only in presentation flags.
            if (ResponsiveDeviceInfo.isMobile()) {
                // The reset button is hidden only for the form field. Read-only state is passed
                // separately through isReadOnly, so a non-editable ordinary dropdown still
                // receives isResetButtonVisible = true. The takeIf on customErrorMessage turns
                // both null and empty into "".
                BottomSheetMenuWidget(
                    fetchMenuOptions = ticketPropertiesViewModel::getAllFieldItems,
                    selectedOption = field.selectedDropdownItem,
                    label = field.labelForCustomerPortal ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    updateCallback = if (field.apiName == FormFieldAPIName.form.value) ticketPropertiesViewModel::updateTicketFormItem else ticketPropertiesViewModel::updateSingleSelectItem,
                    noteMessage = field.noteMessage ?: "",
                    errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false,
                    isResetButtonVisible = field.apiName != FormFieldAPIName.form.value,
                    inValidDependencyFieldName = field.inValidDependencyFieldName,
                    isInvalidDependencyField = field.isInvalidDependencyField
                )
            } else {
                // The autocomplete remove icon is hidden when the field is the form field or
                // cannot be edited. This joins the two conditions that the bottom sheet variant
                // receives as separate flags. Only this variant receives the portal placeholder.
                AutoCompleteSingleSelectDropdown(
                    selectedOption = field.selectedDropdownItem,
                    label = field.labelForCustomerPortal ?: "",
                    fetchMenuOptions = ticketPropertiesViewModel::getAllFieldItems,
                    errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    updateCallback = if (field.apiName == FormFieldAPIName.form.value) ticketPropertiesViewModel::updateTicketFormItem else ticketPropertiesViewModel::updateSingleSelectItem,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    placeHolder = field.placeholderForCustomerPortal ?: "",
                    errorInField = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false,
                    isHideRemoveIcon = field.apiName == FormFieldAPIName.form.value ||
                            field.userCanEdit == false,
                    inValidDependencyFieldName = field.inValidDependencyFieldName,
                    isInvalidDependencyField = field.isInvalidDependencyField
                )
            }
        }

        // Multiselect fields read the plural selectedDropdownItems and always report through
        // updateMultiSelectItems. There is no special case for the form field here.
        FormFieldType.MULTISELECT.value -> {
            // The same mobile check as the single-select branch picks between the bottom sheet and
            // autocomplete variants.
            if (ResponsiveDeviceInfo.isMobile()) {
                MultiSelectBottomSheetMenuWidget(
                    fetchMenuOptions = ticketPropertiesViewModel::getAllFieldItems,
                    selectedOptions = field.selectedDropdownItems,
                    label = field.labelForCustomerPortal ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    updateCallback = ticketPropertiesViewModel::updateMultiSelectItems,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    errorInField = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false,
                    isInvalidDependencyField = field.isInvalidDependencyField,
                    inValidDependencyFieldName = field.inValidDependencyFieldName
                )
            } else {
                // Here the remove icon depends only on editability; for example, a field with
                // userCanEdit == null still shows it.
                AutoCompleteMultiSelectDropdown(
                    selectedOptions = field.selectedDropdownItems,
                    label = field.labelForCustomerPortal ?: "",
                    fetchMenuOptions = ticketPropertiesViewModel::getAllFieldItems,
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    updateCallback = ticketPropertiesViewModel::updateMultiSelectItems,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    placeHolder = field.placeholderForCustomerPortal ?: "",
                    errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    errorInField = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false,
                    isInvalidDependencyField = field.isInvalidDependencyField,
                    inValidDependencyFieldName = field.inValidDependencyFieldName,
                    isHideRemoveIcon = field.userCanEdit == false
                )
            }
        }

        // URL, regex and single-line text fields share this branch. The apiName check below runs
        // before the control type is used, so a cc field gets the email chip input whichever of
        // the three types it has.
        FormFieldType.URL.value, FormFieldType.REGEX.value, FormFieldType.SINGLE_LINE_TEXTBOX.value -> {
            // The cc field is picked out by comparing with a literal string rather than a
            // FormFieldAPIName entry.
            if (field.apiName == "cc") {
                // All CC emails travel as one textValue string, with null shown as "". Updates go
                // to updateCCFieldItem, and neither validation nor mandatory flags are passed.
                EmailChipInputField(
                    label = field.labelForCustomerPortal ?: "",
                    updateEmailsCallback = ticketPropertiesViewModel::updateCCFieldItem,
                    selectedEmails = field.textValue ?: "",
                    index = index,
                    isReadOnly = field.userCanEdit == false
                )
            } else {
                // Within this branch, regexPattern is set only for REGEX fields and isUrl only for
                // URL fields, so a plain single-line box gets neither check. The placeholder falls
                // back to the localized enterText string when the portal placeholder is null.
                DynamicFormWidgets.TextFieldWidget(
                    label = field.labelForCustomerPortal ?: "",
                    value = field.textValue,
                    errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    isSingleLineTextBox = true,
                    index = index,
                    updateCallBack = ticketPropertiesViewModel::updateTextValue,
                    regexPattern = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                    isUrl = field.fieldControlName == FormFieldType.URL.value,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    isEmailField = field.apiName == FormFieldAPIName.email.value,
                    placeholder = field.placeholderForCustomerPortal
                        ?: stringResource(R.string.enterText),
                    errorInField = field.errorInField ?: "",
                    isReadOnly = field.userCanEdit == false
                )
            }
        }

        // Multi-line text shares TextFieldWidget and updateTextValue with the single-line branch.
        // It differs only in isSingleLineTextBox = false.
        FormFieldType.MULTI_LINE_TEXTBOX.value -> {
            // This branch matches only MULTI_LINE_TEXTBOX, so the URL and REGEX comparisons below
            // always give false and null here.
            DynamicFormWidgets.TextFieldWidget(
                label = field.labelForCustomerPortal ?: "",
                value = field.textValue,
                errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                isSingleLineTextBox = false,
                index = index,
                updateCallBack = ticketPropertiesViewModel::updateTextValue,
                isUrl = field.fieldControlName == FormFieldType.URL.value,
                regexPattern = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                isEmailField = field.apiName == FormFieldAPIName.email.value,
                placeholder = field.placeholderForCustomerPortal
                    ?: stringResource(R.string.enterText),
                errorInField = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }

        // Radio buttons write through updateRadioButtonValue and keep the chosen option in
        // textValue.
        FormFieldType.RADIO_BUTTON.value -> {
            // An empty radioOptions list is replaced with the view model's defaultRadioOptions. A
            // null textValue is shown as "No" being selected.
            DynamicFormWidgets.RadioButtonWidget(
                label = field.labelForCustomerPortal ?: "",
                options = if (field.radioOptions.isEmpty()) ticketPropertiesViewModel.defaultRadioOptions else field.radioOptions,
                selectedOption = field.textValue ?: "No",
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = ticketPropertiesViewModel::updateRadioButtonValue,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                focusManager = focusManager,
                isReadOnly = field.userCanEdit == false,
            )
        }

        // Checkboxes are the only fields here whose value comes from isChecked rather than
        // textValue.
        FormFieldType.CHECKBOX.value -> {
            // No error message or errorInField is passed, so this widget gets only isValid for its
            // validation state.
            DynamicFormWidgets.CheckboxWidget(
                label = field.labelForCustomerPortal ?: "",
                checked = field.isChecked,
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = ticketPropertiesViewModel::updateCheckboxValue,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                focusManager = focusManager,
                isReadOnly = field.userCanEdit == false
            )
        }

        // Numeric input is stored as text through the same updateTextValue used by the text boxes.
        FormFieldType.NUMERIC.value -> {
            // parsedAdditionalFieldValidation is forwarded as it stands. The placeholder falls
            // back to the localized enterNumberText string.
            DynamicFormWidgets.NumberFieldWidget(
                label = field.labelForCustomerPortal ?: "",
                value = field.textValue,
                errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = ticketPropertiesViewModel::updateTextValue,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                additionalFieldValidation = field.parsedAdditionalFieldValidation,
                placeholder = field.placeholderForCustomerPortal
                    ?: stringResource(R.string.enterNumberText),
                errorInField = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }

        // Decimal fields also store their value through updateTextValue and share the number
        // placeholder.
        FormFieldType.DECIMAL.value -> {
            // This widget takes the custom error under the parameter name errorText rather than
            // errorMessage, with the same null-or-empty to "" mapping.
            DynamicFormWidgets.DecimalTextField(
                label = field.labelForCustomerPortal ?: "",
                errorText = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                value = field.textValue,
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = ticketPropertiesViewModel::updateTextValue,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                additionalFieldValidation = field.parsedAdditionalFieldValidation,
                placeholder = field.placeholderForCustomerPortal
                    ?: stringResource(R.string.enterNumberText),
                errorInField = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }

        // Dates are held as text, and a null value is passed as "". Changes go to updateDateValue
        // rather than updateTextValue.
        FormFieldType.DATE.value -> {
            // Unlike the text fields, no placeholder or custom error message is passed to the date
            // picker.
            DynamicFormWidgets.DatePickerBox(
                label = field.labelForCustomerPortal ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                noteMessage = field.noteMessage ?: "",
                selectedDate = field.textValue ?: "",
                index = index,
                updateCallBack = ticketPropertiesViewModel::updateDateValue,
                isValid = field.isValid,
                focusManager = focusManager,
                errorInField = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }

        // Date-time fields use updateDateTimeValue as their own update path.
        FormFieldType.DATETIME.value -> {
            // The picker receives both the display text, still nullable, and the separate
            // selectedDateTime value kept on the model.
            DynamicFormWidgets.DateTimePickerBox(
                label = field.labelForCustomerPortal ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                noteMessage = field.noteMessage ?: "",
                selectedDateTimeText = field.textValue,
                selectedDateTime = field.selectedDateTime,
                index = index,
                updateCallBack = ticketPropertiesViewModel::updateDateTimeValue,
                isValid = field.isValid,
                focusManager = focusManager,
                errorInField = field.errorInField ?: "",
                isReadOnly = field.userCanEdit == false
            )
        }
    }
}
