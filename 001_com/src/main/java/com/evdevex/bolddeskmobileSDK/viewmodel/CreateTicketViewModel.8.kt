package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateTicketViewModel(application: Application) :
    AndroidViewModel(application) {
    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()

    // Tracks the current search operation
    private var searchJob: Job? = null

    private var dropDownItems: List<DropdownItemModel> = emptyList()

    suspend fun getLookUpFields(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        // Cancel the previous search operation if active
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            try {
                // coroutineScope suspends until the launched delay finishes, so every call waits
                // at least 100 ms before any lookup runs.
                searchJob = coroutineScope {
                    launch {
                        delay(100)
                    }
                }
                val configurations = selectedFormField.getParsedLookUpFieldConfiguration()
                // "conditions" is null when the field has no parsed lookup configuration.
                val payload = mapOf(
                    "conditions" to configurations?.conditions,
                    "filter" to searchedText
                )

                // Items tied to a parent field are filtered from the cached list locally; no
                // request is sent.
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if (searchedText.isEmpty()) {
                        return@withContext getDropDownItems()
                    } else {
                        // Case-insensitive substring match, so "ann" matches "Joanna".
                        var lookUpItemList = getDropDownItems().filter {
                            it.name.contains(
                                searchedText,
                                true
                            )
                        }
                        return@withContext lookUpItemList
                    }
                } else {
                    val lookUpFieldsResponse = CreateTicketBL.getLookUpFieldItems(
                        selectedFormField.apiName ?: "",
                        payload
                    )
                    if (lookUpFieldsResponse.isSuccess) {
                        // Cleared before parsing, so if parsing throws, the cached list is left
                        // empty rather than holding results from an earlier search.
                        setDropDownItems(emptyList())
                        // Parse the result from the response data
                        val result =
                            CustomJsonParser.parseJson<List<LookUpFieldModel>>(
                                lookUpFieldsResponse.data.toString(),
                                "result"
                            ) ?: emptyList()

                        // Map the result to DropdownItemModel
                        setDropDownItems(result.map {
                            DropdownItemModel(
                                value = it.id,
                                name = it.name,
                                email = it.email
                            )
                        })
                        return@withContext getDropDownItems()
                    } else {
                        // On an unsuccessful response, the cached list keeps its previous items.
                        handleApiException(lookUpFieldsResponse)
                        return@withContext emptyList()
                    }
                }
            } catch (e: Exception) {
                // Any exception becomes an error event with code 500, and callers get an empty
                // list instead of the exception.
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        "", 500, true,
                        e
                    )
                )
                return@withContext emptyList<DropdownItemModel>()
            }
        }
    }
}
