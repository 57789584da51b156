/*
 * Keeps the editable list of ticket form fields in a state flow and updates one field at a time
 * when the user picks a form, dropdown items, a radio value or a checkbox. Each handler copies the
 * current list and replaces the field at the given index with an edited copy. It then sets that
 * field's validity and compares it with the field at the same index in _originalFormFields to set
 * the update flags. Finally it publishes the list through setTicketPropertiesUIState. Choosing a
 * form instead records the selection and loads that form's fields through getTicketFormFields.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.lifecycle.ViewModel
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import kotlinx.coroutines.flow.MutableStateFlow

// Handlers that update a single ticket form field after the user changes its value
// (dropdown, multi-select, radio button and checkbox), and that refresh the UI state.
class TicketPropertiesViewModel : ViewModel() {
    /**
     * Every handler replaces the whole list with a fresh copy, so collectors receive a new value
     * rather than an in-place change.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    /**
     * Baseline that the handlers compare against, index for index, to decide whether a field
     * differs from its loaded value. Every handler except updateTicketFormItem indexes it with the
     * same index it uses on _formFields.
     */
    private var _originalFormFields: List<FormFieldModel> = emptyList()
    /**
     * Only its requester is read here, and it is sent along with the fields in each loaded state.
     */
    private var ticketProperties: TicketDetailsProperties? = null
    private var selectedFormDetails: DropdownItemModel? = null
    /**
     * Set from the field edited last alone; each handler overwrites it using only that one field's
     * comparison.
     */
    private val _isTicketUpdated = MutableStateFlow(false)

    fun updateTicketFormItem(
        selectedItem: DropdownItemModel?,
        index: Int
    ) {
        // The loading state is set first, and this method never sets a loaded state itself; any
        // further work happens through getTicketFormFields when an item was chosen.
        setTicketPropertiesUIState(TicketPropertiesState.TicketPropertiesLoadingState)
        val formFieldList = _formFields.value.toMutableList()
        var selectedFormField = formFieldList[index]
        // A null selection clears both selectedDropdownItem and optionValue, and it also skips the
        // fetch below.
        val fieldItem = selectedItem?.let {
            FieldItem(id = it.id, text = it.name)
        }
        selectedFormField =
            selectedFormField.copy(selectedDropdownItem = selectedItem, optionValue = fieldItem)
        selectedFormDetails = selectedItem
        formFieldList[index] = selectedFormField
        _formFields.value = formFieldList.toList()
        selectedItem?.let { item ->
            getTicketFormFields(item.id)
        }
    }

    fun updateMultiSelectItems(
        selectedItems: List<DropdownItemModel>,
        index: Int
    ) {
        val formField = _formFields.value.toMutableList()
        var selectedFormField = formField[index]
        val fieldItems = selectedItems.map { item ->
            FieldItem(id = item.id, text = item.name)
        }
        selectedFormField = selectedFormField.copy(
            selectedDropdownItems = selectedItems,
            optionValues = fieldItems,
            isTicketFieldUpdated = false
        )
        // Selection is mandatory only when the field is required in the customer portal, visible
        // there and visible on screen. Otherwise any selection, including none, is valid.
        if ( selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
            selectedFormField.isValid = selectedItems.isNotEmpty()
        } else {
            selectedFormField.isValid = true
        }
        // An empty selection leaves any earlier error text in place.
        if (selectedItems.isNotEmpty()) {
            selectedFormField.errorInField = null
        }
        // The comparison ignores order and looks only at ids. For example, baseline ids [1, 2] and
        // a new selection [2, 1] give sizes 2 == 2 and equal sets, so the field counts as
        // unchanged.
        val remainUnChanged = (
                (selectedItems.size == _originalFormFields[index].selectedDropdownItems.size) &&
                        (selectedItems.map { item -> item.id }.toSet() ==
                                _originalFormFields[index].selectedDropdownItems.map { item -> item.id }
                                    .toSet())
                )
        _isTicketUpdated.value = !remainUnChanged
        selectedFormField.isTicketFieldUpdated = !remainUnChanged
        formField[index] = selectedFormField
        _formFields.value = formField.toList()
        // Called after the new list is stored, and it is passed the edited field.
        applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField)
        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value, ticketProperties?.requester
            )
        )
    }

    fun updateSingleSelectItem(
        selectedItem: DropdownItemModel?,
        index: Int
    ) {
        val formFieldList = _formFields.value.toMutableList()
        var selectedFormField = formFieldList[index]
        val fieldItem = selectedItem?.let {
            FieldItem(id = it.id, text = it.name)
        }
        selectedFormField = selectedFormField.copy(
            selectedDropdownItem = selectedItem,
            optionValue = fieldItem,
            isTicketFieldUpdated = false
        )
        if ( selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
            selectedFormField.isValid = selectedItem != null
        } else {
            selectedFormField.isValid = true
        }
        if (selectedItem != null) {
            selectedFormField.errorInField = null
        }
        // Compared by id only, so picking the baseline item again sets both flags back to false;
        // null against null also counts as unchanged.
        if (selectedFormField.selectedDropdownItem?.id != _originalFormFields[index].selectedDropdownItem?.id) {
            _isTicketUpdated.value = true
            selectedFormField.isTicketFieldUpdated = true
        } else {
            _isTicketUpdated.value = false
            selectedFormField.isTicketFieldUpdated = false
        }
        formFieldList[index] = selectedFormField
        _formFields.value = formFieldList.toList()
        applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField)
        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value, ticketProperties?.requester
            )
        )
    }

    // Update radio button values
    fun updateRadioButtonValue(index: Int, value: String) {
        val formField = _formFields.value.toMutableList()
        var selectedFormField = formField[index]
        // Only the exact string "Yes" marks the field as checked. Any other value, such as "No",
        // leaves isChecked false and makes a required, visible field invalid.
        selectedFormField = selectedFormField.copy(textValue = value, isChecked = value == "Yes")
        
        if ( selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
            selectedFormField.isValid = value == "Yes"
        } else {
            selectedFormField.isValid = true
        }
        formField[index] = selectedFormField
        _formFields.value = formField
        // A change is judged by textValue against the baseline, and this handler applies no
        // display conditions.
        if (selectedFormField.textValue != _originalFormFields[index].textValue) {
            _isTicketUpdated.value = true
            selectedFormField.isTicketFieldUpdated = true
        } else {
            _isTicketUpdated.value = false
            selectedFormField.isTicketFieldUpdated = false
        }
        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value, ticketProperties?.requester
            )
        )
    }

    // Update checkbox values
    fun updateCheckboxValue(index: Int, isChecked: Boolean) {
        val formField = _formFields.value.toMutableList()
        var selectedFormField = formField[index]
        selectedFormField = selectedFormField.copy(isChecked = isChecked)
       
        if ( selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
            selectedFormField.isValid = isChecked
        } else {
            selectedFormField.isValid = true
        }
        formField[index] = selectedFormField
        _formFields.value = formField
        // Display conditions run here before the change flags are computed, whereas the dropdown
        // handlers compute the flags first.
        applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField)

        // Checking and then unchecking a field whose baseline was unchecked returns both flags to
        // false.
        if (selectedFormField.isChecked !=  _originalFormFields[index].isChecked) {
            _isTicketUpdated.value =  true
            selectedFormField.isTicketFieldUpdated =  true
        } else {
            _isTicketUpdated.value =  false
            selectedFormField.isTicketFieldUpdated = false
        }

        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value, ticketProperties?.requester
            )
        )
    }

}
