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

class CreateTicketViewModel (application: Application)
    : AndroidViewModel(application) {
    // SharedFlow for CreateTicket events
    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()
    /**
     * One cache is shared by the dynamic and priority lookups, so each fetch replaces the other's
     * items.
     */
    private var dropDownItems:List<DropdownItemModel> = emptyList()
    private var searchJob:Job ?= null


    // Cancels any running search, then looks up the dropdown items on the IO dispatcher.
    suspend fun getDynamicFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            try {
                searchJob = coroutineScope {
                    launch {
                    }
                }
                // Parent-dependent items are already cached, so they are matched locally by
                // case-insensitive substring instead of calling the API. Empty text returns the
                // whole cache.
                return@withContext if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if (searchedText.isEmpty())
                        getDropDownItems()
                    else
                        getDropDownItems().filter { it.name.contains(searchedText, ignoreCase = true) }

                } else {
                    // A field without an apiName is queried with an empty name.
                    val apiResponse =
                        CreateTicketBL.getDynamicFieldItems(selectedFormField.apiName ?: "", searchedText)
                    if (apiResponse.isSuccess) {
                        // The cache is cleared before parsing so that a parse exception leaves it
                        // empty rather than holding the previous field's items.
                        setDropDownItems(listOf())
                        (CustomJsonParser.parseJson<List<DynamicFieldModel>>(
                            "${apiResponse.data}",
                            "result"
                        ) ?: listOf()).map {
                            DropdownItemModel(
                                it.id,
                                it.name
                            )
                        }
                            .apply {
                                setDropDownItems(this)
                            }
                        // Returns the newly cached list, so later parent-based searches filter
                        // exactly these items. A null parse result caches and returns an empty
                        // list.
                        getDropDownItems()
                    } else {
                        // On a failed response the cache stays empty and the caller gets no items.
                        handleApiException(apiResponse)
                        listOf()
                    }
                }
            } catch (e: Exception) {
                // Any exception becomes an error event with code 500, and the caller gets an empty
                // list instead of the exception.
                _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, e))
                listOf()
            }
        }
    }

    suspend fun getPriorityFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob ?.cancel()
        return withContext(Dispatchers.IO) {
            try {
                searchJob = coroutineScope {
                    launch {
                    }
                }
                return@withContext if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if (searchedText.isEmpty())
                        getDropDownItems()
                    else
                        getDropDownItems().filter { it.name.contains(searchedText, ignoreCase = true) }
                } else {
                    // Unlike dynamic fields, priorities are fetched by search text alone, with no
                    // field apiName.
                    val apiResponse = CreateTicketBL.getPriorityItems(searchedText)
                    if (apiResponse.isSuccess) {
                        setDropDownItems(listOf())
                        (CustomJsonParser.parseJson<List<BasicFieldModel>>(
                            "${apiResponse.data}",
                            "result"
                        ) ?: listOf()).map {
                            DropdownItemModel(
                                it.id,
                                it.name
                            )
                        }
                            .apply {
                                setDropDownItems(this)
                            }
                        getDropDownItems()
                    } else {
                        handleApiException(apiResponse)
                        listOf()
                    }
                }
            } catch (e: Exception) {
                _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, e))
                listOf()
            }
        }
    }

}
