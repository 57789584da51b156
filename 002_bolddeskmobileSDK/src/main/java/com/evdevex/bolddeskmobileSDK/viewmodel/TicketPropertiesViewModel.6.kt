/*
 * Loads the dropdown options for a ticket form field, either a dynamic custom field or the
 * priority field, on the IO dispatcher. Each load first pauses about 300 ms, then either returns
 * the cached list or queries CreateTicketBL and turns the "result" array into DropdownItemModel
 * entries. Both loaders share the dropDownItems cache, so whichever loaded last decides what is
 * cached. An unsuccessful response goes to handleApiException, and a thrown exception becomes an
 * error event on _uiEvent; both cases return an empty list.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.lifecycle.ViewModel
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TicketPropertiesViewModel: ViewModel() {
    /**
     * Without replay or buffer, emit waits for current subscribers, and an event emitted while
     * nobody collects is dropped.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()

    private var dropDownItems = listOf<DropdownItemModel>()

    private var searchJob: Job? = null

    suspend fun getDynamicFieldItems(selectedFormField: FormFieldModel, searchedText: String): List<DropdownItemModel> {
        // Cancel any earlier search before starting a new one
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            try {
                // searchJob holds this search's Job so a newer search can cancel it. coroutineScope
                // does not return until the launched child finishes, so the search waits about 300 ms.
                searchJob = coroutineContext[Job]
                coroutineScope{
                    launch{
                        withContext(Dispatchers.IO){
                            delay(300)
                        }
                    }
                }
                // When the options depend on a parent field, the cached list is returned and no
                // request is made.
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    return@withContext getDropDownItems()
                }
                val response =
                    CreateTicketBL.getDynamicFieldItems(selectedFormField.apiName ?: "", searchedText)
                if (response.isSuccess) {
                    // The cache is emptied first and then replaced with the newly parsed list.
                    setDropDownItems(listOf())
                    val items: List<DynamicFieldModel> =
                        CustomJsonParser.parseJson<List<DynamicFieldModel>>(response.data.toString(), "result") ?: listOf()
                    val dropdownItems = items.map { DropdownItemModel(it.id, it.name) }
                    setDropDownItems(dropdownItems)
                    return@withContext getDropDownItems()
                }else{
                    handleApiException(response)
                    return@withContext listOf()
                }
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                // Any exception, including one from parsing, is reported with status 500 and the
                // exception itself.
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("", 500, true, ex))
                listOf()
            }
        }
    }

    suspend fun getPriorityFieldItems(selectedFormField: FormFieldModel,searchedText: String): List<DropdownItemModel> {
        // Cancel any earlier search before starting a new one
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            try {
                searchJob = coroutineContext[Job]
                coroutineScope{
                    launch{
                        withContext(Dispatchers.IO){
                            delay(300)
                        }
                    }
                }
                if (isItemsDisplayedBasedOnParentField(selectedFormField)){
                    return@withContext getDropDownItems()
                }
                // The same flow as the dynamic loader, but only searchedText is sent, and the
                // field's apiName is not used.
                val response = CreateTicketBL.getPriorityItems(searchedText)
                if (response.isSuccess) {
                    setDropDownItems(listOf())
                    val items : List<BasicFieldModel> = CustomJsonParser.parseJson<List<BasicFieldModel>>(response.data.toString(),"result") ?: listOf()
                    val dropdownItems = items.map { DropdownItemModel(it.id,it.name) }
                    setDropDownItems(dropdownItems)
                    return@withContext getDropDownItems()
                }else{
                    handleApiException(response)
                    return@withContext listOf()
                }
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("", 500, true, ex))
                listOf()
            }
        }
    }

}
