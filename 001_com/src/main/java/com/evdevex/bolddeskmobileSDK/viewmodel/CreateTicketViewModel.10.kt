/*
 * Keeps the create-ticket form as an immutable list of field models in a state flow and replaces
 * one field at a time as the user edits it. Each update method copies the current list and copies
 * the field at the given index with the new value. Most of them also recompute that field's
 * validity and clear its error, then write the list back and publish a loaded UI state built from
 * it. Selection and checkbox edits also pass the changed field to
 * applyFieldDisplayConditionAndDependencyOnSelectedField after the write. Choosing a form also
 * calls updateSelectedForm, and email or phone edits call updateEmailPhoneMandatoryState.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.utils.DateTimeToStringConversion
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CreateTicketViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Holds the fields in the order the view shows them, since every updater reads the field at
     * the position the view passes in. An index outside the list throws IndexOutOfBoundsException
     * before anything changes.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    private var brandFormDependencies: BrandFormDependency? = null
    private var selectedFormDetails: DropdownItemModel? = null
    private var selectedFormId = 0

    /**
     * Updates the multiselect fields list with the selected items
     *
     * @param selectedItems List of selected items.
     * @param index         The index of the selected field.
     */
    fun updateMultiSelectItems(selectedItems: List<DropdownItemModel>, index: Int) {
        // Works on a mutable copy, so the list held by the flow is not changed in place and is
        // only replaced as a whole.
        val updatedFormFields = _formFields.value.toMutableList()
        val selectedFormField = updatedFormFields[index]

        val updatedFormField = selectedFormField.copy(
            selectedItems = selectedItems,
            multipleSelectedItems = selectedItems.map { dropDownItem ->
                FieldItem(
                    id = dropDownItem.id,
                    name = dropDownItem.name
                )
            }
        ).apply {
            // The two portal flags are nullable, so == true treats null as false. For example,
            // required true with portal visibility null makes the field valid even when nothing is
            // selected.
            isValid = if (isRequiredInCustomerPortal == true && isVisibleInCustomerPortal == true && isVisible) {
                selectedItems.isNotEmpty()
            } else {
                true
            }
            // The error is cleared only when something is selected, so clearing every item keeps
            // any existing error.
            if (selectedItems.isNotEmpty()) {
                errorInField = null
            }
        }

        updatedFormFields[index] = updatedFormField

        // Written back before applyFieldDisplayConditionAndDependencyOnSelectedField runs. The UI
        // state is built from _formFields.value after that call, so it carries whatever the list
        // holds then.
        _formFields.value = updatedFormFields.toList()
        applyFieldDisplayConditionAndDependencyOnSelectedField(updatedFormField)
        setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))
    }

    /**
     * Updates the Radio button field with the selected value
     *
     * @param index The index of the selected field.
     * @param value Value of selected radio button item.
     */
    fun updateRadioButtonValue(index: Int, value: String) {
        val updatedFormFields = _formFields.value.toMutableList()
        val selectedFormField = updatedFormFields[index]

        val updatedFormField = selectedFormField.copy(
            value = value,
            isChecked = value == "Yes"
        ).apply {
            // A required, visible radio field is valid only when "Yes" is chosen. Unlike the other
            // updaters, it leaves errorInField untouched.
            isValid = if (isRequiredInCustomerPortal == true && isVisibleInCustomerPortal == true && isVisible)
                value == "Yes"
            else
                true
        }

        updatedFormFields[index] = updatedFormField
        // This updater publishes the state without calling
        // applyFieldDisplayConditionAndDependencyOnSelectedField.
        _formFields.value = updatedFormFields
        setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))
    }

    /**
     * Updates the Checkbox field with the selected value
     *
     * @param index     The index of the selected field.
     * @param isChecked Whether the checkbox is checked.
     */
    fun updateCheckboxValue(index: Int, isChecked: Boolean) {
        val updatedFormFields = _formFields.value.toMutableList()
        val selectedFormField = updatedFormFields[index]

        val updatedFormField = selectedFormField.copy(
            isChecked = isChecked
        ).apply {
            // A required, visible checkbox must be checked to be valid. Unchecking it makes the
            // field invalid without setting an error message.
            isValid = if (isRequiredInCustomerPortal == true && isVisibleInCustomerPortal == true && isVisible)
                isChecked
            else
                true
        }

        updatedFormFields[index] = updatedFormField
        _formFields.value = updatedFormFields
        applyFieldDisplayConditionAndDependencyOnSelectedField(updatedFormField)
        setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))
    }

    /**
     * Update the single selected item in form
     *
     * @param selectedItem Selected dropdown item.
     * @param index        The index of the selected field.
     */
    fun updateSingleSelectItem(selectedItem: DropdownItemModel?, index: Int) {
        val updatedFormFields = _formFields.value.toMutableList()
        val selectedFormField = updatedFormFields[index]

        val updatedFormField = selectedFormField.copy(
            selectedItem = selectedItem,
            singleSelectedItem = selectedItem?.let {
                FieldItem(
                    id = it.id,
                    name = it.name
                )
            }
        ).apply {
            isValid = if (isRequiredInCustomerPortal == true && isVisibleInCustomerPortal == true && isVisible)
                selectedItem != null
            else
                true
            if (selectedItem != null) {
                errorInField = null
            }
        }

        updatedFormFields[index] = updatedFormField
        _formFields.value = updatedFormFields.toList()
        applyFieldDisplayConditionAndDependencyOnSelectedField(updatedFormField)
        setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))

        // Runs after the UI state is published. Clearing the form field passes 0 as the form id.
        if (updatedFormField.apiName == FormFieldAPIName.form.value) {
            updateSelectedForm(selectedItem?.id ?: 0)
        }
    }

    /**
     * Update the user entered text value
     *
     * @param index The index of the selected field.
     * @param value User entered text from view.
     */
    fun updateTextValue(index: Int, value: String) {
        val updatedFormFields = _formFields.value.toMutableList()
        val selectedFormField = updatedFormFields[index]

        // Validity is not recomputed for text fields. The error is dropped only when the new text
        // is non-empty and an error is already present.
        val updatedFormField = selectedFormField.copy(value = value).apply {
            if (value.isNotEmpty() && !errorInField.isNullOrEmpty()) {
                errorInField = null
            }
        }

        updatedFormFields[index] = updatedFormField
        _formFields.value = updatedFormFields
        // The mandatory state of email and phone is updated before the state is published, so the
        // published list reflects it.
        if (updatedFormField.apiName == FormFieldAPIName.email.value || updatedFormField.apiName == FormFieldAPIName.phoneNumber.value)
            updateEmailPhoneMandatoryState()

        setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))
    }

    /**
     * Update the user entered DateTime value
     *
     * @param index    The index of the selected field.
     * @param dateTime User selected DateTime values
     */
    fun updateDateTimeValue(index: Int, dateTime: DateTime?) {
        val updatedFormFields = _formFields.value.toMutableList()
        val selectedFormField = updatedFormFields[index]

        // The display string comes from DateTimeToStringConversion.parseDateTime. Passing null
        // clears both the string and the stored DateTime.
        val updatedFormField = selectedFormField.copy(
            value = dateTime?.let { DateTimeToStringConversion.parseDateTime(it) },
            dateTimeValue = dateTime
        ).apply {
            isValid =
                if (isRequiredInCustomerPortal == true && isVisibleInCustomerPortal == true && isVisible)
                    dateTime != null
                else
                    true
            if (dateTime != null) {
                errorInField = null
            }
        }

        updatedFormFields[index] = updatedFormField
        _formFields.value = updatedFormFields
        setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))
    }

    /**
     * Update the user entered Date value
     *
     * @param index The index of the selected field.
     * @param date  User selected date value
     */
    fun updateDateValue(index: Int, date: Long?) {
        val updatedFormFields = _formFields.value.toMutableList()
        val selectedFormField = updatedFormFields[index]

        // Unlike the date-time case, only the formatted string is kept, not the raw Long. A null
        // date clears the value.
        val updatedFormField = selectedFormField.copy(value = date?.let { DateTimeToStringConversion.parseDate(it) }).apply {
            isValid =
                if (isRequiredInCustomerPortal == true && isVisibleInCustomerPortal == true && isVisible)
                    date != null
                else
                    true
            if (date != null) {
                errorInField = null
            }
        }

        updatedFormFields[index] = updatedFormField
        _formFields.value = updatedFormFields
        setCreateTicketUIState(CreateTicketState.CreateTicketLoadedState(_formFields.value))
    }

}
