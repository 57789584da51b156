package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.CustomFields
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.TicketContactGroup
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

class TicketPropertiesViewModel(application: Application, private val ticketId: Int): AndroidViewModel(application) {

    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()
    private var brandFormDependencies: BrandFormDependency? = null
    var ticketProperties: TicketDetailsProperties? = null
        private set
    private var selectedFormDetails: DropdownItemModel? = null
    private var isMultiFormEnabled: Boolean = false
    val contactGroup: MutableState<TicketContactGroup?> = mutableStateOf<TicketContactGroup?>(TicketContactGroup())

    /**
     * Loads the ticket details for the ticket id, fills the contact group and custom fields,
     * selects the form for multi-form brands, loads the form fields, and emits an error event on failure.
     */
    suspend fun getTicketProperties() {
        try {
            // The network call runs on the IO dispatcher so the caller's context is not blocked.
            val apiResponse = withContext(Dispatchers.IO) {
                TicketBL().getTicketDetailsProperties(ticketId)
            }
            if (apiResponse.isSuccess) {
                val jsonString = apiResponse.data.toString()
                // Parse failures are logged and leave ticketProperties null, which skips the block
                // below without emitting any error event.
                ticketProperties = try {
                    val gson = Gson()
                    // The payload is read as a generic map, and only its "result" entry is
                    // serialized back to JSON, so that entry alone is mapped onto
                    // TicketDetailsProperties.
                    val jsonObject = gson.fromJson(jsonString, Map::class.java)
                    val targetJson = jsonObject["result"]
                    if (targetJson != null) gson.fromJson<TicketDetailsProperties>(gson.toJson(targetJson), object : TypeToken<TicketDetailsProperties>() {}.type) else null
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                ticketProperties?.let { ticketDetailsProperties ->
                    this.contactGroup.value = ticketDetailsProperties.contactGroup
                    if (ticketDetailsProperties.customFields != null) {
                        ticketDetailsProperties.customFormFieldsList = ticketDetailsProperties.customFields?.map {
                            // Each key is cast to String, so a non-string key throws and ends up
                            // in the outer catch.
                            CustomFields(it.key as String, it.value)
                        }?.toList()
                    }
                    if (isMultiFormEnabled) {
                        val formDetails = brandFormDependencies?.formMappingDetails?.filter { it.formId == ticketProperties?.ticketFormDetails?.id }
                        // When no form mapping matches the ticket's form id, the selection falls
                        // back to id 0 with an empty label.
                        selectedFormDetails = DropdownItemModel(formDetails?.getOrNull(0)?.formId ?: 0,
                            formDetails?.getOrNull(0)?.labelForCustomerPortal ?: "")
                    }
                    getTicketFormFields(if (isMultiFormEnabled) selectedFormDetails?.id ?: 0 else 0)
                }
            } else {
                handleApiException(apiResponse)
            }
        } catch (e: Exception) {
            // Any exception, including one from the network call, is reported as a 500 error
            // event.
            _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("", 500, true, e))
        }
    }

}
