package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Searches that fill the dropdown list: one for dynamic fields and one for
// priority fields. Each cancels any running search, runs the request on the IO
// dispatcher, filters local items when the field depends on a parent, and reports
// failures as error events.
class TicketPropertiesViewModel(
    application: Application
) : AndroidViewModel(application) {

    private var searchJob: Job? = null
    private lateinit var dropDownItems: List<DropdownItemModel>

    /**
     * No replay or buffer: an event emitted while nothing collects is dropped.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()

    suspend fun getDynamicFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob?.cancel() // Cancel previous job
        return withContext(Dispatchers.IO) {
            try {
                searchJob = coroutineScope {
                    launch { }
                }
                // Fields that depend on a parent field make no request; they filter the list
                // already held in dropDownItems. An empty search returns that whole list.
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if(searchedText.isEmpty()) {
                        return@withContext getDropDownItems()
                    }
                    // Case-insensitive substring match, so "hi" keeps an item named "High".
                    return@withContext getDropDownItems().filter { it.name.contains(searchedText, ignoreCase = true) }
                }
                val response = CreateTicketBL.getDynamicFieldItems(
                    selectedFormField.apiName ?: "",
                    searchedText = searchedText
                )
                if (response.isSuccess) {
                    // Cleared before parsing so that a parse failure leaves an empty list rather
                    // than the previous field's items.
                    setDropDownItems(listOf<DropdownItemModel>())
                    val dynamicFieldModels = CustomJsonParser.parseJson<List<DynamicFieldModel>>(
                        response.data.toString(),
                        "result"
                    ) ?: emptyList()
                    setDropDownItems(dynamicFieldModels.map { DropdownItemModel(it.id, it.name) })
                    return@withContext getDropDownItems()
                } else {
                    handleApiException(response)
                    return@withContext listOf()
                }
            } catch (exception: Exception) {
                // Every exception is reported with status 500 and an empty message; the caller
                // still gets an empty list.
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("",500,true, exception))
                return@withContext listOf()
            }
        }

    }

    /**
     * Same flow as getDynamicFieldItems, but the request takes no field apiName and parses
     * BasicFieldModel items.
     */
    suspend fun getPriorityFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob?.cancel() // Cancel previous job
        return withContext(Dispatchers.IO) {
            try {
                searchJob = coroutineScope {
                    launch { }
                }
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if(searchedText.isEmpty()) {
                        return@withContext getDropDownItems()
                    }
                    return@withContext getDropDownItems().filter { it.name.contains(searchedText, ignoreCase = true) }
                }
                val response = CreateTicketBL.getPriorityItems(
                    searchedText = searchedText
                )
                if (response.isSuccess) {
                    setDropDownItems(listOf<DropdownItemModel>())
                    val dynamicFieldModels = CustomJsonParser.parseJson<List<BasicFieldModel>>(
                        response.data.toString(),
                        "result"
                    ) ?: emptyList()
                    setDropDownItems(dynamicFieldModels.map { DropdownItemModel(it.id, it.name) })
                    return@withContext getDropDownItems()
                } else {
                    handleApiException(response)
                    return@withContext listOf()
                }
            } catch (exception: Exception) {
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("",500,true, exception))
                return@withContext listOf()
            }
        }

    }
}
