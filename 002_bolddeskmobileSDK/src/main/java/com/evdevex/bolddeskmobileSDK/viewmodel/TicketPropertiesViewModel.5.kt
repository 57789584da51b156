/*
 * Turns the form field chosen by the user into a list of dropdown options for the ticket
 * properties screen. getAllFieldItems reads the field at the given index from _formFields and
 * hands it to a source: priority and form fields are matched by API name, lookup fields by control
 * name, and everything else goes to the dynamic path. Form options are filtered locally from the
 * brand's form mappings. Lookup options are fetched through CreateTicketBL, parsed from JSON and
 * stored through setDropDownItems, then read back. Failures on the lookup path are emitted on
 * _uiEvent and come back as an empty list rather than being thrown.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class TicketPropertiesViewModel : ViewModel() {

    /**
     * Created with no replay and no buffer, so an event emitted while nothing is collecting is
     * dropped.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()

    /**
     * The index given to getAllFieldItems is an index into this list, so the list must be filled
     * before any options are requested.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    private var dropDownItems = emptyList<DropdownItemModel>()

    /**
     * While this is null, getFormItems always returns an empty list.
     */
    private var brandFormDependencies: BrandFormDependency? = null

    /**
     * Cancelled at the start of every lookup request.
     */
    private var searchJob: Job? = null

    /**
     * Retrieves all field items for the specified index and search text.
     *
     * Based on the selected form field's API name or control name, this method
     * delegates to the appropriate function to fetch and return the corresponding field items.
     *
     * @param index The index of the selected form field.
     * @param searchedText Optional search text used to filter the results. Defaults to an empty string.
     *
     * @return A list of `DropdownItemModel` representing the filtered field items.
     */
    suspend fun getAllFieldItems(index: Int, searchedText: String =""): List<DropdownItemModel>{
        // An index outside the list throws IndexOutOfBoundsException, and with an empty list every
        // index throws.
        val selectedFormField = _formFields.value[index]
        // API names are checked before the control name, so a priority or form field takes its own
        // branch whatever its control name is.
        return when {
            (selectedFormField.apiName  == FormFieldAPIName.priority.value) -> getPriorityFieldItems(selectedFormField, searchedText)
            (selectedFormField.apiName == FormFieldAPIName.form.value) -> getFormItems(searchedText)
            (selectedFormField.fieldControlName == FormFieldType.LOOKUP.value) -> getLookUpFields(selectedFormField)
            else -> {
                getDynamicFieldItems(selectedFormField, searchedText)
            }
        }
    }

    /**
     * Retrieves a list of visible and enabled form items based on the provided search text.
     *
     * If the search text is blank, all visible and enabled form items are returned.
     * Otherwise, only form items whose customer portal label contains the search text
     * (ignoring case) are returned.
     *
     * @param searchedText The text used to filter form items.
     *
     * @return A list of `DropdownItemModel` representing the filtered form items.
     */
    fun getFormItems(searchedText: String): List<DropdownItemModel> {

        // Fields with a null visibility or enabled flag count as false. A whitespace-only search
        // counts as blank and matches every visible, enabled form. For example, "bug" matches the
        // label "Bug Report" because case is ignored.
        return brandFormDependencies?.formMappingDetails?.filter { formField ->
            if (searchedText.isBlank()) {
                // If searchText is empty, include all visible form items
                formField.isVisibleInCustomerPortal == true && formField.isEnabled == true
            } else {
                // If searchText is provided, filter based on the caption
                (formField.isVisibleInCustomerPortal == true && formField.isEnabled == true && formField.labelForCustomerPortal?.contains(searchedText, true) == true)
            }
        }?.map { formdata ->
            DropdownItemModel(
                id = formdata.formId ?: 0,
                name = formdata.labelForCustomerPortal ?: ""
            )
        } ?: emptyList()
    }

    /**
     * Retrieves lookup field items for a given form field.
     *
     * - Cancels any previous search job and creates a new one for handling concurrent emissions.
     * - If items should be displayed based on a parent field, returns the cached dropdown items.
     * - Otherwise, fetches lookup items from the API using the form field's API name and configuration.
     * - Parses the returned JSON into a list of `LookUpFieldModel`, maps it to `DropdownItemModel` and updates the dropdown cache.
     *
     * @param selectedFormField The form field for which lookup items are being retrieved.
     * @return A list of `DropdownItemModel` representing the lookup items.
     */
    suspend fun getLookUpFields(
        selectedFormField: FormFieldModel
    ): List<DropdownItemModel> {

        // Cancelling before the new request starts means only the latest lookup keeps a job in
        // searchJob.
        searchJob?.cancel() // Cancel the previous job if it exists
        return withContext(Dispatchers.IO) {
            try {
                searchJob = coroutineContext[Job]
                val lookUpFieldConfiguration = selectedFormField.parsedLookUpFieldConfiguration
                val conditions = lookUpFieldConfiguration?.conditions
                // The request body is always the single key "conditions", and its value is null
                // when the field has no parsed lookup configuration.
                val body = mapOf(
                    "conditions" to conditions
                )
                //in case of the items getting displayed based on the parent dependency, we are not hitting the api
                if (isItemsDisplayedBasedOnParentField(selectedFormField = selectedFormField)) {
                    // Returns from withContext before the API call, so the parent-driven list
                    // already stored is reused without a network request.
                    return@withContext getDropDownItems()
                }
                //Hit the API
                val response = CreateTicketBL.getLookUpFieldItems(
                    uniqueCustomerPortalLabel = selectedFormField.apiName
                        ?: "", body = body
                )

                if (response.isSuccess) {
                    // Clearing the list before parsing means a failed parse leaves an empty list
                    // rather than the previous field's items.
                    setDropDownItems(emptyList())
                    val jsonString = response.data.toString()
                    val gson = Gson()
                    val itemlist: List<LookUpFieldModel> = try {
                        // The response is read as a generic map, then its "result" entry is
                        // serialized again and deserialized into typed models. A missing "result"
                        // key gives null, which becomes an empty list.
                        val jsonObject = gson.fromJson(jsonString, Map::class.java)
                        val listElement = jsonObject["result"] as? Any
                        listElement?.let {
                            val itemsJson = gson.toJson(it)
                            gson.fromJson(
                                itemsJson,
                                object : TypeToken<List<LookUpFieldModel?>?>() {}.type
                            )
                        }
                    } catch (e: JsonSyntaxException) {
                        println("Error parsing JSON: ${e.message}")
                        throw e
                    } catch (e: Exception) {
                        println("Unexpected error: ${e.message}")
                        null
                    } ?: emptyList()
                    // Each lookup item keeps its id, name and email when it is turned into a
                    // dropdown item.
                    setDropDownItems(itemlist.map { items ->
                        DropdownItemModel(id = items.id, name = items.name, email = items.email)
                    })
                    getDropDownItems()
                } else {
                    // A non-success response is handed to handleApiException, and the caller gets
                    // an empty list.
                    handleApiException(response = response)
                    emptyList()
                }
            } catch (e: Exception) {
                // Any exception raised in the block above, including one from the API call, ends
                // up here and is reported with status code 500.
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        errorMessage = "",
                        statusCode = 500,
                        isSuccess = true,
                        exception = e
                    )
                )
                emptyList()
            }
        }

    }

}
