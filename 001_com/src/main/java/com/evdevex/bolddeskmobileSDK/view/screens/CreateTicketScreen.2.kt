package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.EmailChipInputField
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectBottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.BottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.AttachmentScreen
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteMultiSelectDropdown
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteSingleSelectDropdown
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

/*
 * Draws the input widget that matches a form field's control type. Once a ticket
 * has been created from the chat SDK, the widgets are shown read-only.
 */
@Composable
fun FormFieldItem(
    field: FormFieldModel,
    createTicketViewModel: CreateTicketViewModel, // Dedicated ViewModel for field updates
    index: Int,
    focusManager: FocusManager,
    onCameraClick: (() -> Unit)? = null,
    onGalleryClick: (() -> Unit)? = null,
    onFileManagerClick: (() -> Unit)? = null
) {

    // Collected as state so that every field recomposes when the ticket is created. Read-only
    // needs both this flag and the chat SDK flag, so outside the chat SDK the fields never lock.
    val ticketCreated by createTicketViewModel.ticketCreated.collectAsState()

    // Dispatch is on the control name string. A field whose control name matches none of these
    // branches draws nothing.
    when (field.fieldControlName) {
        FormFieldType.SINGLE_LINE_TEXTBOX.value,
        FormFieldType.URL.value,
        FormFieldType.REGEX.value
            -> {

            // The cc field is matched by API name before the control type is looked at. Whether it
            // is declared as single line, URL or regex, it always gets the email chip input
            // instead of a plain text box.
            if (field.apiName == FormFieldAPIName.cc.value) {
                EmailChipInputField(
                    title = field.labelForCustomerPortal ?: "",
                    chipItems = createTicketViewModel::updateCCFieldItem,
                    text = field.textValue ?: "",
                    fieldKey = index,
                    readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
                )
            } else {
                // The custom error message is passed as textChange. A null message becomes an
                // empty string, so the widget never receives null. multipleKey is true here and
                // false for the multi-line box.
                DynamicFormWidgets.TextFieldWidget(
                    label = field.labelForCustomerPortal ?: "",
                    text = field.textValue,
                    textChange = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isRequired = field.isRequiredInCustomerPortal == true,
                    fieldKey = index,
                    multipleKey = true,
                    onFieldChanged = createTicketViewModel::updateTextValue,
                    isUrlField = field.fieldControlName == FormFieldType.URL.value,
                    regex = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                    fieldNote = field.noteMessage ?: "",
                    isValid = field.isValid,
                    isEmailField = field.apiName == FormFieldAPIName.email.value,
                    placeholder = field.placeholderForCustomerPortal ?: stringResource(R.string.enterText),
                    errorInField = field.errorInField ?: "",
                    readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
                )
            }
        }

        FormFieldType.MULTI_LINE_TEXTBOX.value
            -> {
            // The multi-line box reports changes through the same updateTextValue callback as the
            // single-line box, keyed by the same field index.
            DynamicFormWidgets.TextFieldWidget(
                label = field.labelForCustomerPortal ?: "",
                multipleKey = false,
                text = field.textValue,
                textChange = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                fieldKey = index,
                onFieldChanged = createTicketViewModel::updateTextValue,
                isUrlField = field.fieldControlName == FormFieldType.URL.value,
                regex = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                fieldNote = field.noteMessage ?: "",
                isValid = field.isValid,
                isEmailField = field.apiName == FormFieldAPIName.email.value,
                placeholder = field.placeholderForCustomerPortal ?: stringResource(R.string.enterText),
                errorInField = field.errorInField ?: "",
                readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.NUMERIC.value,
            -> {
            // A phone number field is recognised by its API name and is still drawn by the numeric
            // widget. Only isPhoneField tells the two apart.
            DynamicFormWidgets.NumberFieldWidget(
                label = field.labelForCustomerPortal ?: "",
                text = field.textValue,
                textChange = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                fieldKey = index,
                onFieldChanged = createTicketViewModel::updateTextValue,
                fieldNote = field.noteMessage ?: "",
                isValid = field.isValid,
                isCreateTicket = field.parsedAdditionalFieldValidation,
                placeholder = field.placeholderForCustomerPortal ?: stringResource(R.string.enterNumberText),
                errorInField = field.errorInField ?: "",
                readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated,
                isPhoneField = field.apiName == FormFieldAPIName.phoneNumber.value
            )
        }

        FormFieldType.DECIMAL.value
            -> {
            // The decimal precision comes from the field's parsed additional validation value
            // rather than from a fixed number of places.
            DynamicFormWidgets.DecimalTextField(
                label = field.labelForCustomerPortal ?: "",
                text = field.textValue,
                textChange = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                fieldKey = index,
                onFieldChanged = createTicketViewModel::updateTextValue,
                fieldNote = field.noteMessage ?: "",
                isValid = field.isValid,
                precision = field.parsedAdditionalFieldValidation,
                placeholder = field.placeholderForCustomerPortal ?: stringResource(R.string.enterNumberText),
                errorInField = field.errorInField ?: "",
                readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.RADIO_BUTTON.value
            -> {
            // An empty option list from the server falls back to the view model's defaults. A
            // missing value preselects "No", so the widget always has a selection to show.
            DynamicFormWidgets.RadioButtonWidget(
                radioOptions = field.radioOptions.ifEmpty { createTicketViewModel.defaultRadioOptions },
                selectedOption = field.textValue ?: "No",
                label = field.labelForCustomerPortal ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                fieldKey = index,
                onFieldChanged = createTicketViewModel::updateRadioButtonValue,
                fieldNote = field.noteMessage ?: "",
                focusManager = focusManager,
                isValid = field.isValid,
                readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.CHECKBOX.value
            -> {
            DynamicFormWidgets.CheckboxWidget(
                label = field.labelForCustomerPortal ?: "",
                isChecked = field.isChecked,
                isRequired = field.isRequiredInCustomerPortal == true,
                fieldKey = index,
                onFieldChanged = createTicketViewModel::updateCheckboxValue,
                fieldNote = field.noteMessage ?: "",
                isValid = field.isValid,
                focusManager = focusManager,
                readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.DROPDOWN.value,
        FormFieldType.LOOKUP.value,
            -> {

            // Both variants read items through getAllFieldItems and report through
            // updateSingleSelectItem. The stored selection is therefore the same whichever widget
            // the device size picks.
            if (ResponsiveDeviceInfo.isMobile()) {
                BottomSheetMenuWidget(
                    dropdownItems = createTicketViewModel::getAllFieldItems,
                    selectedDropdownItem = field.selectedDropdownItem,
                    label = field.labelForCustomerPortal ?: "",
                    isRequired = field.isRequiredInCustomerPortal == true,
                    fieldKey = index,
                    onFieldChanged = createTicketViewModel::updateSingleSelectItem,
                    fieldNote = field.noteMessage ?: "",
                    _customErrorMessage =  field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: "",
                    readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
                )
            } else {
                AutoCompleteSingleSelectDropdown(
                    dropdownItems = createTicketViewModel::getAllFieldItems,
                    label = field.labelForCustomerPortal ?: "",
                    searchPlaceholder = field.placeholderForCustomerPortal ?: "",
                    _customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    selectedDropdownItem = field.selectedDropdownItem,
                    isRequired = field.isRequiredInCustomerPortal == true,
                    fieldKey = index,
                    onFieldChanged = createTicketViewModel::updateSingleSelectItem,
                    fieldNote = field.noteMessage ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: "",
                    readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
                )
            }
        }

        FormFieldType.MULTISELECT.value
            -> {
            // As with single select, phones get a bottom sheet and larger screens get
            // autocomplete. Both share the same item source and the same multi-select update
            // callback.
            if (ResponsiveDeviceInfo.isMobile()) {
                MultiSelectBottomSheetMenuWidget(
                    dropdownItems = createTicketViewModel::getAllFieldItems,
                    selectedDropdownItems = field.selectedDropdownItems,
                    label = field.labelForCustomerPortal ?: "",
                    isRequired = field.isRequiredInCustomerPortal == true,
                    fieldKey = index,
                    onFieldChanged = createTicketViewModel::updateMultiSelectItems,
                    fieldNote = field.noteMessage ?: "",
                    _customErrorMessage =  field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: "",
                    readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
                )
            } else {
                AutoCompleteMultiSelectDropdown(
                    selectedDropdownItems = field.selectedDropdownItems,
                    label = field.labelForCustomerPortal ?: "",
                    dropdownItems = createTicketViewModel::getAllFieldItems,
                    _customErrorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isRequired = field.isRequiredInCustomerPortal == true,
                    fieldKey = index,
                    fieldNote = field.noteMessage ?: "",
                    onFieldChanged = createTicketViewModel::updateMultiSelectItems,
                    isValid = field.isValid,
                    focusManager = focusManager,
                    placeholder = field.placeholderForCustomerPortal ?: "",
                    errorInField = field.errorInField ?: "",
                    readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
                )
            }
        }

        FormFieldType.DATE.value,
            -> {

            // A missing date is passed as an empty string. The date-time picker below receives
            // textValue as it is, including null, together with the separately stored
            // selectedDateTime.
            DynamicFormWidgets.DatePickerBox(
                label = field.labelForCustomerPortal ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                fieldNote = field.noteMessage ?: "",
                selectedDate = field.textValue ?: "",
                fieldKey = index,
                onFieldChanged = createTicketViewModel::updateDateValue,
                isValid = field.isValid,
                focusManager = focusManager,
                errorInField = field.errorInField ?: "",
                readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.DATETIME.value,
            -> {

            DynamicFormWidgets.DateTimePickerBox(
                label = field.labelForCustomerPortal ?: "",
                isRequired = field.isRequiredInCustomerPortal == true,
                fieldNote = field.noteMessage ?: "",
                selectedDate = field.textValue,
                time = field.selectedDateTime,
                fieldKey = index,
                onFieldChanged = createTicketViewModel::updateDateTimeValue,
                isValid = field.isValid,
                focusManager = focusManager,
                errorInField = field.errorInField ?: "",
                readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.FILE_UPLOAD.value,
            -> {
            // In the chat SDK the attachment field is hidden when the offline file upload option is 1
            val isVisible =
                if (BoldDeskSupportSDK.isFromChatSDK) {
                    // Only an offline file upload option of exactly 1 hides the field. If chatData
                    // or offlineSettings is null, the comparison is null != 1, which is true, so
                    // the attachments stay visible. In the chat SDK, field.isVisible is not
                    // consulted at all.
                    BoldDeskSupportSDK.chatData?.offlineSettings?.fileUploadOption != 1
                } else field.isVisible

            if (isVisible) {
                // Attachments live on the view model rather than on the field, so this branch
                // shows the same list whichever field index it is drawn for.
                AttachmentScreen(
                    attachments = createTicketViewModel.attachments,
                    removeAttachment = remember(createTicketViewModel) {
                        {
                            // Removal and opening are delegated to the view model with the
                            // attachment the widget reports. This composable keeps no attachment
                            // state of its own.
                            createTicketViewModel.removeAttachment(it)
                        }
                    },
                    onRequestCamera = onCameraClick,
                    onRequestGallery = onGalleryClick,
                    onRequestFileManager = onFileManagerClick,
                    readOnly = BoldDeskSupportSDK.isFromChatSDK && ticketCreated,
                    onClickAttachment = remember(createTicketViewModel) {
                        {
                            createTicketViewModel.showFileFromAttachment(it)
                        }
                    },
                )
            }
        }
    }
}
