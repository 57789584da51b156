package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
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
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TicketPropertiesViewModel(
    application: Application,
) :
    AndroidViewModel(application) {
    /**
     * Events are not replayed, so a screen that subscribes late misses earlier ones.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(mutableListOf())

    private var dropDownItems: List<DropdownItemModel> = mutableListOf()
    private var brandFormDependencies: BrandFormDependency? = null
    private var searchJob: Job? = null

    /**
     * This method returns all the field items for dropdown-related fields such as lookup,
     * and dropdown fields, etc., based on the specified field index.
     *
     * @param index The index of the field.
     * @param searchedText Optional text used to filter the items.
     */
    suspend fun getAllFieldItems(index: Int, searchedText: String = ""): List<DropdownItemModel> {
        // Get the selected form field based on the provided index
        val selectedFormField = _formFields.value[index]
        // Retrieve the API name of the selected form field
        val apiName = selectedFormField.apiName

        // Order matters: priority and form are matched by API name before the lookup check, so a
        // field matching both takes the earlier branch. An index outside _formFields throws above.
        return when {
            // If the field is a priority field
            apiName == FormFieldAPIName.priority.value ->
                getPriorityFieldItems(selectedFormField, searchedText)

            // If the field is a form field
            apiName == FormFieldAPIName.form.value ->
                getFormItems(searchedText)

            // If the field is a lookup field
            selectedFormField.fieldControlName == FormFieldType.LOOKUP.value ->
                getLookUpFields(selectedFormField, searchedText)

            // Handle default dynamic fields
            else ->
                getDynamicFieldItems(selectedFormField, searchedText)
        }
    }

    /**
     * Retrieves a list of dropdown items based on the provided search text.
     * Filters form details based on visibility, enablement, and optional search criteria,
     * then maps the filtered form details to dropdown items.
     *
     * @param searchedText The text used to filter form details.
     * @return A list of DropdownItemModel objects containing filtered form details.
     */
    fun getFormItems(searchedText: String): List<DropdownItemModel> {
        // Check if brandFormDependencies and formMappingDetails exist
        return brandFormDependencies?.formMappingDetails?.let { formMappingDetails ->
            formMappingDetails.filter { formDetail ->
                // Filter based on visibility and enablement
                val isVisibleAndEnabled = formDetail.isVisibleInCustomerPortal == true &&
                        formDetail.isEnabled == true

                // Apply additional filter for searched text, if provided
                if (searchedText.isBlank()) {
                    // Whitespace-only text counts as no search, so every visible, enabled form is
                    // listed.
                    isVisibleAndEnabled
                } else {
                    // A detail with no label never matches a non-blank search.
                    isVisibleAndEnabled && formDetail.labelForCustomerPortal?.contains(searchedText, ignoreCase = true) == true
                }
            }.map { filteredFormDetail ->
                // Map each filtered form detail to a DropdownItemModel
                DropdownItemModel(
                    filteredFormDetail.formId ?: 0,
                    filteredFormDetail.labelForCustomerPortal ?: "",
                )
            }
        } ?: emptyList()
    }

    /**
     * Loads lookup items for the field, either from the cached dropdown list or from the server,
     * and stores them as the current dropdown items.
     */
    suspend fun getLookUpFields(
        selectedFormField: FormFieldModel,
        searchedText: String,
    ): List<DropdownItemModel> {
        // Cancel the ongoing request
        searchJob?.cancel()

        // The request and parsing run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                searchJob = coroutineScope { launch { } }

                val conditions = selectedFormField.parsedLookUpFieldConfiguration?.conditions

                val params =
                    mapOf(
                        "conditions" to conditions,
                        "filter" to searchedText,
                    )

                // Check if items should be retrieved from the dropdown based on dependency configuration
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    // Items tied to a parent field come from the cached list without a request.
                    // Only an exactly empty text skips filtering, so whitespace text still
                    // filters.
                    return@withContext if (searchedText.isEmpty()) {
                        getDropDownItems()
                    } else {
                        getDropDownItems().filter { it.name.contains(searchedText, ignoreCase = true) }
                    }
                }

                // A field without an API name is requested with an empty name.
                val apiName = selectedFormField.apiName ?: ""
                val response = CreateTicketBL.getLookUpFieldItems(apiName, params)

                if (response.isSuccess) {
                    // The cache is cleared before parsing, so a parse failure leaves an empty list
                    // instead of the previous field's items.
                    setDropDownItems(emptyList())
                    val jsonString = "${response.data}"

                    // Parse JSON while handling potential exceptions
                    val parsedDropDownItems: List<LookUpFieldModel>? =
                        try {
                            val gson = Gson()
                            val jsonObject =
                                gson.fromJson(
                                    jsonString,
                                    Map::class.java,
                                ) // Parse as a map (object)

                            // If the body is the text "null", Gson returns null and this throws;
                            // the generic catch below turns that into an empty list.
                            val resultValue = jsonObject!!["result"] // Get the 'result' value
                            if (resultValue == null) {
                                null
                            } else {
                                // The result is written back to JSON and read again with a
                                // TypeToken, because parsing into a Map yields generic maps rather
                                // than LookUpFieldModel objects.
                                val resultJsonString = gson.toJson(resultValue)

                                // Explicitly define the type for the list
                                gson.fromJson(
                                    resultJsonString,
                                    object : TypeToken<List<LookUpFieldModel>>() {}.type
                                )
                            }
                        } catch (e: JsonSyntaxException) {
                            // Handle JSON parsing error
                            println("Error parsing JSON: ${e.message}")
                            // A malformed body is treated as an empty result, not as an error
                            // event.
                            null // Return null if there was an error parsing the JSON
                        } catch (e: Exception) {
                            // Handle any other type of error (e.g., from toJson or fromJson)
                            println("Unexpected error: ${e.message}")
                            null // Return null if there was any other error
                        }

                    // Set the drop-down items
                    setDropDownItems(
                        (parsedDropDownItems ?: emptyList()).map { item ->
                            // Map each lookup item to a dropdown item
                            DropdownItemModel(
                                item.id,
                                item.name,
                                item.email,
                            )
                        },
                    )
                    getDropDownItems()
                } else {
                    // On failure the cache is left unchanged and an empty list is returned.
                    handleApiException(response)
                    emptyList()
                }
            } catch (e: Exception) {
                // The error event carries an empty message and code 500. With no replay, the event
                // is lost if nothing is collecting.
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        "",
                        HttpURLConnection.HTTP_INTERNAL_ERROR,
                        true,
                        e,
                    ),
                )
                emptyList()
            }
        }
    }
}
