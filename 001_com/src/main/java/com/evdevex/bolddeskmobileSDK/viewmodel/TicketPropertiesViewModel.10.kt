package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the ticket form as an index-addressed list; each update method replaces one element with a
 * copy and republishes the whole list.
 */
@Suppress("LocalVariableName", "ImplicitThis")
class TicketPropertiesViewModel(application: Application) :
    AndroidViewModel(application) {

    // UI State
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    /**
     * Read by index in updateCCFieldItem, so its order and length must match _formFields.
     */
    private var _originalFormFields = mutableListOf<FormFieldModel>()

    private var ticketProperties: TicketDetailsProperties? = null
    private var selectedFormDetails: DropdownItemModel? = null

    private val _isTicketUpdated = MutableStateFlow(false)
    private val _isFormUpdated = MutableStateFlow(false)

    /**
     * Update the CC field item based on the selected emails.
     *
     * @param emails The list of selected emails.
     * @param index The index of the selected item.
     */
    fun updateCCFieldItem(emails: List<String>, index: Int) {
        // Works on a copy so the StateFlow value is replaced, never edited in place; an index
        // outside the list throws.
        val fields = _formFields.value.toMutableList()
        var formFieldItem = fields[index]
        formFieldItem = formFieldItem.copy(textValue = emails.joinToString("; "))
        // joinToString never returns null, so the non-null assertion cannot fail here.
        if (formFieldItem.textValue!!.isNotEmpty() &&
            !formFieldItem.errorInField.isNullOrEmpty()
        ) {
            formFieldItem.errorInField = null
        }
        fields[index] = formFieldItem
        _formFields.value = fields
        // Throws if the snapshot is shorter than the current list at this index.
        if (formFieldItem.textValue != _originalFormFields[index].textValue) {
          _isTicketUpdated.value = true
            formFieldItem.isTicketFieldUpdated = true
        } else {
            _isTicketUpdated.value = false
            formFieldItem.isTicketFieldUpdated = false
        }

        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
        )
    }

    fun updateTicketFormItem(selectedItem: DropdownItemModel?, index: Int) {
        setTicketPropertiesUIState(TicketPropertiesState.TicketPropertiesLoadingState)
        val fields = _formFields.value.toMutableList()
        var formFieldModel = fields[index]
        formFieldModel = formFieldModel.copy(
                selectedDropdownItem = selectedItem,
                selectedItem = selectedItem?.let {
                    FieldItem(
                        id = it.id,
                        name = it.name
                    )
                }
            )
        // Compares against the previously picked form, so it must run before selectedFormDetails
        // is overwritten below; picking the same form again sets the flag back to false.
        if (selectedFormDetails?.id != selectedItem?.id){
            _isFormUpdated.value = true
            formFieldModel.isTicketFieldUpdated = true
        } else {
            _isFormUpdated.value = false
            formFieldModel.isTicketFieldUpdated = false
        }
        selectedFormDetails = selectedItem
        fields[index] = formFieldModel
        // toList publishes a snapshot that later edits to fields cannot change.
        _formFields.value = fields.toList()
        // A null selection clears the form but loads no fields.
        if (selectedItem != null) {
            // The fetch is cancelled if the ViewModel is cleared before it finishes.
            viewModelScope.launch {
                getTicketFormFields(ticketFormId = selectedItem.id)
            }
        }
    }

    /**
     * Updates the multi-select items in the form fields.
     *
     * @param selectedItems The list of selected dropdown items.
     * @param index The index of the form field to update.
     */
    fun updateMultiSelectItems(selectedItems: List<DropdownItemModel>, index: Int) {
        val fields = _formFields.value.toMutableList()
        var formFieldModel = fields[index]

        val fieldItems = selectedItems.map { FieldItem(id = it.id, name = it.name) }
        formFieldModel = formFieldModel.copy(
                selectedDropdownItems = selectedItems,
                multiSelectItems = fieldItems,
                isTicketFieldUpdated = false
            )
        // Set isValid based on whether selected items are empty and field conditions
        if (formFieldModel.isRequiredInCustomerPortal == true && // Check if required in customer portal
            formFieldModel.isVisibleInCustomerPortal == true &&  // Check if visible in customer portal
            formFieldModel.isVisible) {  // Only validate if multi-select field is visible
            // Only a required field that is visible both here and in the customer portal can fail;
            // an empty selection is then invalid.
            formFieldModel.isValid = selectedItems.isNotEmpty()  // Validate if items are selected
        } else {
            formFieldModel.isValid = true  // Skip validation if not visible or not required
        }
        // The error is cleared only on a non-empty selection; emptying the list keeps an existing
        // error.
        if (selectedItems.isNotEmpty()) {
            formFieldModel.errorInField = null
        }

        fields[index] = formFieldModel
        _formFields.value = fields.toList()
        // Runs after the updated field is published, so it works on the new selection.
        applyFieldDisplayConditionAndDependencyOnSelectedField(formFieldModel)
        checkIfFieldsNeedUpdate()

        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
        )
    }

    fun updateSingleSelectItem(selectedItem: DropdownItemModel?, index: Int) {
        val fields = _formFields.value.toMutableList()
        var formFieldModel = fields[index]
        formFieldModel = formFieldModel.copy(
                selectedDropdownItem = selectedItem,
                selectedItem = selectedItem?.let {
                    FieldItem(
                        id = it.id,
                        name = it.name
                    )
                },
                isTicketFieldUpdated = false
            )
        // Set isValid based on whether the single select field is selected and meets field conditions
        if (formFieldModel.isRequiredInCustomerPortal == true && // Check if required in customer portal
            formFieldModel.isVisibleInCustomerPortal == true &&  // Check if visible in customer portal
            formFieldModel.isVisible) {  // Only validate if dropdown field is visible
            formFieldModel.isValid = selectedItem != null  // Validate if an option is selected
        } else {
            formFieldModel.isValid = true  // Skip validation if not visible or not required
        }
        // Clearing the selection keeps any existing error.
        if (selectedItem != null){
            formFieldModel.errorInField = null
        }
        fields[index] = formFieldModel
        _formFields.value = fields.toList()
        applyFieldDisplayConditionAndDependencyOnSelectedField(formFieldModel)
        checkIfFieldsNeedUpdate()

        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
        )
    }

    /**
     * Update the RadioButtonField at the specified index.
     */
    fun updateRadioButtonValue(index: Int, value: String) {
        val fields = _formFields.value.toMutableList()
        var formFieldModel = fields[index]
        formFieldModel = formFieldModel.copy(
                textValue = value,
                isYesSelected = value == "Yes"
            )
        // Set isValid only if the field is required for customer portal and visible
        if (formFieldModel.isRequiredInCustomerPortal == true &&
            formFieldModel.isVisibleInCustomerPortal == true &&
            formFieldModel.isVisible
        ) {
            // A required radio field is valid only for the exact string "Yes"; "No" counts as
            // invalid.
            formFieldModel.isValid =
                value == "Yes"
        } else {
            formFieldModel.isValid = true // Mark as valid if not required/visible
        }

        fields[index] = formFieldModel
        _formFields.value = fields
        checkIfFieldsNeedUpdate()
        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
        )
    }
}
