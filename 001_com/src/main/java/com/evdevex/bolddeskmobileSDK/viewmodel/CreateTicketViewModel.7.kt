package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

@StabilityInferred(parameters = 0)
internal class CreateTicketViewModel(application: Application) : AndroidViewModel(application) {

    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    private var dropDownItems = listOf<DropdownItemModel>()
    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()
    private var brandFormDependencies: BrandFormDependency? = null

    /**
     * Retrieves the list of items for a specific form field's dropdown/selection list.
     *
     * This function identifies the field type (Priority, Form, Lookup, or Dynamic)
     * and delegates to the corresponding helper function to fetch and filter items.
     *
     * @param index The index of the form field in the `_formFields` list.
     * @param searchedText Optional text to filter the resulting list items.
     * @return A list of [DropdownItemModel] representing the field's options.
     */
    suspend fun getAllFieldItems(index: Int,searchedText: String = ""): List<DropdownItemModel> {

        // Throws IndexOutOfBoundsException if index is outside the current _formFields snapshot,
        // and nothing here catches it, so callers must pass an index from the same list.
        val selectedFormField: FormFieldModel = this@CreateTicketViewModel._formFields.value[index]

        // Branch order matters: the priority and form apiName checks come before the LOOKUP
        // control check, so those two fields never go to the lookup path.
        return when{

            selectedFormField.apiName == FormFieldAPIName.priority.value ->{
                getPriorityFieldItems(selectedFormField,searchedText)
            }

            selectedFormField.apiName == FormFieldAPIName.form.value ->{

                getFormCollections(searchedText)
            }
            selectedFormField.fieldControlName == FormFieldType.LOOKUP.value->{
                getLookUpFields(selectedFormField,searchedText)
            }
            else -> {
                getDynamicFieldItems(selectedFormField,searchedText)
            }
        }

    }

    /**
     * Retrieves the available form collections based on brand settings.
     *
     * @param searchedText Optional text to filter the form list.
     * @return A list of [DropdownItemModel] representing the available forms.
     */
    suspend fun getFormCollections(searchedText: String): List<DropdownItemModel> {
        try {
            val formCollections: List<DropdownItemModel>
            // Cleared first so that if the mapping throws, dropDownItems is left empty instead of
            // holding the previous field's items.
            dropDownItems = emptyList()
            // A null brandFormDependencies or formMappingDetails gives an empty list, and a
            // mapping with no formId gets id 0.
            var defaultForm = this.brandFormDependencies?.formMappingDetails?.map { formMapping ->
                DropdownItemModel(
                    id = formMapping.formId ?: 0,
                    name = formMapping.labelForCustomerPortal ?: ""
                )
            } ?: emptyList()

            // Apply case-insensitive search filter if a query is provided.
            if (searchedText.isNotEmpty()) {
                // For example, "sup" matches "Support Form".
                formCollections = defaultForm.filter {
                    it.name.contains(searchedText, ignoreCase = true)
                }
            } else {
                formCollections = defaultForm
            }
            dropDownItems = formCollections
            return dropDownItems
        } catch (renderException: Exception) {
            // With no subscribers and no buffer, this event is dropped.
            _uiEvent.emit(
                CreateTicketEvent.CreateTicketErrorEvent(
                    "", 500, true, renderException
                )
            )
        }
        // Reached only after an exception.
        return emptyList()
    }

}
