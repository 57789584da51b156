package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// This file shows part of the TicketPropertiesViewModel class: the part that
// pushes ticket property changes to the server and reports the outcome, along
// with the nested factory that creates the view model.
// Members used here and declared in other parts:
//   constructor(ticketId: Int, application: Application)
//   private fun setTicketPropertiesUIState(state: TicketPropertiesState)
//   fun getTicketProperties(): TicketDetailsProperties?
//   val _isUpdatingTicket: MutableStateFlow<Boolean>
//   suspend fun handleApiException(response: APIResponse, z: Boolean = false)
//   fun formValidation(): Boolean
//   fun getPayLoadObject(): Map<String, Map<String, Any>>
class TicketPropertiesViewModel(private val ticketId: Int, application: Application) :
    AndroidViewModel(application) {

    private val _formFields: MutableStateFlow<List<FormFieldModel>> =
        MutableStateFlow(emptyList())

    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()

    private var ticketProperties: TicketDetailsProperties? = null

    fun updateTicketFields() {
        viewModelScope.launch {
            try {
                // When validation fails, no request is sent. The loaded state is published again
                // with the current fields and the requester from the cached ticket properties.
                if (!formValidation()) {
                    val fields = _formFields.value
                    val requiderDetails = getTicketProperties()?.requester
                    setTicketPropertiesUIState(
                        TicketPropertiesState.TicketPropertiesLoadedState(
                            fields,
                            requiderDetails
                        )
                    )
                    return@launch
                }

                _isUpdatingTicket.value = true
                val payloadObj = getPayLoadObject()
                val ticketBL = TicketBL()
                val apiResponse = ticketBL.updateTicket(ticketId, payloadObj)
                if (apiResponse.isSuccess()) {
                    // This flow has no replay or buffer, so emit waits for active collectors, and
                    // the event is lost if none is collecting.
                    _uiEvent.emit(
                        TicketPropertiesEvent.TicketPropertiesSuccessEvent(
                            ""
                        )
                    )
                } else {
                    handleApiException(apiResponse)
                }


            } catch (ex: Exception) {
                // Any exception from building the payload or calling the server is reported as an
                // error event with code 500 and the exception attached.
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        "",
                        500,
                        true,
                        ex
                    )
                )
            } finally {
                // This runs on every exit path, including the early return after failed validation
                // and any caught exception, so the updating flag never stays set.
                _isUpdatingTicket.value = false
            }

        }
    }

    class TicketPropertiesViewModelFactory(private val ticketId: Int, val application: Application) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return if (modelClass.isAssignableFrom(
                    TicketPropertiesViewModel::class.java
                )
            ) {
                // The unchecked cast holds because the class was checked as assignable from this
                // view model.
                TicketPropertiesViewModel(ticketId, application) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }

    }

}
