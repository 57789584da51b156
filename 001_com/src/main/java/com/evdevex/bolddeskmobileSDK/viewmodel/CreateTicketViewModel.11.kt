package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.utils.PhoneNumberValidator
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow

class CreateTicketViewModel(
    application: Application,
 ) : AndroidViewModel(application) {
    private var attachments: SnapshotStateList<FileUploadModel> = mutableStateListOf()

    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    private var selectedFormId: Int = 0

    private var isMultiFormEnabled: Boolean = false

    private var isAnonymousUser: Boolean = false

    private var isSimpleContactForm: Boolean = false

    private val phoneValidator: PhoneNumberValidator = PhoneNumberValidator()

    private var userName: String = ""

    private var userEmail: String = ""

    fun addAttachments(currentSelectFile: FileUploadModel){
        attachments.add(currentSelectFile)
    }

    fun removeAttachments(index:Int){
        // The index must be in range or this throws.
        attachments.remove(attachments[index])
   }

    // A valid email or a valid phone number is enough; the other field then becomes optional.
    fun updateEmailPhoneMandatoryState() {
        // Edits a copy and publishes once, so collectors see a single update.
        val currentFields = _formFields.value.toMutableList()
        val emailIndex = currentFields.indexOfFirst { it.apiName == FormFieldAPIName.email.value }
        val phoneIndex = currentFields.indexOfFirst { it.apiName == FormFieldAPIName.phoneNumber.value }

        // Nothing changes unless the form has both an email and a phone field.
        if (emailIndex != -1 && phoneIndex != -1) {
            val emailField = currentFields[emailIndex]
            val phoneField = currentFields[phoneIndex]

            val emailText = emailField.textValue?.trim().orEmpty()
            val phoneText = phoneField.textValue?.trim().orEmpty()

            val isEmailValid = emailText.isNotEmpty() &&
                    android.util.Patterns.EMAIL_ADDRESS.matcher(emailText).matches()
            val isPhoneValid = phoneText.isNotEmpty() &&
                    phoneValidator.validatePhoneNumber(phoneText)

            when {
                isEmailValid && isPhoneValid -> {
                    currentFields[emailIndex] = emailField.copy(isRequired = true, isRequiredValid = true, errorMessage = null)
                    currentFields[phoneIndex] = phoneField.copy(isRequired = false, isRequiredValid = true, errorMessage = null)
                }

                isEmailValid -> {
                    currentFields[emailIndex] = emailField.copy(isRequired = true, isRequiredValid = true, errorMessage = null)
                    currentFields[phoneIndex] = phoneField.copy(isRequired = false, isRequiredValid = true, errorMessage = null)
                }

                isPhoneValid -> {
                    currentFields[emailIndex] = emailField.copy(isRequired = false, isRequiredValid = true, errorMessage = null)
                    currentFields[phoneIndex] = phoneField.copy(isRequired = true, isRequiredValid = true, errorMessage = null)
                }

                else -> {
                    // With neither valid, both become required and their existing isRequiredValid
                    // and errorMessage are kept.
                    currentFields[emailIndex] = emailField.copy(isRequired = true)
                    currentFields[phoneIndex] = phoneField.copy(isRequired = true)
                }
            }
            _formFields.value = currentFields
        }
    }


    fun formValidation(): Boolean {
        // Refreshes isRequired on the email and phone fields first; the isRequiredValid values set
        // there are overwritten by the map below.
        updateEmailPhoneMandatoryState()

        var isFormValid = true

        // Every field is rewritten, so fields that are hidden or not required are reset to valid,
        // which clears old errors.
        _formFields.value = _formFields.value.map { field ->
            if (field.isRequiredInCustomerPortal == true && field.isVisibleInCustomerPortal== true && field.isVisible) {
                val isFieldValid = when (field.fieldControlName) {
                    FormFieldType.DROPDOWN.value -> field.selectedDropdownItem != null
                    FormFieldType.MULTISELECT.value -> field.selectedDropdownItems.isNotEmpty()
                    FormFieldType.CHECKBOX.value -> field.isChecked
                    // A required radio button passes only when its text is "Yes".
                    FormFieldType.RADIO_BUTTON.value -> field.textValue == "Yes"
                    FormFieldType.DATETIME.value -> field.selectedDateTime != null
                    FormFieldType.DATE.value -> !field.textValue.isNullOrBlank()
                    FormFieldType.SINGLE_LINE_TEXTBOX.value,
                    FormFieldType.MULTI_LINE_TEXTBOX.value,
                    FormFieldType.NUMERIC.value,
                    FormFieldType.DECIMAL.value,
                    FormFieldType.REGEX.value,
                    FormFieldType.URL.value -> {
                        if (field.apiName == FormFieldAPIName.email.value) {
                            !field.textValue.isNullOrBlank() && android.util.Patterns.EMAIL_ADDRESS.matcher(field.textValue).matches()
                        } else {
                            !field.textValue.isNullOrBlank()
                        }
                    }
                    else -> true
                }

                if (!isFieldValid) isFormValid = false
                return@map field.copy(isRequiredValid = isFieldValid)
            }
            field.copy(isRequiredValid = true)
        }
        return isFormValid
    }

    fun payloadObject(): Map<String, Any> {
        val result = mutableMapOf<String, Any>()

        _formFields.value.forEach { field ->
            if (!field.isVisible) return@forEach
            if(field.isVisibleInCustomerPortal ==true) {
                val key = field.apiName ?: return@forEach

                // A null value skips the field, so empty inputs are left out of the payload rather
                // than sent as null.
                val value = when (field.fieldControlName) {
                    FormFieldType.SINGLE_LINE_TEXTBOX.value,
                    FormFieldType.MULTI_LINE_TEXTBOX.value,
                    FormFieldType.REGEX.value,
                    FormFieldType.URL.value -> field.textValue?.takeIf { it.isNotEmpty() }
                    FormFieldType.NUMERIC.value -> field.textValue?.takeIf { it.isNotEmpty() }
                    // Decimal text is sent as a number and throws if it is not numeric, while
                    // numeric text stays a string.
                    FormFieldType.DECIMAL.value -> field.textValue?.takeIf { it.isNotEmpty() }?.let { it.toBigDecimal() }
                    FormFieldType.DATETIME.value -> field.selectedDateTime?.let {
                        // Seconds and nanoseconds are dropped, the picked date and time are read
                        // in the device's zone, then sent as a UTC instant; for example, 14:30
                        // picked at UTC+05:30 becomes 09:00:00Z.
                        val localDateTime = LocalDateTime.of(it.date, it.time).withSecond(0).withNano(0)
                        DateTimeFormatter.ISO_INSTANT.format(localDateTime.atZone(ZoneId.systemDefault()).toInstant())
                    }
                    FormFieldType.DATE.value -> {
                        field.textValue?.takeIf { it.isNotBlank() }?.let {
                            // The stored text must match "MMM dd, yyyy" with English month names
                            // or parse throws; it is sent as ISO yyyy-MM-dd.
                            val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.ENGLISH)
                            DateTimeFormatter.ISO_LOCAL_DATE.format(java.time.LocalDate.parse(it, formatter))
                        }
                    }
                    FormFieldType.CHECKBOX.value -> field.isChecked
                    FormFieldType.MULTISELECT.value -> field.selectedDropdownItems.takeIf { it.isNotEmpty() }?.map { it.id }
                    FormFieldType.RADIO_BUTTON.value -> field.textValue == "Yes"
                    // Dropdown ids go out as strings, but lookup ids keep their original type.
                    FormFieldType.DROPDOWN.value -> field.selectedDropdownItem?.id?.toString()
                    FormFieldType.LOOKUP.value -> field.selectedDropdownItem?.id
                    else -> null
                } ?: return@forEach

                if (field.isDefaultField == false) {
                    // Custom fields are nested under "customFields", a map created with the first
                    // custom field, so the key is absent when there are none.
                    result.getOrPut("customFields") { mutableMapOf<String, Any>() }.let { (it as? MutableMap<String, Any>)?.put(key, value) }
                } else {
                    // The chat SDK takes the email under "emailId" instead of its API name.
                    if (BoldDeskSupportSDK.isFromChatSDK() && field.apiName == FormFieldAPIName.email.value) {
                        result["emailId"] = value
                    } else {
                        result[key] = value
                    }
                }
            }
        }

        // The form id is sent only with multiple forms or from the chat SDK.
        if (isMultiFormEnabled || BoldDeskSupportSDK.isFromChatSDK()) {
            result["ticketFormId"] = selectedFormId.toString()
        }

        // A signed-in user on the simple contact form sends the stored name and email.
        if (isSimpleContactForm && !isAnonymousUser && !BoldDeskSupportSDK.isFromChatSDK()) {
            result["emailAddress"] = userEmail
            result["name"] = userName
        }

        return result
    }
}
